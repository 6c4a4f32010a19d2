/*
 * Runs the legacy Camera API on a SurfaceView and passes each preview frame to ZXing. The surface
 * callbacks own the camera: surfaceCreated opens it and makes this activity the frame callback,
 * and surfaceDestroyed detaches the callback and releases the camera. The first accepted text
 * detaches the callback, sets the result and finishes.
 */
package com.zallavia.main.common.ui

import com.alibaba.android.arouter.facade.annotation.Route
import com.hjq.demo.other.RouteMrg
import android.content.Intent
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.NotFoundException
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.hjq.demo.R
import com.hjq.demo.app.AppActivity
import com.zallavia.main.common.CommonConfig

/**
 * Camera scanner for QR and bar codes. The text read comes back under "result" with result code
 * RESULT_CODE_FOR_SCAN; unless "textOnly" is set, only a code of letters and digits (an SN) is taken.
 */
@Suppress("DEPRECATION")
@Route(path = RouteMrg.MAIN_SCAN)
class ScannerActivity : AppActivity(), SurfaceHolder.Callback, Camera.PreviewCallback {

    private var camera: Camera? = null
    private val reader = MultiFormatReader()
    private var textOnly = false

    override fun getLayoutId(): Int = R.layout.activity_scanner

    override fun initView() {
        textOnly = intent.getBooleanExtra("textOnly", false)
        findViewById<SurfaceView>(R.id.sv_scanner).holder.addCallback(this)
    }

    override fun initData() {}

    override fun surfaceCreated(holder: SurfaceHolder) {
        // Camera.open() throws RuntimeException when the camera is busy or missing; camera then
        // stays null and no preview starts.
        camera = try {
            Camera.open()
        } catch (e: RuntimeException) {
            null
        }
        camera?.apply {
            setDisplayOrientation(90)
            setPreviewDisplay(holder)
            setPreviewCallback(this@ScannerActivity)
            startPreview()
        }
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        camera?.apply {
            // The callback is cleared before release so that no frame reaches a released camera.
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
    }

    override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        val size = camera.parameters.previewSize
        // The source reads only the leading width*height luminance bytes; a 1280x720 frame gives
        // 921,600 of them.
        val source = PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)
        val text = try {
            reader.decodeWithState(BinaryBitmap(HybridBinarizer(source))).text.trim()
        } catch (e: NotFoundException) {
            return
        } finally {
            reader.reset()
        }
        // Without textOnly, "SN-123" is dropped for its hyphen and scanning goes on, while "AB12"
        // is accepted.
        if (text.isEmpty() || (!textOnly && !text.all { it.isLetterOrDigit() })) return
        camera.setPreviewCallback(null)
        setResult(CommonConfig.RESULT_CODE_FOR_SCAN, Intent().putExtra("result", text))
        finish()
    }
}
