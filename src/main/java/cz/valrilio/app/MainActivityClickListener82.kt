package cz.valrilio.app

import android.view.View
import org.json.JSONArray
import org.json.JSONObject

/**
 * Captures one JSON object, a string, a list and a JSON array at bind time and passes them
 * unchanged on each click.
 */
class MainActivityClickListener82(
    private val activity: MainActivity,
    private val json: JSONObject,
    private val value: String,
    private val list: List<*>,
    private val array: JSONArray
) : View.OnClickListener {
    override fun onClick(view: View) = activity.handleClick82(
        json,
        value,
        list,
        array,
        view
    )
}
