package com.hjq.demo.app.vm.vm

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData

/**
 * Live value a view model posts and its screen observes: every posted value is set on the main
 * thread, in the order posted (a bare postValue keeps only the last one posted before it runs).
 */
open class BaseLiveData<T> : MutableLiveData<T>() {
    private val handler = Handler(Looper.getMainLooper())

    override fun postValue(value: T) {
        handler.post { setValue(value) }
    }
}
