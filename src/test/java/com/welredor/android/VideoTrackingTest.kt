package com.welredor.android

import android.net.Uri
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import welredor.server.WelredorServer
import java.util.UUID

/**
 * Video playback tracking against the replacement API server.
 */
@RunWith(RobolectricTestRunner::class)
class VideoTrackingTest {
  /**
   * JUnit builds a new instance for each test, so each test gets its own server; a debounce of 0
   * sends events without waiting.
   */
  private val server = WelredorServer().start().apply {
    setConfiguration("{\"eventDebounceInSeconds\":0}")
  }
  /**
   * Random workspace and key values keep each run apart from stored state.
   */
  private val welredor = Welredor.Builder()
    .context(RuntimeEnvironment.getApplication())
    .workspaceId(UUID.randomUUID())
    .apiKey(UUID.randomUUID())
    .build()

  @After
  fun tearDown() {
    welredor.close()
    server.close()
  }

  /**
   * Returns the first event with that name, or null if none has arrived yet.
   */
  private fun received(name: String) = server.events().firstOrNull { it["name"] == name }

  private fun waitFor(what: String, condition: () -> Boolean) {
    // Polls every 50 ms and gives up after 15 s.
    val end = System.currentTimeMillis() + 15_000
    while (!condition()) {
      if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
      Thread.sleep(50)
    }
  }

  @Test
  fun aVideoViewReportsTheFurthestPositionReached() {
    // The 1,000 ms duration is the base of the completion ratio: 900 of 1,000 gives 0.9.
    val video = welredor.createVideoTracker(
      1_000L,
      EventProperties.Builder().with("show_name", "Breakfast").build(),
      "Breakfast clip",
      Uri.parse("https://the_wave/video/1"),
      null
    )
    video.play(900L)
    video.pause()
    video.play(100L)
    video.stop()

    waitFor("video completion") { received("VideoCompletion") != null }
    // VideoView has no wait of its own; it must have arrived by the time VideoCompletion has.
    val view = received("VideoView")!!
    assertEquals("Breakfast", (view["properties"] as Map<*, *>)["show_name"])
    val aggregations = (received("VideoCompletion")!!["properties"] as Map<*, *>)["aggregations"] as Map<*, *>
    val completion = ((aggregations["VideoEngagement"] as Map<*, *>)["completion"] as Number).toDouble()
    // seeking back to 100 ms does not lower the furthest position, 900 of 1000 ms
    assertTrue("completion $completion", completion >= 0.9 && completion <= 1.0)
  }
}
