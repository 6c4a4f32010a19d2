package com.zallavia.main.ui.device.bean

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * A row of a multi-type list: itemType picks the layout, data is what it shows.
 */
class DeviceSetEntity<T>(override val itemType: Int, val data: T?) : MultiItemEntity
