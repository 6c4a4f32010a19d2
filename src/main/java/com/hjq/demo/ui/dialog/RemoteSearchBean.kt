package com.hjq.demo.ui.dialog

/**
 * A searchable remote-control item: its shown name and the property it stands for.
 */
class RemoteSearchBean {
    var itemName: String? = null
    var property: String? = null
}
