package com.map.gaodemap.base

/**
 * Gives gaodemap code the demo app's DataObserver under a local package name.
 */
typealias DataObserver<T> = com.hjq.demo.app.vm.vm.DataObserver<T>
