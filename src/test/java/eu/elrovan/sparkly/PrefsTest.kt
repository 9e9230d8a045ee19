/*
 * Exercises Prefs storage and PlanItem JSON, writing raw values into the sparkly preferences where
 * a malformed or mixed entry is needed.
 */
package eu.elrovan.sparkly

import android.content.Context
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrefsTest {
    private val sp get() = ctx.getSharedPreferences("sparkly", Context.MODE_PRIVATE)

    @Test
    fun planRoundTripKeepsOrderAndReadsMalformedAsEmpty() {
        // The ids run 3 then 1, so a read-back sorted by id would fail the equality.
        val plan = listOf(item(3, fireIn = 0), item(1, fireIn = 0))
        Prefs.setPlan(ctx, plan)
        assertEquals(plan, Prefs.plan(ctx))
        // A truncated array reads back as an empty plan instead of throwing.
        sp.edit().putString("plan", "[{").commit()
        assertTrue(Prefs.plan(ctx).isEmpty())
    }

    @Test
    fun yesLabelIsOptionalAndTheOtherFieldsRequired() {
        val o = item(1, fireIn = 0).toJson()
        o.remove("yes_label")
        assertEquals("", PlanItem.fromJson(o).yesLabel)
        o.remove("prompt")
        assertThrows(JSONException::class.java) { PlanItem.fromJson(o) }
    }

    @Test
    fun retainNotifiedDropsEntriesThatAreNotNumbers() {
        // 3 is dropped as not kept, x as not a number, and 7 is not added.
        sp.edit().putStringSet("notified", setOf("3", "5", "x")).commit()
        Prefs.retainNotified(ctx, setOf(5L, 7L))
        assertEquals(setOf("5"), sp.getStringSet("notified", null))
    }
}
