/*
 * Runs the host flow under Robolectric: the game server starts once for the class, a bare activity
 * is registered with ActivityManager, and the agent is created, initialized and asked to log in.
 * The test then prints the recorded events and any activity that was started.
 */
package example

import android.app.Activity
import android.os.Looper
import com.nirvana.android.ActivityManager
import com.nirvana.channel.ChannelAgent
import com.rensarix.game.MainAgent
import gameserver.GameServer
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The host's part, run by Robolectric: the game's activity, then MainAgent as the channel framework drives it. */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    companion object {
        @BeforeClass @JvmStatic fun server() = GameServer.start()
    }

    @Test
    fun run() {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        ActivityManager.setActivity(game)
        val agent = MainAgent()
        agent.onCreate(null)
        agent.initialize()
        agent.login("")
        // Robolectric keeps tasks posted to the main looper pending until the looper is idled, so
        // this runs them before the results are read.
        shadowOf(Looper.getMainLooper()).idle()
        println("events: " + ChannelAgent.EVENTS)
        val screen = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        println("screen opened: " + screen?.component?.className)
    }
}
