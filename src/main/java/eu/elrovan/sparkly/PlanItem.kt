/*
 * Holds one reminder as an immutable record and converts it to and from the JSON form kept in
 * preferences, using snake_case keys. Every field except yes_label is required, so fromJson throws
 * when any of them is missing. listFromJson throws on malformed text, and Prefs.plan catches that.
 */
package eu.elrovan.sparkly

import org.json.JSONArray
import org.json.JSONObject

/**
 * One scheduled reminder in the plan, stored as JSON in the preferences.
 */
data class PlanItem(
    val id: Long,
    val fireAt: Long,
    val expiresAt: Long,
    val title: String,
    val prompt: String,
    /** Yes-button label; "" when absent. */
    val yesLabel: String,
) {
    fun toJson(): JSONObject = JSONObject()
        .put("id", id).put("fire_at", fireAt).put("expires_at", expiresAt)
        .put("title", title).put("prompt", prompt).put("yes_label", yesLabel)

    companion object {
        fun fromJson(o: JSONObject) = PlanItem(
            id = o.getLong("id"),
            fireAt = o.getLong("fire_at"),
            expiresAt = o.getLong("expires_at"),
            title = o.getString("title"),
            prompt = o.getString("prompt"),
            yesLabel = o.optString("yes_label", ""),
        )

        // The items come back in the same order as the JSON array, and the whole list fails if any
        // single element is malformed.
        fun listFromJson(text: String): List<PlanItem> {
            val arr = JSONArray(text)
            return buildList { for (i in 0 until arr.length()) add(fromJson(arr.getJSONObject(i))) }
        }
    }
}
