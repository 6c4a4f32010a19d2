package com.hjq.demo.app.vm.vm

import androidx.lifecycle.ViewModel

/**
 * Base of every screen's view model.
 */
open class BaseVM : ViewModel()
