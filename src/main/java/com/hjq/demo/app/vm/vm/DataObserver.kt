package com.hjq.demo.app.vm.vm

import androidx.lifecycle.Observer

/**
 * Observer of a [BaseLiveData], written as a lambda.
 */
fun interface DataObserver<T> : Observer<T>
