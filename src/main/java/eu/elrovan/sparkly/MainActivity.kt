/*
 * The app's one screen: a WebView showing assets/index.html for every path on the host that
 * Android sets aside for an app's own assets. The page routes by its path (/ or /checkin/{id}) and
 * reaches the dataset and the reminder engine through the "Sparkly" JavaScript interface.
 */
package eu.elrovan.sparkly

import android.Manifest
import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.JavascriptInterface
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

class MainActivity : Activity() {
    /** What the page calls; the bridge runs these off the main thread, and Prefs and Reminders lock. */
    class Page(private val ctx: Context) {
        @JavascriptInterface fun loadData(): String? = Prefs.loadData(ctx)
        @JavascriptInterface fun saveData(text: String) = Prefs.saveData(ctx, text)
        /** [plan] is a JSON array of PlanItems. */
        @JavascriptInterface fun apply(plan: String) = Reminders.apply(ctx, PlanItem.listFromJson(plan))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val web = WebView(this)
        web.settings.javaScriptEnabled = true
        web.webViewClient = object : WebViewClient() {
            // The request form of this method calls this one.
            @Suppress("OVERRIDE_DEPRECATION")
            override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? =
                if (Uri.parse(url).host == HOST)
                    WebResourceResponse("text/html", "utf-8", assets.open("index.html"))
                else null
        }
        web.addJavascriptInterface(Page(applicationContext), "Sparkly")
        setContentView(web)
        if (Build.VERSION.SDK_INT >= 33)
            requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
        // Notifier opens a check-in path; the launcher gives no data.
        web.loadUrl(intent.dataString ?: "https://$HOST/")
    }

    companion object {
        const val HOST = "appassets.androidplatform.net"
    }
}
