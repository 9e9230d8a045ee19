/*
 * Keeps device state in two places: the dataset file in filesDir, and the "sparkly"
 * SharedPreferences, which hold the plan as a JSON array string and the notified ids as a string
 * set. The @Synchronized methods lock the Prefs object, so the file and notified-set operations
 * run one at a time within the process. plan and setPlan take no lock of their own; Reminders
 * calls them inside its own synchronized methods.
 */
package eu.elrovan.sparkly

import android.content.Context
import android.content.SharedPreferences
import java.io.File

/**
 * On-device state: the local dataset file, the pending-plan mirror and the set of
 * ids already notified.
 */
object Prefs {
    private fun sp(c: Context): SharedPreferences = c.getSharedPreferences("sparkly", Context.MODE_PRIVATE)
    private fun dataFile(c: Context) = File(c.filesDir, "data.json")

    /** The full local dataset as one JSON string, or null if missing or unreadable. */
    @Synchronized
    fun loadData(c: Context): String? = try {
        val f = dataFile(c); if (f.exists()) f.readText() else null
    } catch (e: Exception) { null }

    /** Replace the local dataset (write temp + rename, direct write if the rename fails). */
    @Synchronized
    fun saveData(c: Context, text: String) {
        val tmp = File(c.filesDir, "data.json.tmp")
        tmp.writeText(text)
        // If the rename reports failure, the text is written straight to data.json and the temp
        // file is removed.
        if (!tmp.renameTo(dataFile(c))) { dataFile(c).writeText(text); tmp.delete() }
    }

    /** Pending plan mirror; empty if missing or unparsable. */
    fun plan(c: Context): List<PlanItem> = try {
        // When no plan is stored, the default "[]" parses to an empty list, and a parse error also
        // yields an empty list.
        PlanItem.listFromJson(sp(c).getString("plan", "[]")!!)
    } catch (e: Exception) { emptyList() }

    fun setPlan(c: Context, items: List<PlanItem>) {
        val arr = org.json.JSONArray()
        for (item in items) arr.put(item.toJson())
        // apply() writes to disk in the background, but later reads in this process already see
        // the new value.
        sp(c).edit().putString("plan", arr.toString()).apply()
    }

    /** Ids already notified. */
    @Synchronized
    fun notified(c: Context): Set<Long> =
        sp(c).getStringSet("notified", emptySet())!!.mapNotNull { it.toLongOrNull() }.toSet()

    @Synchronized
    fun addNotified(c: Context, id: Long) {
        // The set is copied because the set SharedPreferences returns must not be modified in
        // place.
        val s = sp(c).getStringSet("notified", emptySet())!!.toMutableSet()
        s.add(id.toString())
        sp(c).edit().putStringSet("notified", s).apply()
    }

    /** Drop notified ids not in [keep] so the set can't grow forever. */
    @Synchronized
    fun retainNotified(c: Context, keep: Set<Long>) {
        // Entries that are not numbers map to -1 and are dropped unless keep contains -1. For keep
        // {5, 7}, a stored set {"3", "5"} becomes {"5"}.
        val s = sp(c).getStringSet("notified", emptySet())!!
            .filter { keep.contains(it.toLongOrNull() ?: -1L) }.toSet()
        sp(c).edit().putStringSet("notified", s).apply()
    }
}
