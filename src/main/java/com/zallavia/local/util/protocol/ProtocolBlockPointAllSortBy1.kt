package com.zallavia.local.util.protocol

import com.zallavia.local.util.protocol.analysis.bean.BlockPointBean

/**
 * Orders BlockPointBean elements by ascending addr; other element types fail the cast.
 */
class ProtocolBlockPointAllSortBy1<T> : Comparator<T?> {
    override fun compare(a: T?, b: T?): Int {
        return compareValues((a as BlockPointBean).addr, (b as BlockPointBean).addr)
    }
}
