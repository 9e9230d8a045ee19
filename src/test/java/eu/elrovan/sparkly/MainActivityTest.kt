package eu.elrovan.sparkly

import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private fun start(intent: Intent): WebView {
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        return activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
    }

    @Test
    fun launcherOpensThePageServedForEveryPath() {
        val web = start(ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)!!)
        val loaded = shadowOf(web).lastLoadedUrl
        assertEquals("https://appassets.androidplatform.net/", loaded)
        val page = ctx.assets.open("index.html").reader().readText()
        for (url in listOf(loaded, "https://appassets.androidplatform.net/checkin/7")) {
            @Suppress("DEPRECATION")
            val served = shadowOf(web).webViewClient.shouldInterceptRequest(web, url)!!
            assertEquals(page, served.data.reader().readText())
        }
    }

    @Test
    fun yesActionOpensTheCheckIn() {
        Notifier.show(ctx, item(9, fireIn = 0))
        val yes = notifications.allNotifications.single().actions[0].actionIntent
        val web = start(shadowOf(yes).savedIntent)
        assertEquals("https://appassets.androidplatform.net/checkin/9?answer=yes", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun pageInterfaceKeepsDataAndAppliesThePlan() {
        val page = shadowOf(start(Intent(ctx, MainActivity::class.java))).getJavascriptInterface("Sparkly") as MainActivity.Page
        page.saveData("""{"occurrences":[]}""")
        assertEquals("""{"occurrences":[]}""", page.loadData())
        val future = item(4, fireIn = 600_000)
        page.apply("[${future.toJson()}]")
        assertEquals(future.fireAt, alarms.peekNextScheduledAlarm()!!.triggerAtMs)
    }
}
