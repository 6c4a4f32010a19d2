package com.zallavia.local.ui.collectorconfig

/**
 * 键值对：key 为编号，value 为名称或视图等内容
 */
class BaseKVBean {
    var key: Int? = null
    var value: Any? = null
}
