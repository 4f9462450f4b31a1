/*
 * Sorts JSON objects ascending by their event_date values, compared as plain strings.
 */
package cz.valrilio.app

import org.json.JSONObject

class ShowDashboardSortedBy : Comparator<JSONObject> {
    override fun compare(
        a: JSONObject,
        b: JSONObject
    ) = compareValues(a.optString("event_date"), b.optString("event_date"))
}
