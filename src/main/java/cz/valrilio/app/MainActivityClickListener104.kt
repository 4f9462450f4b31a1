package cz.valrilio.app

import android.view.View
import org.json.JSONObject

/**
 * Holds the three strings and two JSON objects captured when the view was bound and forwards them
 * with the clicked view.
 */
class MainActivityClickListener104(
    private val activity: MainActivity,
    private val value1: String,
    private val value2: String,
    private val value3: String,
    private val json1: JSONObject,
    private val json2: JSONObject
) : View.OnClickListener {
    override fun onClick(view: View) = activity.handleClick104(
        value1,
        value2,
        value3,
        json1,
        json2,
        view
    )
}
