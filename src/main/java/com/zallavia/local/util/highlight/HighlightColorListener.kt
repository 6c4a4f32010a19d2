/*
 * All three callbacks default to no-ops, so implementers override only what they need.
 */
package com.zallavia.local.util.highlight

/** 高亮动画：逐帧颜色与起止 */
interface HighlightColorListener {
    fun getColor(color: Int) {}
    fun onHighlightStart() {}
    fun onHighlightEnd() {}
}
