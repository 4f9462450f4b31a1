/*
 * Sorts JSON objects descending by event_date; swapping a and b reverses the string order.
 */
package cz.valrilio.app

import org.json.JSONObject

class ShowResultsOverviewSortedByDescending : Comparator<JSONObject> {
    override fun compare(
        a: JSONObject,
        b: JSONObject
    ) = compareValues(b.optString("event_date"), a.optString("event_date"))
}
