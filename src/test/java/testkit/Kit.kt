/*
 * Helpers that start the test server and pump the paused main looper. waitFor polls every 10 ms,
 * running pending main-thread work each time; settle simply waits a fixed span.
 */
package testkit

import android.os.Looper
import gameserver.GameServer
import org.robolectric.Shadows.shadowOf

/** Shared test helpers: the game server stand-in and the paused main looper. */
object Kit {
    /** Starts the server (idempotent). Call it from @BeforeClass so the SDK's own start reaches it. */
    fun server() = GameServer.start()

    /** Runs the main looper until [done] holds; HTTP results arrive there from other threads. */
    fun waitFor(timeoutMs: Long = 5000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Runs the tasks posted so far, so callbacks from HTTP threads run here on the test
            // thread.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // The deadline is checked after done(), so a condition that holds at the deadline
            // still passes. A timeout throws IllegalStateException with the message "timed out".
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    /** Runs the main looper for [ms], letting pending requests finish. */
    fun settle(ms: Long = 300) {
        val end = System.currentTimeMillis() + ms
        // The extra second keeps waitFor's own deadline from firing before end is reached.
        waitFor(ms + 1000) { System.currentTimeMillis() >= end }
    }
}
