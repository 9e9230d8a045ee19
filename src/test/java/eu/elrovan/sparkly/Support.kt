/* What the tests share: the app's context, its notifications and alarms, and plan items. */
package eu.elrovan.sparkly

import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.os.Looper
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
