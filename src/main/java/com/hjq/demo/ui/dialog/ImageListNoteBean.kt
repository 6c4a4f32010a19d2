package com.hjq.demo.ui.dialog

import android.graphics.drawable.Drawable

/**
 * A picture with the note that explains it.
 */
class ImageListNoteBean {
    var drawableImage: Drawable? = null
    var note: String? = null
}
