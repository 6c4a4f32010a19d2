/*
 * Runs the system crop screen for a local image, writes the result to a new JPEG in the app cache,
 * and passes its path back. The static start launches this screen for a result and passes its
 * outcome to the listener. That means a Uri for the cropped file on success, or the error text
 * when this screen reported one. Both the source and output files are handed to the crop screen as
 * FileProvider content Uris with read and write grants.
 */
package com.hjq.demo.ui.activity

import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.core.content.FileProvider
import com.hjq.base.BaseActivity
import com.hjq.demo.app.AppActivity
import java.io.File

/**
 * Crops a picture with the system's crop screen and hands back the cropped file.
 */
class ImageCropActivity : AppActivity() {

    interface OnCropListener {
        /** [fileUri] is a content Uri from Android Q on, a file Uri before. */
        fun onSucceed(fileUri: Uri, fileName: String)
        fun onError(details: String)
    }

    companion object {
        private const val INTENT_KEY_FILE = "file"
        private const val INTENT_KEY_RATIO_X = "ratioX"
        private const val INTENT_KEY_RATIO_Y = "ratioY"
        private const val INTENT_KEY_RESULT = "result"
        private const val INTENT_KEY_ERROR = "error"
        /**
         * Must match a FileProvider declared with this authority whose paths cover the source file
         * and the cache directory; getUriForFile throws otherwise.
         */
        private const val AUTHORITY = "com.hjq.demo.provider"

        fun start(activity: BaseActivity, file: File, cropRatioX: Int, cropRatioY: Int, listener: OnCropListener?) {
            val intent = Intent(activity, ImageCropActivity::class.java)
                .putExtra(INTENT_KEY_FILE, file.absolutePath)
                .putExtra(INTENT_KEY_RATIO_X, cropRatioX)
                .putExtra(INTENT_KEY_RATIO_Y, cropRatioY)
            activity.startActivityForResult(intent) { resultCode, data ->
                val path = data?.getStringExtra(INTENT_KEY_RESULT)
                // Success needs both RESULT_OK and a result path.
                if (resultCode == Activity.RESULT_OK && path != null) {
                    val result = File(path)
                    listener?.onSucceed(uriOf(activity, result), result.name)
                } else {
                    // Only a failure that carries an error text reaches onError; a plain cancel
                    // from the crop screen reaches neither callback.
                    data?.getStringExtra(INTENT_KEY_ERROR)?.let { listener?.onError(it) }
                }
            }
        }

        /**
         * From Android Q on the caller gets a content Uri from the FileProvider; before that, a
         * file Uri.
         */
        private fun uriOf(activity: Activity, file: File): Uri =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) FileProvider.getUriForFile(activity, AUTHORITY, file)
            else Uri.fromFile(file)
    }

    private lateinit var output: File

    override fun getLayoutId(): Int = 0

    override fun isStatusBarEnabled(): Boolean = false

    override fun initView() {}

    override fun initData() {
        // A missing path extra becomes an empty path.
        val source = File(intent.getStringExtra(INTENT_KEY_FILE) ?: "")
        // Falls back to the internal cache when external storage is unavailable; the time in the
        // name gives each crop its own file.
        output = File(externalCacheDir ?: cacheDir, "CROP_${System.currentTimeMillis()}.jpg")
        val outputUri = FileProvider.getUriForFile(this, AUTHORITY, output)
        val crop = Intent("com.android.camera.action.CROP")
            .setDataAndType(FileProvider.getUriForFile(this, AUTHORITY, source), "image/*")
            .putExtra("crop", "true")
            .putExtra("aspectX", intent.getIntExtra(INTENT_KEY_RATIO_X, 1))
            .putExtra("aspectY", intent.getIntExtra(INTENT_KEY_RATIO_Y, 1))
            .putExtra("outputFormat", "JPEG")
            .putExtra(MediaStore.EXTRA_OUTPUT, outputUri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // Putting the output Uri in the clip data makes the read and write grant flags cover it as
        // well as the source, so the crop screen may write there.
        crop.clipData = ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, outputUri)
        // No app on the device handles the crop action, so the screen finishes at once with an
        // error for the listener.
        if (crop.resolveActivity(packageManager) == null) {
            finishWith(Activity.RESULT_CANCELED, Intent().putExtra(INTENT_KEY_ERROR, "no crop activity"))
            return
        }
        // An empty or missing output file counts as a failure even with RESULT_OK.
        startActivityForResult(crop) { resultCode, _ ->
            if (resultCode == Activity.RESULT_OK && output.length() > 0) {
                finishWith(Activity.RESULT_OK, Intent().putExtra(INTENT_KEY_RESULT, output.absolutePath))
            } else {
                finishWith(Activity.RESULT_CANCELED, null)
            }
        }
    }

    private fun finishWith(resultCode: Int, data: Intent?) {
        setResult(resultCode, data)
        finish()
    }
}
