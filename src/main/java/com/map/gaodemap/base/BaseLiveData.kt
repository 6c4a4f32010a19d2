package com.map.gaodemap.base

/**
 * Gives gaodemap code the demo app's BaseLiveData under a local package name.
 */
typealias BaseLiveData<T> = com.hjq.demo.app.vm.vm.BaseLiveData<T>
