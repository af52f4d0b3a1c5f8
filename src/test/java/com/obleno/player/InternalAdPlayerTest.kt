package com.obleno.player

import adserver.StubAdServer
import android.os.Looper
import com.ad.core.AdSDK
import com.obleno.common.AdPlayer
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The SDK's own ad player on ExoPlayer: a creative that cannot be loaded reaches the listener as an error. */
@RunWith(RobolectricTestRunner::class)
class InternalAdPlayerTest {

    @Test
    fun creativeThatFailsToLoadIsReportedToTheListener() {
        val server = StubAdServer().start()
        AdSDK.initialize(RuntimeEnvironment.getApplication())
        try {
            val errors = mutableListOf<String>()
            val listener = object : AdPlayer.Listener {
                override fun onError(error: String) { errors.add(error) }
            }
            val player = InternalAdPlayer()
            // Turned off, so the player loads the creative straight from its URL.
            player.cacheAssetsHint = false
            player.addListener(listener)
            val url = server.url("/missing/creative.mp3")
            player.enqueue(url, 0)
            // The error arrives asynchronously. The main looper is idled so callbacks posted there
            // run, for at most 10 s.
            val end = System.currentTimeMillis() + 10_000
            while (errors.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(10)
            }
            // The message starts with a fixed text followed by the requested URL.
            assertTrue(errors.toString(), errors.isNotEmpty() && errors[0].startsWith("ExoPlayer failed to load media: $url"))
            player.reset()
        } finally {
            AdSDK.cleanup()
            server.stop()
        }
    }
}
