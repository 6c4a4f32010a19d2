/*
 * Binds each ImageListNoteBean to a row's image and note text, and forces a square image when size
 * is positive.
 */
package com.hjq.demo.ui.dialog

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.demo.R

/**
 * Rows of pictures with their notes.
 */
class ImageListNoteAdapter : BaseQuickAdapter<ImageListNoteBean, BaseViewHolder>(R.layout.base_image_note_item) {
    override fun convert(holder: BaseViewHolder, item: ImageListNoteBean) {
        val image = holder.getView<ImageView>(R.id.iv_image_note)
        image.setImageDrawable(item.drawableImage)
        if (item.size > 0) image.layoutParams = image.layoutParams.apply { width = item.size; height = item.size }
        holder.setText(R.id.tv_image_note, item.note)
    }

    /**
     * List and MutableList share one JVM signature, so the rename keeps this overload apart from
     * the base method. It copies the list, and null stays null.
     */
    @JvmName("setNewList")
    fun setNewInstance(list: List<ImageListNoteBean>?) = setNewInstance(list?.toMutableList())
}
