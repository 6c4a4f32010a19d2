/*
 * Event object holding an action name and a payload that defaults to an empty string, plus one
 * predefined action constant.
 */
package com.map.gaodemap.addstation.api

import com.map.gaodemap.base.BaseActionModel

class GaodeMapAction(val action: String, val msg: Any = "") : BaseActionModel() {
    companion object{
        const val ACTION_EDIT_STATION_SUCCESS="ACTION_EDIT_STATION_SUCCESS"
    }
}
