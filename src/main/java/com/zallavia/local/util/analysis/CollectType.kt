/*
 * Integer codes naming two queue kinds, 0 and 1.
 */
package com.zallavia.local.util.analysis

object CollectType {
    /** 轮询队列 */
    const val TYPE_POLLING = 0

    /** 临时队列 */
    const val TYPE_TEMPORARY = 1
}
