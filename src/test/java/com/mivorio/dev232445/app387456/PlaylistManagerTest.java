/*
 * Exercises the per-section playlist manager IntentServices by calling onStartCommand directly, so
 * each job runs on the service's worker thread and reports back through broadcasts. The test polls
 * for those broadcasts in Robolectric's recorded list. A PodcastHost serves the stub feeds on port
 * 8089, the port the episode URLs use. The tests cover expanding a section's resource arrays and
 * feed into a playlist, saving and loading it under an age limit, the error and cancel statuses,
 * and the same save, load and cancel cycle for each section in StartScreenTest.SECTIONS. Playlists
 * go in and come out through each manager's static accessors.
 */
package com.mivorio.dev232445.app387456;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import podcasthost.PodcastHost;

/**
 * The playlist services' jobs, through their own intents, with the section's feed served on the
 * content's port.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
	/**
	 * Action, broadcast and extra names are all built from this package prefix, the section and
	 * the kind of name.
	 */
	private static final String APP = "com.mivorio.dev232445.app387456.";
	private static final String EXTRA = APP + "PlaylistManager.extra.";
	private static final String FILE = "Podcast9263_playlist.json";

	private final Application app = RuntimeEnvironment.getApplication();
	private final Podcast9263_PlaylistManager service = Robolectric.setupService(Podcast9263_PlaylistManager.class);
	private HttpServer host;
	/**
	 * Each intent gets a new, increasing start id, as startService would give.
	 */
	private int startId;

	@Before
	public void startHost() throws Exception {
		this.host = PodcastHost.start(8089, Paths.get("stubs/podcast-host/www"));
	}

	@After
	public void stopHost() {
		this.host.stop(0);
	}

	/** Hands an intent to the service as startService does; its worker thread runs the job. */
	private void start(IntentService service, String section, String action, Intent intent) {
		// On an IntentService, onStartCommand only queues the intent for the worker thread and
		// returns, so results arrive later as broadcasts.
		service.onStartCommand(intent.setAction(APP + section + ".PlaylistManager.action." + action), 0, ++this.startId);
	}

	private Intent await(String section, String name) throws Exception {
		// Polls up to 500 times at 10 ms, about five seconds, and fails naming the broadcast if it
		// never appears.
		for (int wait = 0; wait < 500; wait++) {
			Intent found = broadcast(section, name);
			if (found != null) {
				return found;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no " + name + " broadcast");
	}

	private Intent broadcast(String section, String name) {
		// The recorded list is copied first, so broadcasts the worker thread sends during the scan
		// don't disturb the iteration.
		for (Intent intent : new ArrayList<Intent>(shadowOf(this.app).getBroadcastIntents())) {
			// The first match is returned, so a broadcast sent twice in one test is found by its
			// earliest copy.
			if ((APP + section + ".PlaylistManager.broadcast." + name).equals(intent.getAction())) {
				return intent;
			}
		}
		return null;
	}

	/** Expands the section's playlist as its screen asks for it: a playlist without tracks, then EXPAND and save. */
	private void expand() {
		// The expander builds an empty playlist with the section's folder, manual mode, sequential
		// order, repeat off and the episode activity; the EXPAND job fills it from the resource
		// arrays.
		Podcast9263_PlaylistManager.setCurrentPlaylist(new PlaylistExpander(this.app)
				.setFolder("Podcast9263/podcast_playlist_387456_232445_9263").setMode(PlaylistMode.MANUAL)
				.setPlayOrder(PlayOrder.SEQUENTIAL).setRepeatMode(RepeatMode.OFF)
				.setDetailActivity(APP + "Podcast9263_Episode").build());
		Intent intent = new Intent().putExtra(EXTRA + "FILES_RES_ID", R.array.Podcast9263_track_files)
				.putExtra(EXTRA + "TITLES_RES_ID", R.array.Podcast9263_track_titles)
				.putExtra(EXTRA + "DESCRIPTIONS_RES_ID", R.array.Podcast9263_track_descriptions)
				.putExtra(EXTRA + "TRACK_TYPES_RES_ID", R.array.Podcast9263_track_types)
				.putExtra(EXTRA + "FILENAME", FILE).putExtra(EXTRA + "SAVE_AFTER_EXPANDING", true);
		start(this.service, "Podcast9263", "EXPAND", intent);
	}

	private Intent load(String filename, long maxAgeMillis, String broadcast) throws Exception {
		// MAX_AGE_MILLISECS bounds how old the saved file may be; an older file is answered with
		// PLAYLIST_NOT_LOADED and status STALE.
		start(this.service, "Podcast9263", "LOAD", new Intent().putExtra(EXTRA + "FILENAME", filename)
				.putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAgeMillis));
		return await("Podcast9263", broadcast);
	}

	@Test
	public void expandsTheFeedIntoEpisodesAndLoadsTheSavedPlaylistUntilItIsStale() throws Exception {
		expand();
		// Waiting for the save also waits for the expansion, because the save follows it.
		Intent saved = await("Podcast9263", "PLAYLIST_SAVED");
		assertEquals(FILE, saved.getStringExtra(EXTRA + "FILENAME"));
		Playlist expanded = Podcast9263_PlaylistManager.getCurrentPlaylist();
		assertEquals(expanded.getId(), broadcast("Podcast9263", "PLAYLIST_EXPANDED").getStringExtra(EXTRA + "PLAYLIST_ID"));
		// Three tracks: the two feed episodes, newest first, then an asset track.
		assertEquals(3, expanded.size());
		String[] dates = { "Tue, 02 Jan 2024 08:00:00 GMT", "Mon, 01 Jan 2024 08:00:00 GMT" };
		for (int i = 0; i < 2; i++) {
			AudioItem episode = expanded.getItem(i);
			assertEquals("Episode " + (2 - i), episode.getTitle());
			assertEquals(dates[i], episode.getDate());
			assertEquals("http://localhost:8089/Podcast9263/episode" + (2 - i) + ".mp3", episode.getUri());
			assertEquals("Podcast 9263 Host", episode.getArtist());
			assertTrue(episode.isRemote());
		}
		assertTrue(expanded.getItem(2).isAsset());

		// The static playlist is cleared so that the load, not the earlier expansion, supplies the
		// result.
		Podcast9263_PlaylistManager.setCurrentPlaylist(null);
		load(FILE, 60000L, "PLAYLIST_LOADED");
		Playlist loaded = Podcast9263_PlaylistManager.getCurrentPlaylist();
		assertTrue(loaded.isSamePlaylist(expanded) && loaded.getFolder().equals(expanded.getFolder()));
		for (int i = 0; i < 3; i++) {
			assertTrue(loaded.getItem(i).isSameAs(expanded.getItem(i)));
		}

		// Sleeping 20 ms makes the file older than the 10 ms limit, so the second load is stale.
		Thread.sleep(20);
		assertEquals("STALE", load(FILE, 10L, "PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
	}

	@Test
	public void aMissingFileIsNotFoundAndAFailingFeedIsAnExpansionError() throws Exception {
		assertEquals("NOT_FOUND", load("missing.json", 60000L, "PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));
		// With the host stopped the feed can't be fetched, so the expansion reports
		// ERROR_EXPANDING with the current playlist's id and sends no PLAYLIST_EXPANDED.
		this.host.stop(0);
		expand();
		Intent error = await("Podcast9263", "ERROR");
		assertEquals("ERROR_EXPANDING", error.getStringExtra(EXTRA + "STATUS"));
		assertEquals(Podcast9263_PlaylistManager.getCurrentPlaylist().getId(), error.getStringExtra(EXTRA + "PLAYLIST_ID"));
		assertNull(broadcast("Podcast9263", "PLAYLIST_EXPANDED"));
	}

	@Test
	public void cancelDuringAnExpansionDropsItsResult() throws Exception {
		final byte[] feed = Files.readAllBytes(Paths.get("stubs/podcast-host/www/Podcast9263/feed.xml"));
		final CountDownLatch requested = new CountDownLatch(1);
		final CountDownLatch cancelled = new CountDownLatch(1);
		// Replaces the feed's handler with one that signals that the request arrived and holds
		// back the response until the cancel has been handed over.
		this.host.createContext("/Podcast9263/feed.xml", exchange -> {
			requested.countDown();
			try {
				cancelled.await();
			}
			catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			exchange.sendResponseHeaders(200, feed.length);
			exchange.getResponseBody().write(feed);
			exchange.close();
		});
		expand();
		requested.await();
		// CANCEL is handed over while the expansion is blocked on the feed request; the feed is
		// released only afterward, so the expansion finishes after the cancel and is dropped
		// without a save.
		start(this.service, "Podcast9263", "CANCEL", new Intent());
		cancelled.countDown();
		assertEquals("CANCELLED_EXPANDING", await("Podcast9263", "ERROR").getStringExtra(EXTRA + "STATUS"));
		assertNull(broadcast("Podcast9263", "PLAYLIST_EXPANDED"));
		assertNull(broadcast("Podcast9263", "PLAYLIST_SAVED"));
	}

	@Test
	public void everySectionDeclaresItsServiceWhichLoadsWhatItSaved() throws Exception {
		for (String section : StartScreenTest.SECTIONS) {
			Class<? extends IntentService> type = Class.forName(APP + "Podcast" + section + "_PlaylistManager").asSubclass(IntentService.class);
			// getServiceInfo throws NameNotFoundException when the manifest doesn't declare the
			// class, which fails the test for that section.
			this.app.getPackageManager().getServiceInfo(new ComponentName(this.app, type), 0);
			IntentService manager = Robolectric.setupService(type);
			Playlist playlist = new PlaylistExpander("Podcast" + section, "")
					.addTracks(new String[] { "intro.mp3" }, new String[] { "Intro" }, new String[] { "" }, new String[] { "asset" })
					.build();
			// The service keeps the playlist it loads, saves and expands in a static field.
			String field = "9274".equals(section) ? "LoadedPlaylist" : "CurrentPlaylist";
			// The setter is found by reflection, because the manager classes are reached only by
			// name here.
			type.getDeclaredMethod("set" + field, Playlist.class).invoke(null, playlist);
			String filename = "Podcast" + section + ".json";
			start(manager, "Podcast" + section, "SAVE", new Intent().putExtra(EXTRA + "FILENAME", filename));
			await("Podcast" + section, "PLAYLIST_SAVED");
			start(manager, "Podcast" + section, "LOAD", new Intent().putExtra(EXTRA + "FILENAME", filename));
			await("Podcast" + section, "PLAYLIST_LOADED");
			Playlist loaded = (Playlist) type.getDeclaredMethod("get" + field).invoke(null);
			// The loaded playlist must be a different object whose first item matches, so it came
			// from the file and not from the static field.
			assertTrue(section, loaded != playlist && loaded.getItem(0).isSameAs(playlist.getItem(0)));

			// A file that holds no playlist is a loading error, not a load that never ends.
			Files.write(this.app.getFileStreamPath("broken.json").toPath(), "{}".getBytes("UTF-8"));
			start(manager, "Podcast" + section, "LOAD", new Intent().putExtra(EXTRA + "FILENAME", "broken.json"));
			assertEquals(section, "ERROR_LOADING", await("Podcast" + section, "PLAYLIST_NOT_LOADED").getStringExtra(EXTRA + "STATUS"));

			// An EXPAND after a CANCEL is reported once, as cancelled; the SAVE queued after it marks its end.
			start(manager, "Podcast" + section, "CANCEL", new Intent());
			start(manager, "Podcast" + section, "EXPAND", new Intent());
			start(manager, "Podcast" + section, "SAVE", new Intent().putExtra(EXTRA + "FILENAME", filename));
			// Waits, up to about five seconds, for a second PLAYLIST_SAVED; the first one came
			// from the earlier SAVE.
			for (int wait = 0; wait < 500 && statuses("Podcast" + section, "PLAYLIST_SAVED").size() < 2; wait++) {
				Thread.sleep(10);
			}
			// The broken file's failure went out as PLAYLIST_NOT_LOADED, so the only ERROR
			// broadcast expected is the cancelled expansion.
			assertEquals(section, Arrays.asList("CANCELLED_EXPANDING"), statuses("Podcast" + section, "ERROR"));
		}
	}

	private List<String> statuses(String section, String name) {
		// Collects the STATUS extra of every matching broadcast in the order sent, including null
		// where the extra is absent.
		List<String> found = new ArrayList<String>();
		for (Intent intent : new ArrayList<Intent>(shadowOf(this.app).getBroadcastIntents())) {
			if ((APP + section + ".PlaylistManager.broadcast." + name).equals(intent.getAction())) {
				found.add(intent.getStringExtra(EXTRA + "STATUS"));
			}
		}
		return found;
	}
}
