/*
 * Checks Reminders.apply and snooze against the alarms, notifications, notified ids and stored
 * plan they leave behind.
 */
package eu.elrovan.sparkly

import android.app.Notification
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RemindersTest {
    @Test
    fun applyShowsDueItemsOnceAndSkipsExpiredOnes() {
        // Item 1 is due in half a second and is shown at once, while item 2 expired a second ago
        // and is skipped, so no alarm remains.
        val plan = listOf(item(1, fireIn = 500), item(2, fireIn = -60_000, expiresIn = -1_000))
        Reminders.apply(ctx, plan)
        assertTrue(alarms.scheduledAlarms.isEmpty())
        val shown = notifications.allNotifications.single()
        assertEquals("Title 1", shown.extras.getString(Notification.EXTRA_TITLE))
        nm.cancelAll()
        // The notified record keeps item 1 from showing a second time.
        Reminders.apply(ctx, plan)
        assertTrue(notifications.allNotifications.isEmpty())
    }

    @Test
    fun applyDropsWhatLeftThePlan() {
        Reminders.apply(ctx, listOf(item(1, fireIn = 600_000), item(2, fireIn = 0)))
        // Only the item shown at once is recorded, because item 1 got an alarm instead.
        assertEquals(setOf(2L), Prefs.notified(ctx))
        Reminders.apply(ctx, emptyList())
        assertTrue(alarms.scheduledAlarms.isEmpty())
        assertTrue(notifications.allNotifications.isEmpty())
        assertTrue(Prefs.notified(ctx).isEmpty())
    }

    @Test
    fun snoozeRaisesTheExpiryToNinetyMinutesAndKeepsUnknownIdsData() {
        val data = """{"occurrences":[{"id":8,"fire_at":1,"answer":null}]}"""
        Prefs.saveData(ctx, data)
        // Item 1 expires an hour after it fires, 70 minutes out, so snooze raises that to 90
        // minutes; item 2's five hours already lie beyond that and stay.
        val later = item(2, fireIn = 600_000, expiresIn = 5 * 3_600_000)
        Reminders.apply(ctx, listOf(item(1, fireIn = 600_000), later))
        val start = System.currentTimeMillis()
        Reminders.snooze(ctx, 1)
        Reminders.snooze(ctx, 2)
        val (first, second) = Prefs.plan(ctx)
        assertTrue(first.expiresAt - start in 90 * 60_000L..90 * 60_000L + 5_000)
        assertEquals(later.expiresAt, second.expiresAt)
        // No stored occurrence has id 1 or 2, so the data text stays the same byte for byte.
        assertEquals(data, Prefs.loadData(ctx))
    }
}
