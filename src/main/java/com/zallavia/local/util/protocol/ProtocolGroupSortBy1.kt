/*
 * Orders groups by sort ascending; compareValues puts a null sort before any number.
 */
package com.zallavia.local.util.protocol

import com.zallavia.local.util.protocol.analysis.bean.YGroup

/** 分组按 sort 升序 */
class ProtocolGroupSortBy1 : Comparator<YGroup> {
    override fun compare(a: YGroup, b: YGroup): Int = compareValues(a.sort, b.sort)
}
