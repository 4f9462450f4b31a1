// Stand-in for the club's JSON server, which cannot be had here: a MockWebServer Dispatcher that
// answers every ApiClient call as ../shared/design.md's "Server JSON" says, from in-memory state
// seeded by seed.json beside it (dates there are days from today).
package cz.valrilio.server

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.time.LocalDate
import java.util.UUID

class ClubServer(seed: JSONObject = JSONObject(File("stubs/server/seed.json").readText())) : Dispatcher() {
    private val today = LocalDate.now()
    val users = objects(seed.getJSONArray("users"))
    val events = objects(seed.getJSONArray("events")).onEach { it.put("event_date", date(it.remove("days"))) }
    val messages = objects(seed.getJSONArray("messages")).onEach { it.put("created_at", date(it.remove("days"))) }
    val entries = seed.getJSONArray("entries").let { rows ->
        val columns = seed.getJSONArray("entries_columns")
        MutableList(rows.length()) { i -> JSONObject().put("id", i + 1).also { e ->
            for (c in 0 until columns.length()) e.put(columns.getString(c), rows.getJSONArray(i).get(c)) } }
    }
    val update: JSONObject = seed.getJSONObject("update")
    val tokens = mutableMapOf<String, JSONObject>()
    val photos = mutableMapOf<Int, ByteArray>()
    val fcm = mutableMapOf<String, String>()
    val visits = mutableListOf<String>()

    private fun date(days: Any) = today.plusDays((days as Int).toLong()).toString()
    private fun year(e: JSONObject) = e.getString("event_date").take(4).toInt()
    private fun eventOf(entry: JSONObject) = events.first { it.getInt("id") == entry.getInt("event") }

    override fun dispatch(request: RecordedRequest): MockResponse = synchronized(this) {
        val url = request.requestUrl!!
        val path = url.encodedPath.removePrefix("/")
        val post = request.method == "POST"
        val body = request.body.readByteArray()
        val json = runCatching { JSONObject(String(body)) }.getOrDefault(JSONObject())
        val token = request.getHeader("Authorization")?.removePrefix("Bearer ")
        val user = tokens[token]
        if (user == null && (path in AUTH || post && path in AUTH_POST)) return error(401, "Nepřihlášen")
        val event = events.find { it.getInt("id").toString() == url.queryParameter("id") }
        val own = entries.filter { event != null && it.getInt("event") == event.getInt("id") }
        when (path) {
            "login.php" -> users.find { it["username"] == json.opt("username") && it["password"] == json.opt("password") }
                ?.let { u -> UUID.randomUUID().toString().let { tokens[it] = u; ok(JSONObject().put("token", it).put("name", u["name"])) } }
                ?: error(401, "Špatné jméno nebo heslo")
            "me.php" -> ok(JSONObject(user, arrayOf("id", "username", "name")))
            "logout.php" -> { tokens.remove(token); ok() }
            "events.php" -> ok(JSONArray(events.map { JSONObject(it, SUMMARY) }))
            "event.php" -> if (event == null) error(404, "Závod nenalezen") else ok(JSONObject(event, SUMMARY + "instructions").apply {
                if (event.getBoolean("has_results")) put("results_url", url.resolve("/results.php?id=${event["id"]}").toString()) })
            "messages.php" -> ok(JSONArray(messages.sortedByDescending { it.getString("created_at") }
                .take(url.queryParameter("limit")?.toInt() ?: 20)))
            "entries.php", "startlist.php" -> when {
                event == null -> error(404, "Závod nenalezen")
                !post && path == "entries.php" -> ok(JSONObject().put("categories", event["categories"]).put("entries",
                    JSONArray(own.map { JSONObject(it, arrayOf("id", "name", "category", "club")).put("mine", it["user"] == user?.get("id")) })))
                !post -> ok(JSONArray(own.sortedBy { it.getString("category") }.mapIndexed { i, e ->
                    JSONObject(e, arrayOf("id", "name", "category")).put("start", "%02d:%02d".format(10 + i * 2 / 60, i * 2 % 60)) }))
                json.optString("action") == "add" -> {
                    val category = json.optString("category")
                    if (category !in list(event.getJSONArray("categories"), JSONArray::getString)) error(400, "Neznámá kategorie")
                    else ok(JSONObject().put("id", (entries.maxOf { it.getInt("id") } + 1)).put("event", event["id"]).put("user", user!!["id"])
                        .put("name", user["name"]).put("category", category).put("club", user["club"]).also { entries += it }.put("mine", true))
                }
                json.optString("action") == "delete" -> {
                    val entry = own.find { it.getInt("id") == json.optInt(if (path == "entries.php") "entry_id" else "id") }
                    when {
                        entry == null -> error(404, "Přihláška nenalezena")
                        entry["user"] != user!!["id"] -> error(403, "Cizí přihlášku nelze odhlásit")
                        else -> { entries.remove(entry); ok() }
                    }
                }
                else -> error(400, "Neznámá akce")
            }
            "orion_export.php" -> {
                val year = if (post) json.getInt("year") else url.queryParameter("year")!!.toInt()
                val inYear = entries.filter { year(eventOf(it)) == year }
                if (!post) ok(JSONArray(inYear.map { it.getString("club") }.distinct().sorted()))
                else {
                    val clubs = list(json.getJSONArray("clubs"), JSONArray::getString)
                    ok(JSONObject().put("csv", inYear.filter { it.getString("club") in clubs }.joinToString("\n") { e ->
                        listOf(e["name"], e["club"], e["category"], eventOf(e)["name"], eventOf(e)["event_date"]).joinToString(";") }))
                }
            }
            "results_import.php" -> {
                val text = String(body)
                val id = Regex("name=\"event_id\"[\\s\\S]*?\r\n\r\n(\\d+)").find(text)?.groupValues?.get(1)
                val target = events.find { it.getInt("id").toString() == id }
                if (target == null) error(404, "Závod nenalezen") else {
                    target.put("has_results", true)
                    ok(JSONObject().put("ok", true).put("results", Regex("<PersonResult[\\s/>]").findAll(text).count()))
                }
            }
            "profile_photo.php" -> if (post) { photos[user!!.getInt("id")] = body; ok() }
                else photos[user!!.getInt("id")]?.let { MockResponse().setHeader("Content-Type", "image/jpeg").setBody(Buffer().write(it)) }
                    ?: error(404, "Fotka není")
            "app_update.php" -> ok(update)
            "app_visit.php" -> { visits += json.getString("session"); ok() }
            "fcm_register.php" -> { fcm[json.getString("installation")] = json.getString("token"); ok() }
            else -> error(404, "Neznámá adresa")
        }
    }

    private fun ok(value: Any = JSONObject().put("ok", true)) =
        MockResponse().setHeader("Content-Type", "application/json").setBody(value.toString())

    private fun error(code: Int, message: String) = ok(JSONObject().put("error", message)).setResponseCode(code)

    companion object {
        private val AUTH = setOf("me.php", "logout.php", "orion_export.php", "results_import.php", "profile_photo.php")
        private val AUTH_POST = setOf("entries.php", "startlist.php")
        private val SUMMARY = arrayOf("id", "name", "event_date", "place", "state", "has_results")

        fun objects(a: JSONArray) = list(a, JSONArray::getJSONObject).toMutableList()
        fun <T> list(a: JSONArray, read: JSONArray.(Int) -> T) = List(a.length()) { a.read(it) }
    }
}
