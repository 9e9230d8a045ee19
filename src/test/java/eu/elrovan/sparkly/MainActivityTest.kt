/*
 * Starts MainActivity with the intents that the launcher and a notification send, then checks the
 * URL its WebView loads, the page its client serves and the Sparkly interface it registers.
 */
package eu.elrovan.sparkly

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun launcherOpensThePageServedForEveryPath() {
        val web = startMain(ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)!!)
        val loaded = shadowOf(web).lastLoadedUrl
        assertEquals("https://appassets.androidplatform.net/", loaded)
        val page = ctx.assets.open("index.html").reader().readText()
        // The root and a check-in path must both get the same index.html, because the client
        // answers by host alone.
        for (url in listOf(loaded, "https://appassets.androidplatform.net/checkin/7")) {
            // The String overload is deprecated, and it is the one MainActivity overrides.
            @Suppress("DEPRECATION")
            val served = shadowOf(web).webViewClient.shouldInterceptRequest(web, url)!!
            assertEquals(page, served.data.reader().readText())
        }
    }

    @Test
    fun yesActionOpensTheCheckIn() {
        Notifier.show(ctx, item(9, fireIn = 0))
        val yes = notifications.allNotifications.single().actions[0].actionIntent
        // Starting with the Yes action's intent loads its data URL, answer query included.
        val web = startMain(shadowOf(yes).savedIntent)
        assertEquals("https://appassets.androidplatform.net/checkin/9?answer=yes", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun pageInterfaceKeepsDataAndAppliesThePlan() {
        // The interface is taken from the shadow, so its methods run without any JavaScript.
        val page = shadowOf(startMain(Intent(ctx, MainActivity::class.java))).getJavascriptInterface("Sparkly") as MainActivity.Page
        page.saveData("""{"occurrences":[]}""")
        assertEquals("""{"occurrences":[]}""", page.loadData())
        val future = item(4, fireIn = 600_000)
        page.apply("[${future.toJson()}]")
        assertEquals(future.fireAt, alarms.peekNextScheduledAlarm()!!.triggerAtMs)
    }
}
