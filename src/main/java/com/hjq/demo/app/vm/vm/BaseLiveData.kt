package com.hjq.demo.app.vm.vm

import androidx.lifecycle.MutableLiveData

/**
 * Live value a view model posts and its screen observes.
 */
open class BaseLiveData<T> : MutableLiveData<T>()
