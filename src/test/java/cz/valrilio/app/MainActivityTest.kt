/*
 * Drives MainActivity end to end under Robolectric. Each test starts the app through AppTest's
 * start, logged in or not, against a server dispatcher whose in-memory data the test may change.
 * It then taps views by their text and polls with until until the asynchronous answers reach the
 * screen. The helpers below read event rows and list texts back from the view tree.
 */
package cz.valrilio.app

import android.app.Activity.RESULT_OK
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.LocalDate

class MainActivityTest : AppTest() {
    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * Takes each child's text up to the first double space, for example a message row's title, and
     * expects every child to be a TextView.
     */
    private fun MainActivity.lines(id: Int) = findViewById<ViewGroup>(id).let { g ->
        (0 until g.childCount).map { (g.getChildAt(it) as TextView).text.toString().substringBefore("  ") } }
    /**
     * Keeps only rows that begin with a yyyy-mm-dd date and two spaces, which are the event rows,
     * and returns their second field: a row reading date, Vánoční sprint, Kroměříž gives Vánoční
     * sprint.
     */
    private fun eventNames(a: MainActivity) = texts(a).filter { Regex("^\\d{4}-\\d\\d-\\d\\d  ").containsMatchIn(it) }
        .map { it.split("  ")[1] }
    private fun open(a: MainActivity, event: String) {
        until { event in eventNames(a) }
        // Matches the name with a double space on each side, so only the name field of a row is
        // found.
        tap(a, texts(a).first { "  $event  " in it })
    }
    private fun click(a: MainActivity, id: Int) = a.findViewById<View>(id).performClick()
    /**
     * tap needs the exact text, so the last step hits the view labelled Přihlásit and not the
     * Přihlásit: category rows.
     */
    private fun login(a: MainActivity, username: String, password: String) {
        click(a, R.id.topProfile)
        a.findViewById<EditText>(R.id.username).setText(username)
        a.findViewById<EditText>(R.id.password).setText(password)
        tap(a, "Přihlásit")
    }

    /**
     * start has already waited for the messages and the Výsledky row. Only events dated today or
     * later should be listed, the preview holds three messages, no update row appears with the
     * seeded version, and one visit is recorded.
     */
    @Test fun dashboardShowsUpcomingEventsByDateAndTheNewestMessages() {
        val a = start()
        assertEquals(listOf("Vánoční sprint", "Krátká trať", "Klubové soustředění", "Jarní pohár"), eventNames(a))
        assertEquals(listOf("Výsledky nočního OB", "Přihlášky na Vánoční sprint", "Trénink ve čtvrtek"), a.lines(R.id.messagesPreview))
        assertFalse(texts(a).any { it.startsWith("Nová verze") })
        assertEquals(1, club.visits.size)
    }

    /**
     * The event is deleted on the server after the list is drawn, so its detail request fails and
     * the server's error text shows.
     */
    @Test fun eventRowOpensItsDetailAndAMissingEventShowsTheError() {
        val a = start()
        open(a, "Vánoční sprint")
        until { a.text(R.id.detailTitle) == "Vánoční sprint" }
        assertEquals("${LocalDate.now().plusDays(2)}, Kroměříž", a.text(R.id.detailMeta))
        assertEquals("Přihlášky otevřeny", a.text(R.id.detailState))
        assertEquals(a.getColor(R.color.orb_green), a.findViewById<TextView>(R.id.detailState).currentTextColor)
        assertEquals("Start v zámecké zahradě.", a.text(R.id.detailInstructions))
        assertFalse(a.findViewById<View>(R.id.detailResultsButton).isShown)
        tap(a, "Zpět")
        until { "Krátká trať" in eventNames(a) }
        club.events.removeIf { it["name"] == "Krátká trať" }
        open(a, "Krátká trať")
        until { "Závod nenalezen" in texts(a) }
    }

    /**
     * Signing up for D14 shows jana's entry with a sign-off button, signing off removes it, and
     * Zpět returns to the filled detail.
     */
    @Test fun signUpAndSignOffThroughTheEntryButtons() {
        val a = start("jana")
        open(a, "Vánoční sprint")
        tap(a, "Přihlášky")
        tap(a, "Přihlásit: D14")
        until { "Jana Nováková – D14 (ORB Brno)" in texts(a) }
        tap(a, "Odhlásit")
        until { "Jana Nováková – D14 (ORB Brno)" !in texts(a) }
        tap(a, "Zpět")
        until { a.text(R.id.detailState).isNotEmpty() && "Startovka" in texts(a) }
    }

