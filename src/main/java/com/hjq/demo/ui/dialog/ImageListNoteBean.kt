package com.hjq.demo.ui.dialog

import android.graphics.drawable.Drawable

/**
 * A picture with the note that explains it.
 */
class ImageListNoteBean {
    var drawableImage: Drawable? = null
    var note: String? = null
    /** Side of the picture in pixels; 0 keeps the layout's size. */
    var size: Int = 0
}
