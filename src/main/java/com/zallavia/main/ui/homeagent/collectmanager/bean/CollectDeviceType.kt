package com.zallavia.main.ui.homeagent.collectmanager.bean

/** A collector type from the data dictionary. */
class CollectDeviceType {
    var dictionaryCode: String? = null
    var dictionaryName: String? = null
    var isSelected = false
}
