/*
 * Holds one filter option: its id, label and selection flags.
 */
package com.zallavia.main.ui.homeagent.operation.adapter

class CollectFilterSelectBean(
    var id: Long,
    var name: String,
    var isSelected: Boolean = false,
    var isAll: Boolean = false
)
