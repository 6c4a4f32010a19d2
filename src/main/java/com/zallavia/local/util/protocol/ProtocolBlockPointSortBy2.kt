package com.zallavia.local.util.protocol

import com.zallavia.local.util.protocol.analysis.bean.BlockPointBean

class ProtocolBlockPointSortBy2<T> : Comparator<T?> {
    /**
     * Orders BlockPointBean elements by ascending addr; other element types fail the cast.
     */
    override fun compare(a: T?, b: T?): Int = compareValues((a as BlockPointBean).addr, (b as BlockPointBean).addr)
}
