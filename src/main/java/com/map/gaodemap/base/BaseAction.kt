/*
 * Holds an action string, a nullable payload, and one predefined action constant.
 */
package com.map.gaodemap.base

class BaseAction(val action: String, val msg: Any? = null) : BaseActionModel() {
    companion object {
        const val SHOW_TOAST = "show_toash"
    }
}
