/*
 * Android InputFilter that copies the inserted range code point by code point and keeps only
 * single-char, basic-plane characters whose type is neither OTHER_SYMBOL nor SURROGATE.
 */
package com.zallavia.main.util

import android.text.InputFilter
import android.text.Spanned

/**
 * Input filter that drops emoji and other symbol characters outside the basic plane.
 */
class EmojiFilter : InputFilter {

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val text = source.subSequence(start, end)
        val kept = StringBuilder()
        var i = 0
        while (i < text.length) {
            val cp = Character.codePointAt(text, i)
            val type = Character.getType(cp)
            if (Character.charCount(cp) == 1 && type != Character.OTHER_SYMBOL.toInt() && type != Character.SURROGATE.toInt()) {
                kept.appendCodePoint(cp)
            }
            i += Character.charCount(cp)
        }
        // Returning null accepts the input as typed, and returning the shorter text replaces it;
        // for example, three letters plus one supplementary-plane emoji yield just the three
        // letters.
        return if (kept.length == text.length) null else kept
    }
}
