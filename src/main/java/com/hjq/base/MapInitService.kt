package com.hjq.base

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * Map set-up reached through ARouter (implemented by the map module).
 */
interface MapInitService : IProvider {
    fun mapInit()
}
