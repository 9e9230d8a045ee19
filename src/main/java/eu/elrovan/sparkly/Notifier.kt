/*
 * Builds and posts reminder notifications, along with the PendingIntents behind their taps and
 * buttons. show first makes sure the channel exists. It then builds a notification whose body and
 * Yes button open MainActivity at a check-in path, and whose Snooze button broadcasts to
 * AlarmReceiver. It posts the notification under the item id converted to Int and records the id
 * in Prefs, which is how Reminders.apply knows not to show it again. cancel removes the entry
 * through the same Int conversion, so show and cancel have to keep converting ids the same way.
 */
package eu.elrovan.sparkly

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Icon
import android.net.Uri
import kotlin.math.max

/**
 * Posts reminder notifications on the "reminders" channel. Tapping one (or its Yes
 * button) deep-links into MainActivity at /checkin/{id}; Snooze is a broadcast to
 * AlarmReceiver.
 */
object Notifier {
    private const val CHANNEL = "reminders"

    fun ensureChannel(ctx: Context) {
        val nm = ctx.getSystemService(NotificationManager::class.java)
        // Returning early leaves an already created channel as it is, so later edits to the
        // settings below only reach a channel that does not exist yet.
        if (nm.getNotificationChannel(CHANNEL) != null) return
        // HIGH importance + sound/vibration → heads-up popup + alert.
        val ch = NotificationChannel(CHANNEL, ctx.getString(R.string.channel_name),
            NotificationManager.IMPORTANCE_HIGH)
        ch.description = ctx.getString(R.string.channel_description)
        ch.enableVibration(true)
        // Durations in milliseconds, alternating off and on: start at once, vibrate 200, pause
        // 100, vibrate 200.
        ch.vibrationPattern = longArrayOf(0, 200, 100, 200)
        nm.createNotificationChannel(ch)
    }

    /**
     * The request code and the path together keep each PendingIntent separate. For id 42, the body
     * uses code 42 with /checkin/42 and Yes uses code -42 with /checkin/42?answer=yes.
     */
    private fun open(ctx: Context, path: String, rc: Int): PendingIntent {
        val i = Intent(ctx, MainActivity::class.java)
            .setAction(Intent.ACTION_VIEW)
            .setData(Uri.parse("https://appassets.androidplatform.net$path"))
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        return PendingIntent.getActivity(ctx, rc, i,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    /** Snooze button: broadcasts the occurrence id to AlarmReceiver. */
    private fun snoozeIntent(ctx: Context, id: Long): PendingIntent {
        // The id in the data URI makes every occurrence's intent distinct, so FLAG_UPDATE_CURRENT
        // on one snooze never rewrites another occurrence's extras.
        val i = Intent(ctx, AlarmReceiver::class.java)
            .setAction(Reminders.ACTION_SNOOZE)
            .setData(Uri.parse("sparkly://snooze/$id"))
            .putExtra("id", id)
        return PendingIntent.getBroadcast(ctx, id.toInt(), i,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    /** Show the notification for a planned item. */
    fun show(ctx: Context, item: PlanItem) {
        ensureChannel(ctx)
        val now = System.currentTimeMillis()
        // This Int is used both as the notification id and as the request code for the body
        // intent.
        val id = item.id.toInt()
        // Id 0 gives a plain notification: it opens the root path, is categorised as a
        // recommendation and has no Yes or Snooze buttons.
        val actionable = item.id != 0L
        // For the timeout, an expiresAt 10 s in the past gives max(1000, -10000) = 1000, so a late
        // notification clears itself after one second.
        val b = Notification.Builder(ctx, CHANNEL)
            .setSmallIcon(R.drawable.ic_notification)
            .setColor(ctx.getColor(R.color.sparkly_pink))
            .setContentTitle(item.title)
            .setContentText(item.prompt)
            .setStyle(Notification.BigTextStyle().bigText(item.prompt))
            .setContentIntent(open(ctx,
                if (actionable) "/checkin/$id" else "/", id))
            .setCategory(if (actionable) Notification.CATEGORY_REMINDER else Notification.CATEGORY_RECOMMENDATION)
            .setAutoCancel(true)
            // System-level expiry at the item's expiry time (at least 1 s from now).
            .setTimeoutAfter(max(1000L, item.expiresAt - now))
        if (actionable) {
            // Yes action button + Snooze action button.
            b.addAction(Notification.Action.Builder(
                Icon.createWithResource(ctx, R.drawable.ic_notification),
                item.yesLabel,
                open(ctx, "/checkin/$id?answer=yes", -id)
            ).build())
            b.addAction(Notification.Action.Builder(
                Icon.createWithResource(ctx, R.drawable.ic_notification),
                ctx.getString(R.string.snooze),
                snoozeIntent(ctx, item.id)
            ).build())
        }
        ctx.getSystemService(NotificationManager::class.java).notify(id, b.build())
        // The id is recorded after posting; Reminders.apply skips ids in this set, which is what
        // limits a due item to one notification.
        Prefs.addNotified(ctx, item.id)
    }

    fun cancel(ctx: Context, id: Long) {
        ctx.getSystemService(NotificationManager::class.java).cancel(id.toInt())
    }
}