    /**
     * The first tap is another member's runner and the server refuses it. After jana's own runner
     * is removed, the list is fetched again and Karel Dvořák moves from 10:02 to 10:00, since the
     * server gives start times by position, two minutes apart.
     */
    @Test fun tappingAStartListRowRemovesThatRunnerAndOthersRowsAreRefused() {
        val a = start("jana")
        open(a, "Krátká trať")
        tap(a, "Startovka")
        tap(a, "10:02  Karel Dvořák  H21")
        until { "Cizí přihlášku nelze odhlásit" in texts(a) }
        tap(a, "10:00  Jana Nováková  D21")
        until { "Odebrán: Jana Nováková (D21, 10:00)" in texts(a) && "10:00  Karel Dvořák  H21" in texts(a) }
    }

    /**
     * All seven events are listed, then only the two with results. The results button opens the
     * server's results link, a closed event's state is orange, and Zpět returns to the results
     * list.
     */
    @Test fun listsOfAllEventsAndOfResults() {
        val a = start()
        tap(a, "Všechny závody")
        until { eventNames(a).size == 7 }
        assertEquals(listOf("Jarní pohár", "Klubové soustředění", "Krátká trať", "Vánoční sprint", "Oblastní žebříček",
            "Noční orientační běh", "Zimní sprint"), eventNames(a))
        assertTrue(a.findViewById<View>(R.id.floatingLegend).isShown)
        click(a, R.id.topHome)
        tap(a, "Výsledky")
        until { eventNames(a) == listOf("Noční orientační běh", "Zimní sprint") }
        open(a, "Noční orientační běh")
        tap(a, "Výsledky")
        assertTrue(shadowOf(a).nextStartedActivity.dataString!!.endsWith("/results.php?id=2"))
        assertEquals(a.getColor(R.color.orb_orange), a.findViewById<TextView>(R.id.detailState).currentTextColor)
        tap(a, "Zpět")
        until { a.text(R.id.pageTitle) == "Výsledky" && eventNames(a).size == 2 }
    }

    /**
     * With no limit sent, all four messages show, newest first.
     */
    @Test fun messagesPanelShowsAllMessagesNewestFirst() {
        val a = start()
        click(a, R.id.messagesPanel)
        until { a.text(R.id.pageTitle) == "Zprávy" && a.lines(R.id.eventList).size == 4 }
        assertEquals(listOf("Výsledky nočního OB", "Přihlášky na Vánoční sprint", "Trénink ve čtvrtek", "Nové dresy"),
            a.lines(R.id.eventList))
    }

