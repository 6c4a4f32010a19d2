/*
 * Opens the system content picker for images, openable only, and passes the chosen content Uris to
 * a callback through the activity's result-callback launch.
 */
package com.hjq.demo.other

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.hjq.base.BaseActivity

/**
 * Picks images through the system picker and hands back their content Uris.
 */
object PhotoPickerHelper {

    fun pickSingleImage(activity: BaseActivity, callback: (Uri?) -> Unit) {
        // Null when the picker was cancelled or returned no Uri.
        activity.startActivityForResult(imageIntent(false)) { resultCode, data ->
            callback(if (resultCode == Activity.RESULT_OK) data?.data else null)
        }
    }

    fun pickMultipleImages(activity: BaseActivity, maxSize: Int, callback: (List<Uri>) -> Unit) {
        activity.startActivityForResult(imageIntent(true)) { resultCode, data ->
            val uris = ArrayList<Uri>()
            // Several picks arrive as clip data; a single pick may come only as the intent's data,
            // so both are read.
            if (resultCode == Activity.RESULT_OK && data != null) {
                val clip = data.clipData
                if (clip != null) {
                    for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri)
                } else {
                    data.data?.let { uris.add(it) }
                }
            }
            // Keeps the first maxSize Uris; 0 gives an empty list and a negative maxSize makes
            // take throw IllegalArgumentException.
            callback(uris.take(maxSize))
        }
    }

    private fun imageIntent(multiple: Boolean): Intent =
        Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
            .addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple)
}
