package com.hjq.demo.aop

/**
 * Marks a click handler that should ignore repeated taps within [value] milliseconds.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class SingleClick(val value: Long = 1000)
