/*
 * Drives AlarmReceiver along the system paths that reach it: an alarm scheduled by Reminders.apply
 * is fired, and the Snooze action of a shown notification is sent.
 */
package eu.elrovan.sparkly

import android.app.Notification
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AlarmReceiverTest {
    @Test
    fun firedAlarmShowsItsItem() {
        // Ten minutes ahead, so apply schedules an alarm rather than showing the item now.
        Reminders.apply(ctx, listOf(item(3, fireIn = 600_000)))
        alarms.fireAlarm(alarms.peekNextScheduledAlarm()!!)
        // The broadcast reaches the receiver only when the main looper runs.
        idle()
        val n = notifications.allNotifications.single()
        assertEquals("Title 3", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Prompt 3", n.extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun snoozeMovesTheUnansweredOccurrence() {
        // Both occurrences share id 5, and only the unanswered one may move.
        val occ = """{"id":5,"fire_at":1,"answer":null}"""
        val answered = """{"id":5,"fire_at":2,"answer":"yes"}"""
        Prefs.saveData(ctx, """{"occurrences":[$occ,$answered]}""")
        Reminders.apply(ctx, listOf(item(5, fireIn = 0)))
        val start = System.currentTimeMillis()
        notifications.allNotifications.single().actions[1].actionIntent.send()
        idle()
        assertTrue(notifications.allNotifications.isEmpty())
        val at = alarms.peekNextScheduledAlarm()!!.triggerAtMs
        // Snooze sets the alarm 30 minutes after the tap, and the 5-second slack covers the time
        // since start was read.
        assertTrue(at - start in 30 * 60_000L..30 * 60_000L + 5_000)
        val saved = JSONObject(Prefs.loadData(ctx)!!).getJSONArray("occurrences")
        assertEquals(at, saved.getJSONObject(0).getLong("fire_at"))
        assertEquals(2L, saved.getJSONObject(1).getLong("fire_at"))
    }
}
