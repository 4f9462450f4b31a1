/*
 * Wraps an HTTP JSON API in asynchronous calls that each build an OkHttp request, enqueue it on
 * one shared client and report the result through a callback with a success flag and the response
 * text or bytes. Most JSON endpoints go through the private request helper, which adds an Accept
 * header, an optional bearer token and an optional JSON POST body, while the photo, gallery and
 * results-import calls build their requests directly. The SharedPreferences store is the shared
 * state: it holds the base URL and the bearer token, which login writes, logout and clearToken
 * remove, and authorized calls read on each request. Callbacks run on OkHttp's dispatcher threads,
 * not on the caller's thread.
 */
package cz.valrilio.app

import android.content.SharedPreferences
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.util.UUID

/** Tenký klient nad JSON API serveru. */
class ApiClient(private val prefs: SharedPreferences) {
    /**
     * One client instance serves every call, so all requests share its connection pool and
     * dispatcher.
     */
    private val client = OkHttpClient()

    /**
     * Paths are appended straight to this value, so the setter stores it with exactly one trailing
     * slash: a value ending in "api//" is saved ending in "api/". The getter falls back to a
     * built-in default when nothing is stored.
     */
    var baseUrl: String
        get() = prefs.getString("base_url", "https://orb-server.example/api/")!!
        set(v) { prefs.edit().putString("base_url", v.trimEnd('/') + "/").apply() }

    /**
     * Null means no login has stored a token yet, or it was cleared.
     */
    fun token(): String? = prefs.getString("token", null)
    fun clearToken() { prefs.edit().remove("token").apply() }

    /**
     * Only the method string "POST" attaches a body, and any other value is sent as a GET. A POST
     * with a null json sends "{}".
     */
    private fun request(path: String, method: String = "GET", json: JSONObject? = null, auth: Boolean = true,
                        cb: (ok: Boolean, body: String) -> Unit) {
        val b = Request.Builder().url(baseUrl + path).header("Accept", "application/json")
        // The header is added only when auth is requested and a token exists, so a missing token
        // sends the request unauthenticated rather than failing locally.
        if (auth && token() != null) b.header("Authorization", "Bearer ${token()}")
        if (method == "POST") {
            val body = (json ?: JSONObject()).toString()
            b.post(body.toRequestBody("application/json; charset=utf-8".toMediaType()))
        }
        client.newCall(b.build()).enqueue(object : Callback {
            // Network failures report false with the exception message, or a fixed fallback text
            // when the message is null.
            override fun onFailure(call: Call, e: IOException) = cb(false, e.message ?: "Chyba spojení")
            override fun onResponse(call: Call, response: Response) {
                // use closes the response after reading. A non-2xx status still passes its body
                // with ok=false, and a missing body becomes an empty string.
                response.use { cb(it.isSuccessful, it.body?.string().orEmpty()) }
            }
        })
    }

    /**
     * Sent without a token. On success the reply's token field is saved before the callback runs.
     * If the reply is not JSON or has no token, nothing is stored and the caller gets false with a
     * fixed message.
     */
    fun login(user: String, pass: String, cb: (ok: Boolean, body: String) -> Unit) =
        request("login.php", "POST", JSONObject().put("username", user).put("password", pass), auth = false) { ok, body ->
            if (ok) {
                try {
                    val j = JSONObject(body)
                    prefs.edit().putString("token", j.getString("token")).apply()
                    cb(true, body)
                } catch (e: Exception) { cb(false, "Neplatná odpověď serveru") }
            } else cb(false, body)
        }

    /**
     * Authenticated GET, so its result depends on the currently stored token.
     */
    fun me(cb: (ok: Boolean, body: String) -> Unit) = request("me.php", cb = cb)

    /** Info o aktuální verzi aplikace (app_update.php, bez tokenu). */
    fun appUpdate(cb: (ok: Boolean, body: String) -> Unit) =
        request("app_update.php", auth = false, cb = cb)

    // Veřejná data, dotazy bez tokenu.
    fun events(cb: (ok: Boolean, body: String) -> Unit) =
        request("events.php", auth = false, cb = cb)

    /**
     * The id goes into the query string, so the server sees for example event.php?id=42.
     */
    fun event(id: Int, cb: (ok: Boolean, body: String) -> Unit) =
        request("event.php?id=$id", auth = false, cb = cb)

    /**
     * With the default limit the path is messages.php?limit=20.
     */
    fun messages(limit: Int = 20, cb: (ok: Boolean, body: String) -> Unit) =
        request("messages.php?limit=$limit", auth = false, cb = cb)

    /** Registrace FCM tokenu, bez tokenu auth. */
    fun registerFcmToken(token: String, installation: String, cb: (ok: Boolean, body: String) -> Unit = { _, _ -> }) =
        request("fcm_register.php", "POST", JSONObject().put("token", token).put("installation", installation)
            .put("platform", "android"), auth = false, cb = cb)

    /** Započítá návštěvu appky (app_visit.php) s novým náhodným ID relace. */
    fun registerOrbVisit(cb: (ok: Boolean, body: String) -> Unit = { _, _ -> }) =
        request("app_visit.php", "POST", JSONObject().put("session", UUID.randomUUID().toString()),
            auth = false, cb = cb)

