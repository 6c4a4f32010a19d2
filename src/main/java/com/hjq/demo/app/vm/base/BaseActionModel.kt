package com.hjq.demo.app.vm.base

/**
 * Base of the actions a view model posts to its screen.
 */
open class BaseActionModel
