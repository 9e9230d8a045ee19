/*
 * Turns a plan into one-shot alarms or immediate notifications, and moves an occurrence later on
 * snooze. apply is the central step: it compares the new plan with the stored mirror, cancels what
 * was dropped, then stores the new plan and schedules or shows each item. snooze rewrites fire_at
 * in the dataset file and in the plan mirror, then runs apply on the adjusted mirror. Both methods
 * lock the Reminders object; snooze calls apply while holding the lock, which works because the
 * JVM monitor is reentrant.
 */
package eu.elrovan.sparkly

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import org.json.JSONObject

/**
 * Reminder engine: reconciles a plan into one-shot alarms (future items) or immediate
 * notifications (due items), and handles the on-device snooze reschedule.
 */
object Reminders {
    const val ACTION_FIRE = "eu.elrovan.sparkly.FIRE"
    const val ACTION_SNOOZE = "eu.elrovan.sparkly.SNOOZE"
    /** Snooze pushes an occurrence this many minutes later. */
    const val SNOOZE_MINUTES = 30L
    private const val FLAGS = PendingIntent.FLAG_IMMUTABLE

    private fun am(ctx: Context) = ctx.getSystemService(AlarmManager::class.java)

    /**
     * cancelAlarm rebuilds this intent without extras. It still matches the scheduled one because
     * intent matching compares action, data and component, not extras.
     */
    private fun intent(ctx: Context, id: Long) =
        Intent(ctx, AlarmReceiver::class.java).setAction(ACTION_FIRE).setData(Uri.parse("sparkly://occurrence/$id"))

    /** Exact alarm, falling back to inexact on Android 12+ when exact alarms aren't allowed. */
    private fun setAlarm(ctx: Context, item: PlanItem) {
        val pi = PendingIntent.getBroadcast(ctx, item.id.toInt(),
            intent(ctx, item.id)
                .putExtra("fire_at", item.fireAt).putExtra("expires_at", item.expiresAt)
                .putExtra("title", item.title).putExtra("prompt", item.prompt)
                .putExtra("yes", item.yesLabel), PendingIntent.FLAG_UPDATE_CURRENT or FLAGS)
        val a = am(ctx)
        // canScheduleExactAlarms exists only from API 31, so the version check has to come first.
        if (Build.VERSION.SDK_INT >= 31 && !a.canScheduleExactAlarms())
            a.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, item.fireAt, pi)
        else
            a.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, item.fireAt, pi)
    }

    private fun cancelAlarm(ctx: Context, id: Long) {
        // FLAG_NO_CREATE returns null when nothing matching is scheduled, and in that case there
        // is nothing to cancel.
        val pi = PendingIntent.getBroadcast(ctx, id.toInt(), intent(ctx, id),
            PendingIntent.FLAG_NO_CREATE or FLAGS) ?: return
        am(ctx).cancel(pi); pi.cancel()
    }

    /**
     * Snooze an occurrence by SNOOZE_MINUTES on this device: bump its fire_at in the
     * local store, remove its notification, and replace its alarm.
     */
    @Synchronized
    fun snooze(ctx: Context, id: Long) {
        val now = System.currentTimeMillis()
        // For example, a snooze at 12:00 gives a newFire of 12:30.
        val newFire = now + SNOOZE_MINUTES * 60_000
        // Persist the push-out into the occurrence layer (only for unanswered occurrences).
        Prefs.loadData(ctx)?.let { raw ->
            try {
                val root = JSONObject(raw)
                val occ = root.getJSONArray("occurrences")
                for (j in 0 until occ.length()) {
                    val o = occ.getJSONObject(j)
                    // Answered occurrences keep their fire_at, and ids not found in the array
                    // leave the file content unchanged.
                    if (o.getLong("id") == id && o.isNull("answer")) o.put("fire_at", newFire)
                }
                Prefs.saveData(ctx, root.toString())
            } catch (_: Exception) {}
        }
        // Pull the shade entry.
        Notifier.cancel(ctx, id)
        // Replace the alarm (fire_at now +30m); extend the expiry to at least 90 minutes from now.
        val mirror = Prefs.plan(ctx).map {
            // The expiry is raised to at least 90 minutes from now. With now at 12:00 and
            // expiresAt 12:10, the expiry becomes 13:30; an expiry of 14:00 stays.
            if (it.id == id)
                it.copy(fireAt = newFire,
                    expiresAt = maxOf(it.expiresAt, now + 90 * 60_000))
            else it
        }
        // newFire is 30 minutes ahead, so apply takes the alarm branch. The same request code and
        // data then replace the old alarm through FLAG_UPDATE_CURRENT.
        apply(ctx, mirror)
    }

    /**
     * Reconcile a plan into alarms: cancel dropped ids + their notifications,
     * persist the mirror, schedule each future item, notify each due one exactly
     * once (expiry-gated), then drop notified ids that vanished from the plan.
     */
    @Synchronized
    fun apply(ctx: Context, items: List<PlanItem>) {
        val keep = items.map { it.id }.toSet()
        // The stored mirror is read before setPlan overwrites it, since this is the only record of
        // which ids were dropped.
        for (old in Prefs.plan(ctx)) if (old.id !in keep) {
            cancelAlarm(ctx, old.id); Notifier.cancel(ctx, old.id)
        }
        Prefs.setPlan(ctx, items)
        val now = System.currentTimeMillis()
        val notified = Prefs.notified(ctx)
        // Anything due within the next second counts as due now. With now at 10:00:00.000, a
        // fireAt of 10:00:00.800 is shown immediately rather than given an alarm. Items already
        // expired and not yet notified are skipped silently.
        for (item in items) when {
            item.fireAt > now + 1_000 -> setAlarm(ctx, item)             // future → alarm
            !notified.contains(item.id) && item.expiresAt > now ->
                Notifier.show(ctx, item)                                 // due + in-window → now, once
        }
        // A notified id stays in the set only while its item is still in the plan.
        Prefs.retainNotified(ctx, keep)
    }
}
