package cz.valrilio.app

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cz.valrilio.server.ClubServer
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.time.Duration

/** Starts MainActivity against the club server stand-in on 127.0.0.1, as the app runs here. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val club = ClubServer()
    /**
     * Port 0 lets the system pick a free port.
     */
    private val server = MockWebServer().apply { dispatcher = club; start(InetAddress.getByName("127.0.0.1"), 0) }
    val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("orb_secure", 0)!!

    /** Starts the app, logged in as [username] when one is given (its token stored as a login would). */
    fun start(username: String? = null): MainActivity {
        // Must run before buildActivity, whose onCreate starts the first server calls.
        ApiClient(prefs).baseUrl = server.url("/").toString()
        username?.let { u -> club.tokens["t-$u"] = club.users.first { it["username"] == u }; prefs.edit().putString("token", "t-$u").commit() }
        return Robolectric.buildActivity(MainActivity::class.java).setup().get().also { a ->
            until { a.findViewById<ViewGroup>(R.id.messagesPreview).childCount > 0 && "Výsledky" in texts(a) }
        }
    }

    fun until(done: () -> Boolean) {
        // Any wait longer than 10 seconds fails the test.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(5)
            // Server answers come back through runOnUiThread, so the main looper must be run for
            // them.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
    }

    /** The views on screen, top to bottom. */
    fun views(v: View): List<View> = if (!v.isShown) emptyList()
        else listOf(v) + (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } }.orEmpty()

    fun texts(a: MainActivity) = views(a.window.decorView).mapNotNull { (it as? TextView)?.text?.toString() }.filter { it.isNotEmpty() }

    /** Waits until a view showing exactly [text] is on screen, then taps it. */
    fun tap(a: MainActivity, text: String) {
        until { text in texts(a) }
        // With duplicate texts the topmost view is tapped.
        views(a.window.decorView).first { (it as? TextView)?.text?.toString() == text }.performClick()
    }

    @After fun stop() = server.shutdown()
}
