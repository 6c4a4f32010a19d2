package com.zallavia.local.util.protocol

import com.zallavia.local.util.protocol.analysis.bean.PointBean

class ProtocolBlockPointSortBy1<T> : Comparator<T?> {
    /**
     * Orders PointBean elements by ascending address; other element types fail the cast.
     */
    override fun compare(a: T?, b: T?): Int = compareValues((a as PointBean).getAddress(), (b as PointBean).getAddress())
}
