package cz.valrilio.app

import android.view.View
import org.json.JSONArray
import org.json.JSONObject

/**
 * Captures two JSON objects, a list and a JSON array at bind time and passes them unchanged on
 * each click.
 */
class MainActivityClickListener83(
    private val activity: MainActivity,
    private val json1: JSONObject,
    private val json2: JSONObject,
    private val list: List<*>,
    private val array: JSONArray
) : View.OnClickListener {
    override fun onClick(view: View) = activity.handleClick83(
        json1,
        json2,
        list,
        array,
        view
    )
}
