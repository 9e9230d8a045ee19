/* What the tests share: the app's context, its notifications and alarms, plan items, MainActivity. */
package eu.elrovan.sparkly

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

val ctx: Application get() = RuntimeEnvironment.getApplication()
val nm get() = ctx.getSystemService(NotificationManager::class.java)!!
val notifications get() = shadowOf(nm)
val alarms get() = shadowOf(ctx.getSystemService(AlarmManager::class.java))

/** Item [id] firing [fireIn] ms from now and expiring [expiresIn] ms from now. */
fun item(id: Long, fireIn: Long, expiresIn: Long = fireIn + 3_600_000): PlanItem {
    val now = System.currentTimeMillis()
    return PlanItem(id, now + fireIn, now + expiresIn, "Title $id", "Prompt $id", "Done")
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Starts MainActivity with [intent] and returns its WebView. */
fun startMain(intent: Intent): WebView {
    val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    return activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
}