    /** Načte HTML stránku galerie. */
    fun galleryPage(cb: (ok: Boolean, body: String) -> Unit) {
        // Uses a fixed absolute URL instead of baseUrl, so changing baseUrl does not move this
        // call. It asks for HTML, not JSON.
        val req = Request.Builder()
            .url("https://orb-server.example/gallery.php")
            .header("Accept", "text/html")
            .build()
        client.newCall(req).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = cb(false, e.message ?: "Chyba spojení")
            override fun onResponse(call: Call, response: Response) {
                response.use { cb(it.isSuccessful, it.body?.string().orEmpty()) }
            }
        })
    }

    /** Stáhne profilovou fotku (profile_photo.php). */
    fun profilePhoto(cb: (ok: Boolean, bytes: ByteArray) -> Unit) {
        // Network failure and a missing body both give an empty array, and only the ok flag tells
        // them apart.
        val b = Request.Builder().url(baseUrl + "profile_photo.php").header("Accept", "image/*")
        token()?.let { b.header("Authorization", "Bearer $it") }
        client.newCall(b.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = cb(false, ByteArray(0))
            override fun onResponse(call: Call, response: Response) {
                response.use { cb(it.isSuccessful, it.body?.bytes() ?: ByteArray(0)) }
            }
        })
    }

    /** Nahraje profilovou fotku jako JPEG (profile_photo.php POST). Vrací JSON. */
    fun uploadProfilePhoto(bytes: ByteArray, cb: (ok: Boolean, body: String) -> Unit) {
        // The JPEG bytes are the whole request body rather than a multipart part.
        val body = bytes.toRequestBody("image/jpeg".toMediaType())
        val b = Request.Builder().url(baseUrl + "profile_photo.php")
            .header("Accept", "application/json").post(body)
        token()?.let { b.header("Authorization", "Bearer $it") }
        client.newCall(b.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = cb(false, e.message ?: "Chyba spojení")
            override fun onResponse(call: Call, response: Response) {
                response.use { cb(it.isSuccessful, it.body?.string().orEmpty()) }
            }
        })
    }

    // Export (orion_export.php).

    fun orionClubs(year: Int, cb: (ok: Boolean, body: String) -> Unit) =
        request("orion_export.php?action=clubs&year=$year", cb = cb)

    fun orionExport(year: Int, clubs: List<String>, cb: (ok: Boolean, body: String) -> Unit) {
        // Club names are copied in list order, and an empty list is sent as an empty JSON array.
        val a = JSONArray(); for (c in clubs) a.put(c)
        request("orion_export.php", "POST", JSONObject().put("year", year).put("clubs", a), auth = true, cb = cb)
    }

    /** Odešle XML soubor s výsledky jako multipart formulář (results_import.php). */
    fun importResults(eventId: Int, action: String, bytes: ByteArray, filename: String, cb: (ok: Boolean, body: String) -> Unit) {
        // The form carries three parts: event_id, action and the file, which keeps the caller's
        // filename and is typed as XML.
        val fileBody = bytes.toRequestBody("application/xml".toMediaType())
        val body = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("event_id", eventId.toString())
            .addFormDataPart("action", action)
            .addFormDataPart("file", filename, fileBody)
            .build()
        val b = Request.Builder().url(baseUrl + "results_import.php")
            .header("Accept", "application/json").post(body)
        token()?.let { b.header("Authorization", "Bearer $it") }
        client.newCall(b.build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = cb(false, e.message ?: "Chyba spojení")
            override fun onResponse(call: Call, response: Response) {
                response.use { cb(it.isSuccessful, it.body?.string().orEmpty()) }
            }
        })
    }

    /**
     * The token is cleared inside the callback whether or not the server call succeeded, so the
     * local state ends logged out even after a network failure.
     */
    fun logout(cb: (ok: Boolean, body: String) -> Unit) =
        request("logout.php", "POST", JSONObject(), auth = true) { ok, b -> clearToken(); cb(ok, b) }

    // Přihlášky (entries.php: GET seznam, POST akce).
    fun entries(id: Int, cb: (ok: Boolean, body: String) -> Unit) =
        request("entries.php?id=$id", cb = cb)

    /**
     * The caller's JSON is posted to the same path the entries listing reads from, with the id in
     * the query. The callback parameter is named body2 so it does not clash with the body
     * parameter.
     */
    fun entryAction(id: Int, body: JSONObject, cb: (ok: Boolean, body2: String) -> Unit) =
        request("entries.php?id=$id", "POST", body, auth = true, cb = cb)

    // Startovka (startlist.php: GET seznam, POST akce).
    fun startlist(id: Int, cb: (ok: Boolean, body: String) -> Unit) =
        request("startlist.php?id=$id", cb = cb)

    /**
     * Same pattern as entryAction, applied to startlist.php.
     */
    fun startlistAction(id: Int, body: JSONObject, cb: (ok: Boolean, body2: String) -> Unit) =
        request("startlist.php?id=$id", "POST", body, auth = true, cb = cb)
}
