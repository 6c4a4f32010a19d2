/*
 * Tapping a picture in a list opens a full-screen preview of all the list's pictures, starting at
 * the tapped one.
 */
package com.zallavia.main.ui.homeagent.ordermanager.waitdealorder.dealorder.service

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.hjq.demo.ui.activity.ImagePreviewActivity

/** A tapped attachment opens the pictures full screen at that one. */
class ImageItemClickListener(private val activity: DealServiceOrderActivity) : OnItemClickListener {
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Items that are not Strings become null entries, so positions still line up with the
        // tapped index.
        ImagePreviewActivity.start(activity, adapter.data.map { it as? String }, position)
    }
}
