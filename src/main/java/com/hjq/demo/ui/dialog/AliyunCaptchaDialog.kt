/*
 * Shows a full-screen dialog that runs the Aliyun captcha inside a WebView loaded from a bundled
 * HTML asset. Calling show first asks the server for an encrypted scene ID, and only shows the
 * dialog once a usable value comes back; a failed request hides the loading indicator and
 * dismisses instead. When the page finishes loading, injectConfig runs a JavaScript snippet that
 * sets region, prefix, language and scene IDs and starts the captcha in popup mode. The page
 * reports back through a JavaScript interface whose methods move to the main thread to notify the
 * listener, hide loading or dismiss. A companion flag shared by all builders blocks a second
 * dialog while one is opening.
 */
package com.hjq.demo.ui.dialog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import com.hjq.base.BaseDialog
import com.hjq.base.util.LanUtils
import com.hjq.demo.R
import com.hjq.demo.http.api.CaptchaEncryptApi
import com.hjq.demo.other.AppConfig
import com.hjq.http.EasyHttp
import com.hjq.http.lifecycle.ApplicationLifecycle
import com.hjq.http.listener.OnHttpListener

import com.alibaba.fastjson.JSON

import java.security.SecureRandom
import java.util.Base64
import java.util.Locale

import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

import okhttp3.Call
import okhttp3.Response

/**
 *    desc   : 阿里云验证码对话框（WebView 实现）
 */
class AliyunCaptchaDialog {

    /**
     * The flag is process-wide, not per builder: show sets it, and it is cleared by the dismiss
     * listener, a failed fetch, captcha success or any close event from the page.
     */
    companion object {
        // 用于防止验证码对话框重复弹出的状态标志
        private var isOpening = false
    }

    /**
     * Receives the captcha result only after the page reports success; the dialog is dismissed
     * right after this call.
     */
    interface OnListener {
        /**
         * 验证成功回调
         * @param captchaVerifyParam 前端验证参数
         */
        fun onSuccess(captchaVerifyParam: String)
    }

    /**
     * Values set on this builder are read later, when create wires the WebView and when the page
     * finishes loading, so setters must be called before show.
     */
    class Builder(context: Context) : BaseDialog.Builder<Builder>(context) {

        // 阿里云验证码配置参数
        private var captchaPrefix = "whzd6g"                    // 验证码前缀
        /**
         * Sent to CaptchaEncryptApi when fetching the encrypted ID and also injected as SceneId
         * when the captcha starts.
         */
        private var captchaSceneId = AppConfig.CAPTCHA_SCENE_ID // 验证码场景ID
        /**
         * Written into window.AliyunCaptchaConfig only if the page defines that object.
         */
        private var captchaRegion = "ga"                        // 验证码区域
        private var captchaEndpoint = "captcha-open-ga.aliyuncs.com" // 验证码服务地址

        private var listener: OnListener? = null
        private var webView: WebView? = null
        /**
         * Overwritten by the server value in show, so a value from setEncryptedSceneId does not
         * survive a normal show; when null or empty, the EncryptedSceneId option is left out and
         * the config field gets an empty string.
         */
        private var captchaEncryptedSceneId: String? = null
        private var onShowLoading: (() -> Unit)? = null
        /**
         * Invoked on a page load error, a failed fetch, and when the captcha instance reports
         * ready.
         */
        var onHideLoading: (() -> Unit)? = null
        /**
         * Only ever set to true here, so onShowLoading runs at most once per builder: either from
         * show or from the first onPageStarted.
         */
        private var loadingShown = false

        // 根据系统语言自动映射阿里云验证码支持的语言（国内强制 cn，海外按语言映射，默认 en）
        private val captchaLanguage: String = run {
            // When LanUtils.isChina() returns true the result is "cn" whatever the device locale
            // is.
            val isChina = LanUtils.isChina()
            if (isChina) {
                "cn"
            } else {
                // Maps the device language to a captcha language code: both "id" and the older
                // Java code "in" give "in", German gives "de", and any unlisted language such as
                // Swahili falls back to "en".
                when (Locale.getDefault().language) {
                    "zh" -> "cn"
                    "en" -> "en"
                    "fr" -> "fr"
                    "de" -> "de"
                    "ja" -> "ja"
                    "ko" -> "ko"
                    "vi" -> "vi"
                    "id", "in" -> "in"
                    "ar" -> "ar"
                    "ru" -> "ru"
                    "tr" -> "tr"
                    "th" -> "th"
                    "pt" -> "pt"
                    "es" -> "es"
                    "it" -> "it"
                    "ms" -> "ms"
                    "pl" -> "pl"
                    else -> "en"
                }
            }
        }

        /**
         * Sets up a full-screen dialog with no dim behind it that the back key or an outside touch
         * can cancel.
         */
        init {
            setContentView(R.layout.dialog_aliyun_captcha)
            setAnimStyle(android.R.style.Animation_Toast)
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
            setGravity(Gravity.CENTER)
            setBackgroundDimEnabled(false)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
        }

