/*
 * Forwards a click to MainActivity.addEntry with the event, category, category list and entries
 * array captured here, plus the clicked view.
 */
package cz.valrilio.app

import android.view.View
import org.json.JSONArray
import org.json.JSONObject

class AddEntryClickListener(
    private val activity: MainActivity,
    private val event: JSONObject,
    private val category: String,
    private val categories: List<*>,
    private val entries: JSONArray
) : View.OnClickListener {
    override fun onClick(view: View) = activity.addEntry(
        event,
        category,
        categories,
        entries,
        view
    )
}
