/*
 * Shows a URL in a WebView, with a progress bar that hides at full progress and a title taken from
 * the launch intent. It can also swap in the page's own title when the page reports one. The title
 * bar's back button steps back through web history before closing the screen.
 */
package com.hjq.demo.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import com.hjq.demo.R
import com.hjq.demo.app.AppActivity

/**
 * Shows a web page under a title bar.
 */
class BrowserActivity : AppActivity() {

    companion object {
        private const val INTENT_KEY_URL = "url"
        private const val INTENT_KEY_TITLE = "title"
        private const val INTENT_KEY_WEB_TITLE = "webTitle"

        /** With [useWebTitle] the page's own title replaces [title] once loaded. */
        fun start(context: Context?, url: String?, title: String?, useWebTitle: Boolean) {
            // Nothing is started without a context or a non-empty URL.
            if (context == null || url.isNullOrEmpty()) return
            val intent = Intent(context, BrowserActivity::class.java)
                .putExtra(INTENT_KEY_URL, url)
                .putExtra(INTENT_KEY_TITLE, title)
                .putExtra(INTENT_KEY_WEB_TITLE, useWebTitle)
            // Starting from a non-activity context needs a new task.
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    private val webView: WebView by lazy { findViewById(R.id.wv_browser_view) }
    private val progressBar: ProgressBar by lazy { findViewById(R.id.pb_browser_progress) }

    override fun getLayoutId(): Int = R.layout.base_browser_activity

    @SuppressLint("SetJavaScriptEnabled")
    override fun initView() {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // A plain WebViewClient keeps followed links inside this WebView rather than handing them
        // to another browser.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                progressBar.progress = newProgress
                // Hidden once loading reaches 100, shown again when a new load starts.
                progressBar.visibility = if (newProgress >= 100) View.GONE else View.VISIBLE
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                // Replaces the launch title only when the webTitle flag is set and the page
                // reports a non-empty title.
                if (getBoolean(INTENT_KEY_WEB_TITLE) && !title.isNullOrEmpty()) setTitle(title)
            }
        }
    }

    override fun initData() {
        setTitle(intent.getStringExtra(INTENT_KEY_TITLE) ?: "")
        // Without a URL extra the method returns here and no page loads.
        webView.loadUrl(intent.getStringExtra(INTENT_KEY_URL) ?: return)
    }

    override fun onLeftClick(view: View) {
        // Goes back in web history while there is any; only then closes the screen.
        if (webView.canGoBack()) webView.goBack() else finish()
    }

    override fun onDestroy() {
        // Destroys the WebView before the base teardown.
        webView.destroy()
        super.onDestroy()
    }
}
