/*
 * Checks what Notifier.show posts: where the body and each action lead, the plain form for id 0,
 * and that the reminders channel is created once and then left as found.
 */
package eu.elrovan.sparkly

import android.app.NotificationChannel
import android.app.NotificationManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NotifierTest {
    @Test
    fun showLinksBodyYesAndSnooze() {
        Notifier.show(ctx, item(42, fireIn = 0))
        val n = notifications.allNotifications.single()
        // The body opens MainActivity on the item's check-in path, Yes adds answer=yes, and Snooze
        // is a broadcast to AlarmReceiver carrying the id.
        val body = shadowOf(n.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, body.component!!.className)
        assertEquals("https://appassets.androidplatform.net/checkin/42", body.dataString)
        val yes = shadowOf(n.actions[0].actionIntent).savedIntent
        assertEquals("https://appassets.androidplatform.net/checkin/42?answer=yes", yes.dataString)
        val snooze = shadowOf(n.actions[1].actionIntent)
        assertTrue(snooze.isBroadcast)
        assertEquals(AlarmReceiver::class.java.name, snooze.savedIntent.component!!.className)
        assertEquals(42L, snooze.savedIntent.getLongExtra("id", 0))
    }

    @Test
    fun idZeroIsAPlainNotification() {
        // Id 0 gets no Yes or Snooze, and its body opens the root page.
        Notifier.show(ctx, item(0, fireIn = 0))
        val n = notifications.allNotifications.single()
        assertNull(n.actions)
        assertEquals("https://appassets.androidplatform.net/", shadowOf(n.contentIntent).savedIntent.dataString)
    }

    @Test
    fun channelIsMadeOnceAndAnExistingOneKept() {
        Notifier.show(ctx, item(1, fireIn = 0))
        assertEquals(NotificationManager.IMPORTANCE_HIGH, nm.getNotificationChannel("reminders").importance)
        // Deleting the channel first lets the test create a different one under the same id, with
        // low importance and the name Mine.
        nm.deleteNotificationChannel("reminders")
        nm.createNotificationChannel(NotificationChannel("reminders", "Mine", NotificationManager.IMPORTANCE_LOW))
        Notifier.show(ctx, item(2, fireIn = 0))
        // Show kept the existing channel rather than replacing it or adding another.
        assertEquals(1, notifications.notificationChannels.size)
        assertEquals("Mine", nm.getNotificationChannel("reminders").name)
    }
}
