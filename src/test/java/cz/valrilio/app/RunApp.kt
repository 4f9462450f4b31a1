package cz.valrilio.app

import org.junit.Test

/** The start command (README): the app against the stand-in, printing the dashboard's texts. */
class RunApp : AppTest() {
    /**
     * Prints every non-empty on-screen text, one per line, top to bottom.
     */
    @Test fun run() = println(texts(start()).joinToString("\n"))
}
