/*
 * Holds one start-list runner's fields and passes them, with the tapped view, to
 * MainActivity.removeRunner, so each row's listener keeps its own runner.
 */
package cz.valrilio.app

import android.view.View
import org.json.JSONObject

class RemoveRunnerClickListener(
    private val activity: MainActivity,
    private val category: String,
    private val name: String,
    private val start: String,
    private val event: JSONObject,
    private val runner: JSONObject
) : View.OnClickListener {
    override fun onClick(view: View) = activity.removeRunner(
        category,
        name,
        start,
        event,
        runner,
        view
    )
}
