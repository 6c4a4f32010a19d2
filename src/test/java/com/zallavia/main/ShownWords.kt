package com.zallavia.main

import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import org.junit.Assert.assertTrue

/** The shown text view under [root] that reads [word] (or image that [word] describes), or null. */
fun shownWord(root: View, word: String): View? = when {
    !root.isShown -> null
    root is TextView && root.text.toString() == word -> root
    root is ImageView && root.drawable != null && root.contentDescription?.toString() == word -> root
    root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { shownWord(root.getChildAt(it), word) }
    else -> null
}

/** The words of the row under [root] that holds the shown [word], in the order the row reads. */
fun rowWords(root: View, word: String): List<String> {
    val row = shownWord(root, word)!!.parent as ViewGroup
    return (0 until row.childCount).map { (row.getChildAt(it) as TextView).text.toString() }
}

/** Waits until [word] shows under [root] with a size, then taps it as a user does: the nearest clickable view that holds it. */
fun tapWord(root: View, word: String): View {
    CloudTest.waitFor { shownWord(root, word)?.let { it.width > 0 && it.height > 0 } == true }
    var view: View = shownWord(root, word) ?: throw AssertionError("\"$word\" is not shown")
    while (!view.isClickable && view.parent is View) view = view.parent as View
    assertTrue("\"$word\" has no size", view.width > 0 && view.height > 0)
    view.performClick()
    return view
}

/** The colour [view]'s background shows in its current state (picked or not), or null. */
fun shownColor(view: View?): Int? = (view?.background?.current as? GradientDrawable)?.color?.defaultColor
