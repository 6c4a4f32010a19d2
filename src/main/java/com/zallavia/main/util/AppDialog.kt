/*
 * Opens two kinds of notice dialog with shared defaults: a scrolling text message with a
 * caller-supplied listener, or an image-note list that dismisses itself on confirm. Both default
 * to 85% of screen width (918 px on a 1080 px screen) and use a scale animation. Both pass null to
 * setCancel unless showCancel is true.
 */
package com.zallavia.main.util

import android.content.Context
import android.view.Gravity

import com.blankj.utilcode.util.ScreenUtils
import com.hjq.base.BaseDialog
import com.hjq.base.action.AnimAction
import com.hjq.demo.R
import com.hjq.demo.ui.dialog.ImageListNoteBean
import com.hjq.demo.ui.dialog.ImageNoteListDialog
import com.hjq.demo.ui.dialog.ScrollMessageDialog

object AppDialog {
    fun showNoticeDialog(
        context: Context,
        text: String,
        listener: ScrollMessageDialog.OnListener,
        width: Int = (ScreenUtils.getScreenWidth() * 0.85f).toInt(),
        showCancel: Boolean = false
    ) {
        val builder = ScrollMessageDialog.Builder(context)
            .setMessage(text)
            .setWidth(width)
            .setListener(listener)
            .setAnimStyle(AnimAction.ANIM_SCALE)
        if (!showCancel) {
            builder.setCancel(null)
        }
        // The message view is restyled through the builder before show, so the dialog opens with
        // text size 15 and this colour.
        val messageView1 = builder.messageView1
        messageView1?.textSize = 15f
        messageView1?.setTextColor(context.resources.getColor(R.color.kh_neutral_color_black_3c445e))
        messageView1?.gravity = 2
        builder.show()
    }

    fun showNoticeDialog(
        context: Context,
        list: ArrayList<ImageListNoteBean>,
        width: Int = (ScreenUtils.getScreenWidth() * 0.85f).toInt(),
        showCancel: Boolean = false,
        fromBottom: Boolean = false,
    ) {
        val builder = ImageNoteListDialog.Builder(context)
            .setList(list)
            .setWidth(width)
            .setAnimStyle(AnimAction.ANIM_SCALE)
            .setListener(object : ImageNoteListDialog.OnListener {
                override fun onConfirm(dialog: BaseDialog?) {
                    dialog?.dismiss()
                }
            })
        if (!showCancel) {
            builder.setCancel(null)
        }
        // Set after the chained scale animation, so the bottom animation is the last one chosen,
        // and the dialog sits at the bottom.
        if (fromBottom) {
            builder.setAnimStyle(AnimAction.ANIM_BOTTOM)
            builder.setGravity(Gravity.BOTTOM)
        }
        builder.show()
    }
}
