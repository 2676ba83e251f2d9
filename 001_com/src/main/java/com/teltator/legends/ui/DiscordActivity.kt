/*
 * Shows one fixed web page in a WebView that fills the activity. onCreate inflates the layout,
 * enables JavaScript, DOM storage, content and file-URL access, and loads LOCAL_HTML straight
 * away. onDestroy tears down the WebView and the root layout and drops both references. Other
 * screens open it through startDiscordActivity.
 */
package com.teltator.legends.ui

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import android.webkit.WebSettings
import android.webkit.WebView
import com.teltator.legends.R

class DiscordActivity : AppCompatActivity() {
    private var clRootLayout: ConstraintLayout? = null
    private var webView: WebView? = null

    companion object {
        const val LOCAL_HTML = "https://discord.gg/exampleInvite"
        const val URL_WEB_SITE = "http://bit.ly/exampleLink"
        /**
         * The intent carries only the target class and no extras, because the page address is
         * fixed.
         */
        fun startDiscordActivity(context: Context) {
            context.startActivity(Intent(context, DiscordActivity::class.java))
        }
    }
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view)
        clRootLayout = findViewById(R.id.cl_root_layout)
        webView = findViewById(R.id.web_view)
        webView?.settings?.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
            allowContentAccess = true
            allowFileAccessFromFileURLs = true
            loadsImagesAutomatically = true
        }
        webView?.loadUrl(LOCAL_HTML)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Child views are removed before destroy(), and the field is nulled afterwards so that no
        // later call reaches a destroyed WebView.
        webView?.removeAllViews()
        webView?.destroy()
        webView = null
        clRootLayout?.removeAllViews()
        clRootLayout = null
    }

}