        fun setCaptchaPrefix(prefix: String): Builder { captchaPrefix = prefix; return this }
        fun setCaptchaSceneId(sceneId: String): Builder { captchaSceneId = sceneId; return this }
        fun setCaptchaRegion(region: String): Builder { captchaRegion = region; return this }
        fun setCaptchaEndpoint(endpoint: String): Builder { captchaEndpoint = endpoint; return this }
        fun setListener(listener: OnListener?): Builder { this.listener = listener; return this }
        /**
         * A value set here is replaced by the fetched ID once show receives it.
         */
        fun setEncryptedSceneId(encryptedSceneId: String?): Builder { captchaEncryptedSceneId = encryptedSceneId; return this }
        fun setOnShowLoading(callback: () -> Unit): Builder { onShowLoading = callback; return this }
        fun setOnHideLoading(callback: () -> Unit): Builder { onHideLoading = callback; return this }

        /**
         * The WebView is set up after super.create so findViewById can reach the inflated layout;
         * the page starts loading as soon as the dialog is created.
         */
        override fun create(): BaseDialog {
            val dialog = super.create()
            // Clears the shared flag on every dismissal, including a cancel by outside touch, so a
            // later show is allowed.
            dialog.setOnDismissListener { isOpening = false }
            setupWebView()
            return dialog
        }

        override fun show() {
            // Returns without effect while another captcha dialog is still opening or visible.
            if (isOpening) return
            isOpening = true
            // Set before calling onShowLoading so onPageStarted does not show loading a second
            // time.
            loadingShown = true
            onShowLoading?.invoke()
            fetchEncryptedSceneId { id ->
                captchaEncryptedSceneId = id
                Handler(Looper.getMainLooper()).post { super@Builder.show() }
            }
        }

        private fun setupWebView() {
            webView = findViewById(R.id.wv_aliyun_captcha)
            // Returns quietly if the layout has no such view, leaving the dialog with no captcha.
            val wv = webView ?: return

            val settings = wv.settings
            // JavaScript is needed both for the captcha script and for the injected javascript:
            // config URL.
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.cacheMode = android.webkit.WebSettings.LOAD_NO_CACHE
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
            settings.allowFileAccess = true
            settings.setSupportZoom(false)
            settings.builtInZoomControls = false
            settings.displayZoomControls = false
            settings.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW

            // A transparent WebView lets the popup sit over the dialog without a visible page
            // background.
            wv.setBackgroundColor(Color.TRANSPARENT)
            wv.webChromeClient = WebChromeClient()

            wv.webViewClient = object : WebViewClient() {
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    if (!loadingShown) {
                        loadingShown = true
                        onShowLoading?.invoke()
                    }
                }

                // Runs injectConfig after every finished page load, so a reload starts the captcha
                // again; the snippet hides any earlier instance first.
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    injectConfig(view)
                }

