package cz.valrilio.app

import org.json.JSONObject

/**
 * Ascending by event_date string; a missing date becomes an empty string and sorts first.
 */
class ShowDashboardSortedBy<T> : Comparator<T> {
    override fun compare(
        a: T,
        b: T
    ) = compareValues((a as JSONObject).optString("event_date"), (b as JSONObject).optString("event_date"))
}
