/*
 * id and image are non-null Ints defaulting to 0; only name can be null.
 */
package com.zallavia.main.ui.storesystem

/**
 * 储能柜"应用"宫格的一项：名称、图标与功能 id
 */
class StoreSystemApplicationBean {
    var id: Int = 0
    var name: String? = null
    var image: Int = 0
}