                // Only hides loading; the dialog stays open and the shared flag stays set until
                // dismissal.
                override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    onHideLoading?.invoke()
                }
            }
            // The name must match window.AliyunCaptchaInterface, which the injected success, ready
            // and close callbacks call.
            wv.addJavascriptInterface(AliyunCaptchaJsInterface(), "AliyunCaptchaInterface")
            wv.loadUrl("file:///android_asset/aliyun_captcha.html")
        }

        /**
         * Builds and runs the init script. getInstance stores the instance on window.captcha,
         * signals onReady, then shows the popup after 500 ms.
         */
        private fun injectConfig(view: WebView?) {
            view ?: return
            // With an encrypted ID X this reads EncryptedSceneId: 'X', and the trailing comma
            // keeps the next mode option valid; with no ID the line is blank.
            val encryptedSceneIdLine = if (captchaEncryptedSceneId.isNullOrEmpty()) "" else "EncryptedSceneId: '$captchaEncryptedSceneId',"
            // 波兰语界面文案，内联到初始化配置中
            val polishLanguageBlock = if (captchaLanguage == "pl") """
                    upLang: {
                        pl: {
                            START_VERIFY: 'Rozpocznij weryfikację',
                            POPUP_TITLE: 'Ukończ weryfikację',
                            SLIDE_TIP: 'Przesuń w prawo',
                            CHECK_BOX_TIP: 'Nie jestem robotem',
                            PUZZLE_TIP: 'Przeciągnij, aby ułożyć',
                            INPAINTING_TIP: 'Przeciągnij, aby przywrócić',
                            VERIFYING: 'Weryfikacja...',
                            SUCCESS: 'Zweryfikowano!',
                            SLIDE_FAIL: 'Nieudane, spróbuj ponownie',
                            CAPTCHA_FAIL: 'Nieudane, spróbuj ponownie!',
                            CONGESTION: 'Błąd sieci, odśwież',
                            CAPTCHA_COMPLETED: 'Przesunięto',
                            FINISH_CAPTCHA: 'Ukończ weryfikację!',
                            OVERTIME_TIP: 'Limit czasu, spróbuj ponownie',
                            OVERTIME_TIP_BOX: 'Limit czasu, kliknij aby spróbować'
                        }
                    },""".trimIndent() else ""
            // Loading a javascript: URL runs the snippet in the current page without navigating
            // away from it.
            view.loadUrl("""
                javascript:(function() {
                    if (window.AliyunCaptchaConfig) {
                        window.AliyunCaptchaConfig.region = '$captchaRegion';
                        window.AliyunCaptchaConfig.prefix = '$captchaPrefix';
                        window.AliyunCaptchaConfig.language = '$captchaLanguage';
                        window.AliyunCaptchaConfig.encryptedSceneId = '${captchaEncryptedSceneId ?: ""}';
                    }
                    if (window.captcha) {
                        window.captcha.hide();
                    }
                    window.initAliyunCaptcha({
                        SceneId: '$captchaSceneId',
                        $encryptedSceneIdLine
                        mode: 'popup',
                        element: '#captcha-element',
                        button: '#captcha-element',
                        success: function(captchaVerifyParam) {
                            window.AliyunCaptchaInterface.onSuccess(captchaVerifyParam);
                        },
                        fail: function(result) {
                            console.error('Captcha fail:', result);
                        },
                        getInstance: function(instance) {
                            window.captcha = instance;
                            window.AliyunCaptchaInterface.onReady();
                            setTimeout(function() {
                                instance.show();
                            }, 500);
                        },
                        onClose: function(reason) {
                            window.AliyunCaptchaInterface.onClose(reason);
                        },
                        slideStyle: { width: 320, height: 40 },
                        language: '$captchaLanguage',
                        $polishLanguageBlock
                        disableMaskClick: false
                    });
                })();
            """.trimIndent())
        }

        /**
         * Calls onSuccess only when the response code is the string "0" and data is non-empty;
         * every other result falls through to the same cleanup as onFail.
         */
        private fun fetchEncryptedSceneId(onSuccess: (String) -> Unit) {
            EasyHttp.get(ApplicationLifecycle.getInstance())
                .api(CaptchaEncryptApi().apply { setSceneId(captchaSceneId) })
                .request(object : OnHttpListener<Response> {
                    override fun onSucceed(result: Response?) {
                        try {
                            // A null body is parsed as an empty string; a parse error or exception
                            // here is caught and reaches the cleanup below.
                            val json = JSON.parseObject(result?.body()?.string() ?: "")
                            if (json.getString("code") == "0" && !json.getString("data").isNullOrEmpty()) {
                                onSuccess(json.getString("data"))
                                return
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Hides loading, clears the flag and dismisses, so the caller is not left
                        // with a loading indicator and nothing shown.
                        onHideLoading?.invoke()
                        isOpening = false
                        dismiss()
                    }
                    override fun onFail(e: Exception?) {
                        onHideLoading?.invoke()
                        isOpening = false
                        dismiss()
                    }
                    override fun onStart(call: Call) {}
                })
        }

        private fun generateEncryptedSceneId(sceneId: String, ekey: String): String? {
            return try {
                val keyBytes = Base64.getDecoder().decode(ekey)
                val secretKey = SecretKeySpec(keyBytes, "AES")
                val plainBytes = "$sceneId&${System.currentTimeMillis() / 1000}&3600".toByteArray(Charsets.UTF_8)
                val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
                val iv = ByteArray(16)
                SecureRandom().nextBytes(iv)
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, IvParameterSpec(iv))
                val encrypted = cipher.doFinal(plainBytes)
                val result = ByteArray(iv.size + encrypted.size)
                System.arraycopy(iv, 0, result, 0, iv.size)
                System.arraycopy(encrypted, 0, result, iv.size, encrypted.size)
                Base64.getEncoder().encodeToString(result)
            } catch (e: Exception) { e.printStackTrace(); null }
        }

        /**
         * Methods are called from the WebView's JavaScript thread, so each posts its work to the
         * main handler before touching the listener or the dialog.
         */
        inner class AliyunCaptchaJsInterface {
            private val mainHandler = Handler(Looper.getMainLooper())

            @JavascriptInterface
            fun onSuccess(captchaVerifyParam: String) {
                mainHandler.post {
                    // The listener runs before dismiss, while the dialog is still showing.
                    this@Builder.listener?.onSuccess(captchaVerifyParam)
                    isOpening = false
                    dismiss()
                }
            }

            @JavascriptInterface
            fun onClose(reason: String) {
                mainHandler.post {
                    isOpening = false
                    // The flag is cleared for every close reason, but only "userDismiss"
                    // dismisses; other reasons leave the dialog on screen.
                    if ("userDismiss" == reason) dismiss()
                }
            }

            @JavascriptInterface
            fun onReady() {
                // The ready signal ends the loading state that show or onPageStarted began.
                mainHandler.post { onHideLoading?.invoke() }
            }
        }
    }
}
