/*
 * Shows a full-screen WebView that plays the link from the "link" intent extra inside an iframe.
 * The link is read and the page is built in onStart, not onCreate, so each return to the
 * foreground reloads the page. Whenever the window gains focus, immersive flags hide the status
 * and navigation bars again.
 */
package com.veltanor.live.movies

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity

import com.veltanor.live.R

class IframeActivity : AppCompatActivity () {

    /**
     * Assigned in showWebView, so it can't be read before the first onStart.
     */
    private lateinit var webView: WebView
    private var link: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_iframe)

    }

    override fun onStart() {

        super.onStart()

        // This is null when the extra is missing; the concatenation below then puts the text null
        // into the src attribute.
        link = intent.getStringExtra("link")

        showWebView()

    }

    private fun showWebView() {

        webView = findViewById(R.id.web_view)

        // Both clients keep their default behaviour; setting a WebViewClient keeps navigation
        // inside this WebView instead of passing it to another app.
        webView.webChromeClient = object : WebChromeClient() {}

        webView.webViewClient = object : WebViewClient() {}

        val webSettings = webView.settings

        webSettings.allowContentAccess = true

        webSettings.javaScriptEnabled = true
        webSettings.domStorageEnabled = true

        webSettings.javaScriptCanOpenWindowsAutomatically = true
        webSettings.allowUniversalAccessFromFileURLs = false
        webSettings.allowFileAccessFromFileURLs = false
        webSettings.setSupportMultipleWindows(true)

        Log.e("message", link)

        // The link is escaped so it cannot break out of the src attribute
        val html = "<iframe src='" + link?.let { TextUtils.htmlEncode(it) } + "'" +
                " width='100%'" +
                " height='100%'" +
                " allow='autoplay'" +
                " allowfullscreen='yes'" +
                "></iframe>"

        // The page gets a fixed HTTPS base URL as its origin, so relative URLs and same-origin
        // checks in the iframe page resolve against it.
        webView.loadDataWithBaseURL("https://drive.google.com/", html, "text/html", "UTF-8", null)

    }

    /**
     * Swiping the bars into view clears the hide flags, so they are set again each time focus
     * comes back.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        if (hasFocus)
        {
            hideSystemUI()
        }

    }

    private fun hideSystemUI() {

        // IMMERSIVE keeps the bars hidden until the user swipes from an edge, and the LAYOUT flags
        // lay the content out as if the bars were hidden, so it doesn't resize when they show or
        // hide.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE

    }
    /**
     * It keeps the LAYOUT flags, so the content doesn't move when the bars come back.
     */
    private fun showSystemUI() {

        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

    }

}
