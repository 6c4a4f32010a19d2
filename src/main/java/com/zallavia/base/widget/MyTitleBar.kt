package com.zallavia.base.widget

import android.content.Context
import android.util.AttributeSet
import com.hjq.bar.TitleBar

/**
 * The app's title bar: back on the left, the screen title in the middle, an optional action on the right.
 */
class MyTitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TitleBar(context, attrs)
