package com.map.gaodemap.base

/**
 * Lets gaodemap code use the demo app's BaseActionModel under this package.
 */
typealias BaseActionModel = com.hjq.demo.app.vm.base.BaseActionModel
