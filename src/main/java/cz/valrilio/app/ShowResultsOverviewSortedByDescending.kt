package cz.valrilio.app

import org.json.JSONObject

/**
 * Arguments are swapped, so later event_date strings come first and missing dates last.
 */
class ShowResultsOverviewSortedByDescending<T> : Comparator<T> {
    override fun compare(
        a: T,
        b: T
    ) = compareValues((b as JSONObject).optString("event_date"), (a as JSONObject).optString("event_date"))
}
