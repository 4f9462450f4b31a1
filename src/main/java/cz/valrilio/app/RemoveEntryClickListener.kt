/*
 * Forwards a click to MainActivity.removeEntry with the event, entry, category list and entries
 * array captured here, plus the clicked view.
 */
package cz.valrilio.app

import android.view.View
import org.json.JSONArray
import org.json.JSONObject

class RemoveEntryClickListener(
    private val activity: MainActivity,
    private val event: JSONObject,
    private val entry: JSONObject,
    private val categories: List<*>,
    private val entries: JSONArray
) : View.OnClickListener {
    override fun onClick(view: View) = activity.removeEntry(
        event,
        entry,
        categories,
        entries,
        view
    )
}
