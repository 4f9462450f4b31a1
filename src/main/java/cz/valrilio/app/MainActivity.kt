/*
 * Runs every screen of the app in one activity. Each show function first calls screen, which picks
 * a panel, hides the optional views and clears old rows. It then asks ApiClient for data and, in
 * an answer callback on the UI thread, adds rows to the container held in rows. Function fields
 * carry the navigation: reload is the current screen's own show function, and back and listScreen
 * lead from event sub-screens to the detail and from the detail to the list it came from. Camera
 * and file-picker results come back through onActivityResult, which uploads them.
 */
package cz.valrilio.app

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.provider.Settings
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.FileProvider
import cz.valrilio.app.databinding.ActivityMainBinding
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.time.LocalDate

class MainActivity : Activity() {
    private lateinit var binding: ActivityMainBinding
    /**
     * Built in onCreate over the orb_secure preferences; a non-null api.token() counts as logged
     * in everywhere below.
     */
    private lateinit var api: ApiClient
    /** Where rows of the current screen go. */
    private lateinit var rows: LinearLayout
    /**
     * Set by screen to the shown screen's own show function and run by pull-to-refresh; it does
     * nothing until the first screen is shown.
     */
    private var reload: () -> Unit = {}
    /**
     * Run by the back button; only showDetail and eventScreen set it.
     */
    private var back: () -> Unit = {}
    /** The list that the open event detail came from. */
    private var listScreen: () -> Unit = {}
    /**
     * Set only when the server reports a version_code above the installed one; the dashboard then
     * adds a row that opens its url.
     */
    private var update: JSONObject? = null
    /**
     * Kept across the document picker, because onActivityResult gets only the chosen file and must
     * still know which event it is for.
     */
    private var importEvent: JSONObject? = null
    /**
     * A getter, so each use builds a new File for the same path; the camera writes this file and
     * the upload reads it back.
     */
    private val photo get() = File(filesDir, "photos/profile.jpg")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        val prefs = getSharedPreferences("orb_secure", MODE_PRIVATE)
        api = ApiClient(prefs)
        // Sent on every creation of the activity; the dashboard test expects exactly one visit per
        // start.
        api.registerOrbVisit()
        // A push token is sent only when one is already stored, and the device's ANDROID_ID goes
        // with it as its key.
        prefs.getString("fcm_token", null)?.let {
            api.registerFcmToken(it, Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID))
        }
        // With a stored token, loadUser checks it with the server and clears it if refused;
        // without a token the top bar is reset to the guest state.
        if (api.token() != null) loadUser() else loggedOut()
        with(binding) {
            topHome.setOnClickListener { showDashboard() }
            topGallery.setOnClickListener { showGallery() }
            topProfile.setOnClickListener { showProfile() }
            backButton.setOnClickListener { back() }
            messagesPanel.setOnClickListener { showMessages() }
            swipeRefresh.setOnRefreshListener { reload() }
            loginButton.setOnClickListener {
                // On success the user is loaded and the profile screen is redrawn as logged in; a
                // failure lands in status through answer.
                api.login(username.text.toString(), password.text.toString(), answer { loadUser(); showProfile() })
            }
            // The callback ignores the outcome, so the UI goes logged out whether or not the
            // server answered ok.
            logoutButton.setOnClickListener { api.logout { _, _ -> runOnUiThread { loggedOut(); showProfile() } } }
        }
        // The first screen appears only once this check answers, on success or failure, so the
        // update row is already known when the dashboard draws.
        api.appUpdate { ok, body ->
            runOnUiThread {
                val own = packageManager.getPackageInfo(packageName, 0).longVersionCode
                // Strictly greater only: an equal version_code or a failed request leaves update
                // null, and no row is shown.
                if (ok) JSONObject(body).let { if (it.getLong("version_code") > own) update = it }
                showDashboard()
            }
        }
    }

    /** A server callback that shows its answer on the UI thread, or the error in status. */
    private fun answer(show: (String) -> Unit): (Boolean, String) -> Unit = { ok, body ->
        runOnUiThread {
            // Stopped on both outcomes, so a refresh that fails does not keep spinning.
            binding.swipeRefresh.isRefreshing = false
            // On failure the next line shows the body's error string, or the whole body when that
            // string can't be read.
            if (ok) show(body)
            else binding.status.text = runCatching { JSONObject(body).getString("error") }.getOrDefault(body)
        }
    }

    /**
     * Must run before a screen fills itself, because it clears status and rows and hides the
     * optional views; callers show their views and set status only after calling it.
     */
    private fun screen(panel: LinearLayout, title: String, reload: () -> Unit) = with(binding) {
        this@MainActivity.reload = reload
        for (p in listOf(homePanel, loginPanel, detailPanel)) p.visibility = if (p == panel) View.VISIBLE else View.GONE
        for (v in listOf(welcome, messagesPanel, floatingLegend, detailTitle, detailMeta, detailState,
            detailInstructions, detailResultsButton)) v.visibility = View.GONE
        // The home panel's rows go into eventList; the other panels take rows directly after their
        // fixed children.
        rows = if (panel == homePanel) eventList else panel
        pageTitle.text = title
        status.text = ""
        clearRows()
    }

    /**
     * Removes only views added at run time: detailPanel keeps its first six children and
     * loginPanel its first four. If fixed views are added to or removed from those panels in the
     * layout, these counts must change. drawEntries calls this alone to redraw while keeping the
     * title and back target.
     */
    private fun clearRows() = with(binding) {
        eventList.removeAllViews()
        detailPanel.removeViews(6, detailPanel.childCount - 6)
        loginPanel.removeViews(4, loginPanel.childCount - 4)
    }

    /**
     * Clickable rows are Buttons and the others plain TextViews, so callers can recolour either
     * result. The parent default is read at call time, so a row goes to whatever container the
     * latest screen chose.
     */
    private fun row(text: CharSequence, click: View.OnClickListener? = null, parent: LinearLayout = rows): TextView =
        (if (click == null) TextView(this) else Button(this)).apply {
            this.text = text
            isAllCaps = false
            setBackgroundResource(R.drawable.card_bg)
            setPadding(24, 16, 24, 16)
            click?.let(::setOnClickListener)
            parent.addView(this, LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply { setMargins(0, 6, 0, 6) })
        }

    /**
     * Each element is read with getJSONObject, so an element that isn't an object throws a
     * JSONException.
     */
    private fun objects(a: JSONArray) = List(a.length(), a::getJSONObject)
    private fun objects(body: String) = objects(JSONArray(body))
    private fun view(url: String) = startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    /**
     * Only the state open is green; any other state is orange, and so is a missing one, since
     * optString gives an empty string.
     */
    private fun stateColour(e: JSONObject) = getColor(if (e.optString("state") == "open") R.color.orb_green else R.color.orb_orange)

    private fun showDashboard() {
        screen(binding.homePanel, "Přehled", ::showDashboard)
        binding.welcome.visibility = View.VISIBLE
        binding.messagesPanel.visibility = View.VISIBLE
        // Asks for three messages and clears the preview in its own callback, since clearRows
        // doesn't touch messagesPreview.
        api.messages(3, answer {
            binding.messagesPreview.removeAllViews()
            messageRows(it, binding.messagesPreview)
        })
        api.events(answer { body ->
            update?.let { u -> row("Nová verze ${u.getString("version_name")}", { view(u.getString("url")) }) }
            val today = LocalDate.now().toString()
            // yyyy-mm-dd strings compare in date order, so an event dated today is kept and past
            // ones are dropped.
            eventRows(objects(body).filter { it.getString("event_date") >= today }.sortedWith(ShowDashboardSortedBy()), ::showDashboard)
            row("Všechny závody", { showEvents() })
            row("Výsledky", { showResultsOverview() })
        })
    }

    private fun eventRows(events: List<JSONObject>, from: () -> Unit) {
        binding.floatingLegend.visibility = View.VISIBLE
        // Fields are joined with two spaces; the tests split rows on them.
        for (e in events) row("${e.getString("event_date")}  ${e.getString("name")}  ${e.getString("place")}",
            { showDetail(e.getInt("id"), from) }).setTextColor(stateColour(e))
    }

    private fun showEvents() = showList("Všechny závody", ::showEvents) { it.sortedWith(ShowEventsSortedByDescending()) }

    private fun showResultsOverview() = showList("Výsledky", ::showResultsOverview) {
        it.filter { e -> e.optBoolean("has_results") }.sortedWith(ShowResultsOverviewSortedByDescending())
    }

    /**
     * Used by both the full list and the results list. self becomes the refresh action and,
     * through eventRows, the detail's back target, and pick filters and orders the fetched events.
     */
    private fun showList(title: String, self: () -> Unit, pick: (List<JSONObject>) -> List<JSONObject>) {
        screen(binding.homePanel, title, self)
        api.events(answer { eventRows(pick(objects(it)), self) })
    }

    private fun showMessages() {
        screen(binding.homePanel, "Zprávy", ::showMessages)
        api.messages(cb = answer { messageRows(it, rows) })
    }

    private fun messageRows(body: String, parent: LinearLayout) = objects(body).forEach {
        row("${it.getString("title")}  ${it.getString("created_at")}\n${it.getString("body")}", parent = parent)
    }

    /**
     * from defaults to listScreen, so a refresh or a return from a sub-screen, which call
     * showDetail(id) alone, keeps the list the detail was first opened from.
     */
    private fun showDetail(id: Int, from: () -> Unit = listScreen) {
        screen(binding.detailPanel, "Závod") { showDetail(id) }
        listScreen = from
        back = from
        api.event(id, answer { body ->
            val e = JSONObject(body)
            with(binding) {
                for (v in listOf(detailTitle, detailMeta, detailState, detailInstructions)) v.visibility = View.VISIBLE
                detailTitle.text = e.getString("name")
                detailMeta.text = "${e.getString("event_date")}, ${e.getString("place")}"
                detailState.text = if (e.optString("state") == "open") "Přihlášky otevřeny" else "Přihlášky uzavřeny"
                detailState.setTextColor(stateColour(e))
                detailInstructions.text = e.optString("instructions")
                val url = e.optString("results_url")
                // optString gives an empty string when results_url is missing, so the button stays
                // as hidden as screen left it; the listener is set either way.
                if (url.isNotEmpty()) detailResultsButton.visibility = View.VISIBLE
                detailResultsButton.setOnClickListener { view(url) }
            }
            row("Přihlášky", { showEntries(e) })
            row("Startovka", { showStartlist(e) })
            // Login is checked when the answer arrives, not when the detail was opened.
            if (api.token() != null) row("Import výsledků", { pickResults(e) })
        })
    }

    /** A screen about one event, below its title; back returns to its detail. */
    private fun eventScreen(title: String, event: JSONObject, self: () -> Unit) {
        // The back target set here goes through showDetail(id), whose default from keeps the
        // original list, so back leads from a sub-screen to the detail and then to that list.
        screen(binding.detailPanel, title, self)
        back = { showDetail(event.getInt("id")) }
        binding.detailTitle.text = event.getString("name")
        binding.detailTitle.visibility = View.VISIBLE
    }

    private fun showEntries(event: JSONObject) {
        eventScreen("Přihlášky", event) { showEntries(event) }
        // The answer holds the event's category names and its entries, and drawEntries builds the
        // screen from them locally.
        api.entries(event.getInt("id"), answer { body ->
            val j = JSONObject(body)
            val categories = j.getJSONArray("categories")
            drawEntries(event, List(categories.length(), categories::getString), j.getJSONArray("entries"))
        })
    }

    /**
     * entries is a live JSONArray that addEntry and removeEntry change before calling back here,
     * so a sign-up or sign-off redraws without a new fetch.
     */
    private fun drawEntries(event: JSONObject, categories: List<*>, entries: JSONArray) {
        clearRows()
        val loggedIn = api.token() != null
        for (entry in objects(entries)) {
            row("${entry.getString("name")} – ${entry.getString("category")} (${entry.getString("club")})")
            if (loggedIn && entry.optBoolean("mine")) row("Odhlásit", RemoveEntryClickListener(this, event, entry, categories, entries))
        }
        // The cast holds because showEntries read the categories with getString.
        if (loggedIn) for (c in categories) row("Přihlásit: $c", AddEntryClickListener(this, event, c as String, categories, entries))
    }

    /**
     * The server answers with the new entry, which is appended before the redraw.
     */
    fun addEntry(event: JSONObject, category: String, categories: List<*>, entries: JSONArray, view: View) =
        api.entryAction(event.getInt("id"), JSONObject().put("action", "add").put("category", category), answer {
            entries.put(JSONObject(it))
            drawEntries(event, categories, entries)
        })

    fun removeEntry(event: JSONObject, entry: JSONObject, categories: List<*>, entries: JSONArray, view: View) =
        api.entryAction(event.getInt("id"), JSONObject().put("action", "delete").put("entry_id", entry.getInt("id")), answer {
            // Finds the entry by identity: it is the same JSONObject that drawEntries read from
            // this array, and JSONObject doesn't override equals.
            entries.remove(objects(entries).indexOf(entry))
            drawEntries(event, categories, entries)
        })

    private fun showStartlist(event: JSONObject) {
        eventScreen("Startovka", event) { showStartlist(event) }
        api.startlist(event.getInt("id"), answer { body ->
            for (runner in objects(body)) {
                val (category, name, start) = listOf("category", "name", "start").map(runner::getString)
                // Every row is clickable for a logged-in user; the server decides whether the
                // removal is allowed, and a refusal shows in status.
                row("$start  $name  $category",
                    if (api.token() == null) null else RemoveRunnerClickListener(this, category, name, start, event, runner))
            }
        })
    }

    fun removeRunner(category: String, name: String, start: String, event: JSONObject, runner: JSONObject, view: View) =
        api.startlistAction(event.getInt("id"), JSONObject().put("action", "delete").put("id", runner.getInt("id")), answer {
            // The list is fetched again rather than edited, so start times show as the server now
            // gives them. Status is set afterwards because showStartlist's screen clears it.
            showStartlist(event)
            binding.status.text = "Odebrán: $name ($category, $start)"
        })

    private fun showProfile() {
        val loggedIn = api.token() != null
        screen(binding.loginPanel, if (loggedIn) "Profil" else "Přihlášení", ::showProfile)
        with(binding) {
            for (v in listOf(username, password, loginButton)) v.visibility = if (loggedIn) View.GONE else View.VISIBLE
            logoutButton.visibility = if (loggedIn) View.VISIBLE else View.GONE
            // Nothing on this screen goes through answer, so the spinner is stopped here or it
            // would never stop.
            swipeRefresh.isRefreshing = false
        }
        if (loggedIn) {
            row("Vyfotit profilovou fotku", { takePhoto() }).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_camera, 0, 0, 0)
            row("Export ORION", { showExport() })
        }
    }

    private fun loadUser() {
        // On failure both branches run: the token is cleared and the UI logged out, and answer
        // still shows the error and stops the spinner.
        api.me { ok, body ->
            if (!ok) api.clearToken().also { runOnUiThread(::loggedOut) }
            answer {
                val name = JSONObject(it).getString("name")
                binding.topUser.text = name
                binding.welcome.text = "Vítejte, $name"
            }(ok, body)
        }
        // Runs alongside me, whatever its result.
        loadPhoto()
    }

    /**
     * decodeByteArray gives null for bytes it can't decode, and setting that clears the image.
     */
    private fun loadPhoto() = api.profilePhoto { ok, bytes ->
        runOnUiThread { if (ok) binding.topProfilePhoto.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.size)) }
    }

    /**
     * Resets only the views; clearing the token is left to the caller.
     */
    private fun loggedOut() = with(binding) {
        topUser.text = ""
        topProfilePhoto.setImageResource(android.R.drawable.ic_menu_myplaces)
        welcome.text = "Vítejte v ORB"
    }

    private fun takePhoto() {
        photo.parentFile!!.mkdirs()
        // The authority must match this app's FileProvider, and the file must lie in one of its
        // configured folders.
        val uri = FileProvider.getUriForFile(this, "cz.valrilio.app.fileprovider", photo)
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), TAKE_PHOTO)
    }

    private fun pickResults(event: JSONObject) {
        // Stored because the picker's result arrives later with no reference to the event.
        importEvent = event
        startActivityForResult(Intent(Intent.ACTION_OPEN_DOCUMENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*")
            .putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("text/xml", "application/xml")), IMPORT_RESULTS)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled results do nothing, and importEvent stays set.
        if (resultCode != RESULT_OK) return
        // The whole file the camera wrote is uploaded; on success the photo is fetched again from
        // the server.
        if (requestCode == TAKE_PHOTO) return api.uploadProfilePhoto(photo.readBytes(), answer { loadPhoto() })
        // Any other request code is taken as a results import and needs the event chosen in
        // pickResults.
        val event = importEvent ?: return
        val uri = data?.data ?: return
        // Falls back to results.xml when the query returns no cursor or no row.
        val name = contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: "results.xml"
        val bytes = contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        // On success the detail is reopened, which shows the results button once the server has
        // results; status is set after that because screen clears it.
        api.importResults(event.getInt("id"), "import", bytes, name, answer {
            showDetail(event.getInt("id"))
            binding.status.text = "Importováno ${JSONObject(it).getInt("results")} výsledků"
        })
    }

    private fun showExport() {
        screen(binding.homePanel, "Export ORION", ::showExport)
        val year = LocalDate.now().year
        api.orionClubs(year, answer { body ->
            val clubs = JSONArray(body)
            // Checkboxes go straight into rows, without the row styling, ahead of the Exportovat
            // button.
            val boxes = List(clubs.length()) { CheckBox(this).apply { text = clubs.getString(it); rows.addView(this) } }
            row("Exportovat", {
                // Sends the text of every checked box, and offers the answer's csv string to other
                // apps through a chooser.
                api.orionExport(year, boxes.filter { it.isChecked }.map { it.text.toString() }, answer { csv ->
                    startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/csv")
                        .putExtra(Intent.EXTRA_TEXT, JSONObject(csv).getString("csv")), "Export ORION"))
                })
            })
        })
    }

    private fun showGallery() {
        screen(binding.homePanel, "Galerie", ::showGallery)
        api.galleryPage(answer { html ->
            rows.addView(WebView(this).apply {
                // A fixed base URL so relative links and resources in the page resolve against the
                // server.
                loadDataWithBaseURL("https://orb-server.example/gallery.php", html, "text/html", "utf-8", null)
            })
        })
    }

    companion object {
        private const val TAKE_PHOTO = 1
        private const val IMPORT_RESULTS = 2
    }
}
