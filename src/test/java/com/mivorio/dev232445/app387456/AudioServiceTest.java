/*
 * Drives AudioService and SoundboardService under Robolectric, with ShadowMediaPlayer sources
 * declared for two episode URLs so that idling the main looper stands in for playback time. Each
 * AudioService test gets its service through play, which binds it, sets a two-track playlist and
 * starts the chosen index. Actions then arrive through onStartCommand, and the main looper is
 * idled so that posted callbacks run before the assertions. The live-stream test also starts a
 * PodcastHost on a free port and polls with waitFor, because its address lookup answers from a
 * background thread.
 */
package com.mivorio.dev232445.app387456;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import podcasthost.PodcastHost;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
	private static final String FIRST = "http://localhost:8089/Podcast9259/episode1.mp3";
	private static final String SECOND = "http://localhost:8089/Podcast9259/episode2.mp3";

	/**
	 * The host's part: what the player finds at each URL; the download cache stays unbound.
	 */
	@Before
	public void registerSources() {
		// Declaring the cache's start action unbindable makes binds to it fail, so the service
		// under test runs without the download cache.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.mivorio.dev232445.app387456.AudioCache.action.START");
		for (String uri : new String[] { FIRST, SECOND }) {
			// MediaInfo(10000, 0) gives each source a 10000 ms duration and no preparation delay,
			// which is why idling 11 seconds plays a whole track through.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), new ShadowMediaPlayer.MediaInfo(10000, 0));
		}
	}

	@Test
	public void playsPausesResumesSeeksAndAdvancesAtCompletion() {
		AudioService service = play(0);
		assertTrue(service.isPlaying() && service.player.mediaPlayer.isPlaying());
		assertEquals(FIRST, service.getCurrentItem().getUri());
		send(service, service.getPauseAction());
		assertTrue(service.isPaused() && !service.player.mediaPlayer.isPlaying());
		send(service, service.getPlayAction());
		assertTrue(service.isPlaying() && service.player.mediaPlayer.isPlaying());
		// Seeking to 9000 of 10000 ms leaves one second, so the 2-second idle below reaches
		// completion and the service advances to index 1.
		service.seekTo(9000);
		idle(Duration.ZERO);
		assertEquals(9000, service.getPosition());
		idle(Duration.ofSeconds(2));
		assertEquals(1, service.getTrackIndex());
		assertEquals(SECOND, service.getCurrentItem().getUri());
		assertTrue(service.isPlaying() && service.player.mediaPlayer.isPlaying());
	}

	@Test
	public void repeatsOneTrackOrAllTracksAndStopsAtTheEndOfTheList() {
		AudioService service = play(1);
		// With ONE_TRACK, completing track 1 after 11 s restarts the same index instead of
		// advancing.
		service.setRepeatMode(RepeatMode.ONE_TRACK);
		idle(Duration.ofSeconds(11));
		assertEquals(1, service.getTrackIndex());
		assertTrue(service.isPlaying());
		// ALL_TRACKS wraps from the last index, 1, back to index 0 at completion.
		service.setRepeatMode(RepeatMode.ALL_TRACKS);
		idle(Duration.ofSeconds(11));
		assertEquals(FIRST, service.getCurrentItem().getUri());
		service.setRepeatMode(RepeatMode.OFF);
		// Next moves from index 0 to 1; with repeat OFF, completing the last track leaves the
		// service stopped rather than wrapping.
		send(service, service.getNextAction());
		idle(Duration.ofSeconds(11));
		assertTrue(service.isStopped());
	}

	@Test
	public void stopReleasesTheTrackAndTheForeground() {
		AudioService service = play(0);
		send(service, service.getStopAction());
		assertTrue(service.isStopped() && !service.isPrepared());
		// The stopped, unprepared service reports position -1.
		assertEquals(-1, service.getPosition());
		assertTrue(shadowOf(service).isForegroundStopped());
	}

	@Test
	public void playerErrorIsBroadcast() {
		AudioService service = play(0);
		// Simulates a server-died error through the shadow's error listener, as the player would
		// report it.
		shadowOf(service.player.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
		String message = null;
		// Every broadcast sent so far is scanned, so the last error broadcast's message is the one
		// checked.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (AudioService.BROADCAST_ERROR.equals(sent.getAction())) {
				message = sent.getStringExtra(AudioService.EXTRA_ERROR_MESSAGE);
			}
		}
		// The expected message carries the current track's title, "One", from the playlist that
		// play built.
		assertEquals("Error: One", message);
		assertTrue(service.isStopped());
	}

	@Test
	public void soundboardPlaysTheUrlOfItsIntentToItsEndAndAgain() {
		// SoundboardService is created without a bind; it takes its URL from the intent's data.
		SoundboardService service = Robolectric.buildService(SoundboardService.class).create().get();
		service.onStartCommand(new Intent(SoundboardService.ACTION_URL, Uri.parse(SECOND)), 0, 1);
		idle(Duration.ZERO);
		assertTrue(service.isPlaying() && service.player.mediaPlayer.isPlaying());
		assertEquals(SECOND, service.getCurrentItem().getUri());
		// Idling past the 10000 ms duration plays the clip to its end, after which the service is
		// stopped and unprepared rather than looping.
		idle(Duration.ofSeconds(11));
		assertTrue(service.isStopped() && !service.isPrepared());
		send(service, SoundboardService.ACTION_PLAY);
		assertTrue(service.isPlaying() && service.player.mediaPlayer.isPlaying());
	}

	/**
	 * A live stream is stopped when its server gives no statistics, and keeps playing, at the address
	 * looked up, when it gives them.
	 */
	@Test
	public void liveStreamPlaysOnWhileItsServerGivesStatistics() throws Exception {
		// Port 0 lets the host pick a free port, which is read back to build the stream URL.
		HttpServer host = PodcastHost.start(0, Paths.get("stubs/podcast-host/www"));
		String live = "http://localhost:" + host.getAddress().getPort() + "/live.mp3";
		// A one-hour duration keeps the stream from completing during the test.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(live), new ShadowMediaPlayer.MediaInfo(3600000, 0));
		try {
			AudioItemBuilder stream = new AudioItemBuilder();
			stream.uri = live;
			stream.sourceType = SourceType.STREAM;
			AudioService service = play(0, stream.build());
			// getUrl stays empty until the lookup, answered on a background thread, fills in the
			// address.
			waitFor(() -> !service.getCurrentItem().getUrl().isEmpty());
			assertEquals(live, service.getCurrentItem().getUrl());
			assertTrue(service.isPlaying() && service.player.mediaPlayer.isPlaying());
			// With the host stopped, the next statistics request fails; idling by
			// TRACK_INFO_DELAY_MOBILE brings the service to that request.
			host.stop(0);
			idle(Duration.ofMillis(AudioService.TRACK_INFO_DELAY_MOBILE));
			waitFor(service::isStopped);
			assertTrue(service.isStopped());
		} finally {
			// Stops the host even when an assertion fails before the first stop.
			host.stop(0);
		}
	}

	private AudioService play(int index) {
		// The default playlist is the two episode URLs, titled "One" and "Two".
		return play(index, track(FIRST, "One"), track(SECOND, "Two"));
	}

	/**
	 * Binds a service as the screens do, hands it a playlist of the tracks and plays one of them.
	 */
	private AudioService play(int index, AudioItem... tracks) {
		// The service is created and then bound the way the screens do, with EXTRA_PLAYER_TYPE 2;
		// the binder hands back the instance the test drives.
		AudioService created = Robolectric.buildService(AudioService.class).create().get();
		Intent start = new Intent("com.mivorio.dev232445.app387456.audio.action.START").putExtra(AudioService.EXTRA_PLAYER_TYPE, 2);
		AudioService service = ((AudioService.LocalBinder) created.onBind(start)).getService();
		service.setPlaylist(new Playlist("id", "Podcast", "", "Podcast9259", "Podcast9259_Episode", PlaylistMode.MANUAL,
				Arrays.asList(tracks)));
		service.syncPlaylist();
		service.setUserInitiated(true);
		// EXTRA_TRACK_INDEX picks the track to start; idling afterward lets the preparation and
		// start callbacks run.
		service.onStartCommand(new Intent(service.getPlayAction()).putExtra(AudioService.EXTRA_TRACK_INDEX, index), 0, 1);
		idle(Duration.ZERO);
		return service;
	}

	private static AudioItem track(String uri, String title) {
		AudioItemBuilder builder = new AudioItemBuilder();
		builder.uri = uri;
		builder.title = title;
		return builder.build();
	}

	private static void send(AudioService service, String action) {
		service.onStartCommand(new Intent(action), 0, 1);
		idle(Duration.ZERO);
	}

	/**
	 * Lets a lookup's background thread answer through the main looper, until the condition holds.
	 */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 100 polls of 20 ms, about two seconds; the loop ends quietly and the caller's
		// assertion reports any failure.
		for (int wait = 0; wait < 100 && !condition.getAsBoolean(); wait++) {
			Thread.sleep(20);
			idle(Duration.ZERO);
		}
	}

	private static void idle(Duration duration) {
		// idleFor advances the main looper's clock and runs the tasks due within the duration;
		// Duration.ZERO runs only the tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}
}
