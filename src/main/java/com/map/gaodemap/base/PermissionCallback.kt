package com.map.gaodemap.base

/**
 * Gives gaodemap code the demo app's PermissionCallback under a local package name.
 */
typealias PermissionCallback = com.hjq.demo.other.PermissionCallback