    @Test fun pullToRefreshShowsNewDataAndStopsAlsoOnFailure() {
        val a = start()
        tap(a, "Všechny závody")
        until { eventNames(a).size == 7 }
        // A copy of the first event with a far-off date, which the test expects at the top after a
        // refresh.
        club.events += JSONObject(club.events[0].toString()).put("id", 8).put("name", "Mistrovství").put("event_date", "2099-01-01")
        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        // Robolectric draws no frames, so the pull's closing animation, which calls the listener, never ends
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        // Sets the spinner and calls the listener as a pull would, so only answer can stop the
        // spinner.
        fun pull() = swipe.run { isRefreshing = true; (listener.get(this) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        pull()
        until { eventNames(a).firstOrNull() == "Mistrovství" && !swipe.isRefreshing }
        // Shuts the server down so the next refresh fails; the spinner must still stop and status
        // must show an error.
        stop()
        pull()
        until { a.text(R.id.status).isNotEmpty() && !swipe.isRefreshing }
    }

    @Test fun loginFillsTheTopBarAndLogoutClearsIt() {
        val a = start()
        login(a, "jana", "les123")
        until { a.text(R.id.topUser) == "Jana Nováková" && "Odhlásit" in texts(a) }
        assertEquals("Vítejte, Jana Nováková", a.text(R.id.welcome))
        tap(a, "Odhlásit")
        until { a.text(R.id.topUser).isEmpty() && a.findViewById<View>(R.id.username).isShown }
        assertEquals("Vítejte v ORB", a.text(R.id.welcome))
    }

    /**
     * The server doesn't know the expired token, so me fails and the app clears it. A wrong
     * password then shows the server's error, and the welcome stays the guest one.
     */
    @Test fun expiredTokenAndWrongPasswordLeaveTheAppLoggedOut() {
        prefs.edit().putString("token", "expired").commit()
        val a = start()
        until { prefs.getString("token", null) == null }
        login(a, "jana", "spatne")
        until { "Špatné jméno nebo heslo" in texts(a) }
        assertEquals("Vítejte v ORB", a.text(R.id.welcome))
    }

    /**
     * The test acts as the camera: it writes an 8×8 JPEG where the capture uri points and returns
     * RESULT_OK. After the upload and the new fetch, the top bar must hold an 8-pixel-wide bitmap.
     */
    @Test fun photoFromTheCameraIsUploadedAndShown() {
        val a = start("jana")
        click(a, R.id.topProfile)
        tap(a, "Vyfotit profilovou fotku")
        val capture = shadowOf(a).nextStartedActivityForResult.intent.also { assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, it.action) }
        val jpeg = ByteArrayOutputStream().also {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        // the camera writes the file that the uri names (file_paths: files/photos)
        File(a.filesDir, capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!.path!!).writeBytes(jpeg)
        shadowOf(a).receiveResult(capture, RESULT_OK, null)
        until { (a.findViewById<ImageView>(R.id.topProfilePhoto).drawable as? BitmapDrawable)?.bitmap?.width == 8 }
    }

    @Test fun orionExportSharesTheEntriesOfTheCheckedClubs() {
        val a = start("jana")
        click(a, R.id.topProfile)
        tap(a, "Export ORION")
        until { views(a.window.decorView).any { it is CheckBox } }
        // Ticks the first two club checkboxes and keeps their labels to compare with.
        val checked = views(a.window.decorView).filterIsInstance<CheckBox>().take(2).onEach { it.isChecked = true }.map { it.text }
        tap(a, "Exportovat")
        until { shadowOf(a).peekNextStartedActivity() != null }
        val send = shadowOf(a).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals("text/csv", send.type)
        // Each CSV line holds name, club, category, event name and event date, so field 1 is the
        // club and field 4 the date.
        val lines = send.getStringExtra(Intent.EXTRA_TEXT)!!.lines().map { it.split(";") }
        assertEquals(checked.toSet(), lines.map { it[1] }.toSet())
        assertTrue(lines.all { it[4].startsWith("${LocalDate.now().year}-") })
    }

    /**
     * The XML has two PersonResult elements, one self-closing and one with a child, so the import
     * counts two. Marking the event as having results makes its button show after the detail
     * reloads.
     */
    @Test fun importedResultsMakeTheEventShowItsResultsButton() {
        val a = start("jana")
        tap(a, "Všechny závody")
        open(a, "Oblastní žebříček")
        tap(a, "Import výsledků")
        val pick = shadowOf(a).nextStartedActivityForResult.intent.also { assertEquals(Intent.ACTION_OPEN_DOCUMENT, it.action) }
        val document = Uri.parse("content://documents/vysledky.xml")
        shadowOf(a.contentResolver).registerInputStream(document,
            "<ResultList><ClassResult><PersonResult/><PersonResult><Person/></PersonResult></ClassResult></ResultList>".byteInputStream())
        shadowOf(a).receiveResult(pick, RESULT_OK, Intent().setData(document))
        until { "Importováno 2 výsledků" in texts(a) && a.findViewById<View>(R.id.detailResultsButton).isShown }
    }

    @Test fun newerVersionShowsAnUpdateRow() {
        // The update row appears only when this exceeds the app's own version code.
        club.update.put("version_code", 2).put("version_name", "1.1")
        val a = start()
        tap(a, "Nová verze 1.1")
        assertEquals(club.update.getString("url"), shadowOf(a).nextStartedActivity.dataString)
    }

    @Test fun pushMessagesWithABodyPostNotificationsThatOpenTheApp() {
        val service = Robolectric.setupService(OrbFirebaseMessagingService::class.java)
        // The third message has a title but no body, so only the first two should post
        // notifications.
        for (message in listOf(RemoteMessage(emptyMap(), RemoteMessage.Notification("Trénink", "Sraz v 17:00")),
            RemoteMessage(mapOf("title" to "Výsledky", "body" to "Jsou online")), RemoteMessage(mapOf("title" to "Bez textu")))) {
            service.onMessageReceived(message)
            Thread.sleep(2) // the service numbers notifications by the millisecond
        }
        val posted = shadowOf(service.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(setOf("Trénink" to "Sraz v 17:00", "Výsledky" to "Jsou online"),
            posted.map { it.extras.getString(Notification.EXTRA_TITLE) to it.extras.getString(Notification.EXTRA_TEXT) }.toSet())
        // Tapping the first notification must start MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(posted[0].contentIntent).savedIntent.component!!.className)
    }

    /**
     * The token given to the service before start must be registered at start under the ANDROID_ID
     * set here.
     */
    @Test fun tokenFromThePushServiceIsRegisteredAtTheNextStart() {
        Robolectric.setupService(OrbFirebaseMessagingService::class.java).onNewToken("fcm-1")
        Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        start()
        until { club.fcm["device-1"] == "fcm-1" }
    }
}
