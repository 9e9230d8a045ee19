/*
 * Receives the broadcasts that Reminders and Notifier set up: an alarm firing (ACTION_FIRE, the
 * item in the data URI's last path segment and the extras that setAlarm puts) shows its
 * notification, and a Snooze tap (ACTION_SNOOZE, the "id" extra) snoozes the occurrence.
 */
package eu.elrovan.sparkly

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent) {
        when (intent.action) {
            Reminders.ACTION_FIRE -> Notifier.show(ctx, PlanItem(
                id = intent.data!!.lastPathSegment!!.toLong(),
                fireAt = intent.getLongExtra("fire_at", 0L),
                expiresAt = intent.getLongExtra("expires_at", 0L),
                title = intent.getStringExtra("title")!!,
                prompt = intent.getStringExtra("prompt")!!,
                yesLabel = intent.getStringExtra("yes") ?: "",
            ))
            Reminders.ACTION_SNOOZE -> Reminders.snooze(ctx, intent.getLongExtra("id", 0L))
        }
    }
}
