/*
 * Runs each listed section end to end, parameterized by section number: from StartScreen through
 * its list activity, the services it starts and the episode activity, against stub content a
 * PodcastHost serves on port 8089. setUp creates AudioCacheService and AudioService once and
 * registers their binders for the screens' bind intents. Every other started service is created on
 * demand by run, which plays the system's part: it hands started-service intents one at a time to
 * onStartCommand, idles the background loopers, destroys services that stopped themselves and
 * drains the main looper. Each user step (click, menu, select) ends with run, so the state has
 * settled before the assertions.
 */
package com.mivorio.dev232445.app387456;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;

import java.net.URL;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The jobs of every section built so far, each from the start screen through the list screen, the
 * services it starts and the episode screen, on the sample content served by the podcast host.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SectionJobsTest {
	@Parameters(name = "Podcast{0}")
	public static Collection<Object[]> sections() {
		return Arrays.asList(new Object[][] { { "9259" }, { "9260" }, { "9261" }, { "9262" }, { "9263" }, { "9264" },
				{ "9265" }, { "9266" }, { "9267" }, { "9268" }, { "9269" }, { "9270" }, { "9272" }, { "9273" },
				{ "9274" } });
	}

	private final String section;
	/**
	 * Services created so far, keyed by class name, so repeated intents reach the same instance
	 * until it stops itself.
	 */
	private final Map<String, Service> services = new HashMap<>();
	/** The actions of the service intents run so far, without their prefix. */
	private final List<String> ran = new ArrayList<>();
	private Application app;
	private HttpServer host;
	private AudioService audio;
	private AudioCacheService cache;

	public SectionJobsTest(String section) {
		this.section = section;
	}

	/**
	 * The host's part: the podcast host, mounted storage, what the player finds at any source, and
	 * the two services the screens bind.
	 */
	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		host = podcasthost.PodcastHost.start(8089, Paths.get("stubs/podcast-host/www"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every data source, whatever its URL, reports a 10000 ms duration and no preparation
		// delay, so an 11-second idle plays a track to its end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
		// Both bound services are created before any screen opens, so the screens' binds receive
		// these instances.
		cache = (AudioCacheService) bindable(AudioCacheService.class, AudioCacheService.ACTION_START);
		audio = (AudioService) bindable(AudioService.class, "com.mivorio.dev232445.app387456.audio.action.START");
	}

	@After
	public void tearDown() {
		host.stop(0);
	}

	@Test
	public void opensTheSectionWithItsExpandedFeedAndReopensTheSavedPlaylist() throws Exception {
		ActivityController<Activity> controller = open();
		ListView list = list(controller.get());
		assertEquals("Episode 2", text(row(list, 0), R.id.row_title));
		assertFalse(text(row(list, 0), R.id.row_date).isEmpty());
		// Row 2 starts with no cached file, shown with the NONE label.
		assertEquals(CacheStatus.NONE.getLabel(app), text(row(list, 2), R.id.row_status));
		int rows = list.getAdapter().getCount();
		// Refresh must run an EXPAND and leave the row count unchanged.
		shadowOf(controller.get()).clickMenuItem(R.id.refresh);
		run();
		assertTrue(ran.contains("EXPAND"));
		assertEquals(rows, list(controller.get()).getAdapter().getCount());
		// Puts row 1 at the top of a one-row window; the reopened list must come back at that row
		// when laid out without a new selection.
		scroll(list, 1);
		assertEquals(1, list.getFirstVisiblePosition());
		// Tearing the screen down can start services, so run handles their intents before the list
		// is reopened.
		controller.pause().stop().destroy();
		run();
		ran.clear();
		Activity again = open().get();
		assertEquals(rows, list(again).getAdapter().getCount());
		// On reopening, the saved playlist is loaded rather than expanded again.
		assertTrue(ran.contains("LOAD") && !ran.contains("EXPAND"));
		scroll(list(again), -1);
		assertEquals(1, list(again).getFirstVisiblePosition());
	}

	@Test
	public void transportBarPlaysPausesStopsSkipsAndCyclesTheRepeatMode() throws Exception {
		// Playing from another section first means this screen's play button must switch the
		// service to this section's playlist, starting at item 0.
		click(open(section.equals("9259") ? "9260" : "9259").get(), R.id.play);
		Activity screen = open().get();
		click(screen, R.id.play);
		assertTrue(audio.isPlaying() && audio.getCurrentItem().isSameAs(audio.getPlaylist().getItem(0)));
		click(screen, R.id.stop);
		assertTrue(audio.isStopped());
		click(screen, R.id.play);
		assertTrue(audio.isPlaying());
		assertEquals(audio.getNowPlayingText(), text(screen.getWindow().getDecorView(), R.id.track_title));
		click(screen, R.id.pause);
		assertTrue(audio.isPaused());
		click(screen, R.id.next);
		assertEquals(1, audio.getTrackIndex());
		click(screen, R.id.prev);
		assertEquals(0, audio.getTrackIndex());
		// Starting from OFF, each click of the repeat box moves the mode along the cycle
		// ONE_TRACK, ALL_TRACKS, OFF.
		for (RepeatMode mode : new RepeatMode[] { RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF }) {
			click(screen, R.id.indicator_repeat_box);
			assertEquals(mode, audio.getPlaylist().getRepeatMode());
		}
	}

	@Test
	public void optionsMenuSetsRepeatGoesToTheTrackSharesStopsAndOpensPreferences() throws Exception {
		Activity screen = open().get();
		// With single repeat, an 11-second idle runs past the track's end and index 0 is still
		// playing.
		menu(screen, R.id.repeat_mode_single);
		idle(Duration.ofSeconds(11));
		assertTrue(audio.isPlaying() && audio.getTrackIndex() == 0);
		// With repeat off, the next completion advances to index 1.
		menu(screen, R.id.repeat_mode_off);
		idle(Duration.ofSeconds(11));
		assertEquals(1, audio.getTrackIndex());
		menu(screen, R.id.goto_current_track);
		// goto_current_track opens the episode activity with TRACK_INDEX set to the playing track,
		// 1.
		assertEquals(1, shadowOf(screen).getNextStartedActivity().getIntExtra("TRACK_INDEX", -1));
		menu(screen, R.id.share);
		assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to"));
		menu(screen, R.id.stop);
		assertTrue(audio.isStopped());
		menu(screen, R.id.preferences);
		Intent preferences = shadowOf(screen).getNextStartedActivity();
		assertEquals(PodcastPreferences.class.getName(), preferences.getComponent().getClassName());
		Robolectric.buildActivity(PodcastPreferences.class, preferences).setup();
	}

	@Test
	public void contextMenuOffersEachItemByTheTrackState() throws Exception {
		Activity screen = open().get();
		String uri = audio.getPlaylist().getUri(1);
		// Row 1, neither cached nor playing, offers groups 11, 12, 14 and 4, in that order.
		assertEquals(Arrays.asList(11, 12, 14, 4), groups(contextMenu(screen, 1)));
		// The download starts with run false, so cancelMidway's conditioned run drives the looper;
		// while the host holds it, row 1 shows its progress bar and the DOWNLOADING label before
		// group 13 is selected.
		cancelMidway(uri, () -> select(screen, contextMenu(screen, 1), 12, false), () -> {
			View row = row(list(screen), 1);
			assertEquals(View.VISIBLE, row.findViewById(R.id.row_progress).getVisibility());
			assertEquals(CacheStatus.DOWNLOADING.getLabel(app), text(row, R.id.row_status));
			select(screen, contextMenu(screen, 1), 13, false);
		});
		// After group 11, row 1's file is cached and playing.
		select(screen, contextMenu(screen, 1), 11, true);
		assertTrue(cache.isCached(uri) && audio.isPlaying() && audio.getTrackIndex() == 1);
		assertTrue(groups(contextMenu(screen, 1)).containsAll(Arrays.asList(16, 17, 19, 4)));
		select(screen, contextMenu(screen, 1), 16, true);
		assertTrue(audio.isPaused());
		select(screen, contextMenu(screen, 1), 17, true);
		assertTrue(audio.isStopped());
		select(screen, contextMenu(screen, 1), 15, true);
		assertTrue(audio.isPlaying() && audio.getTrackIndex() == 1);
		idle(Duration.ofSeconds(2));
		// After 2 s of playback, group 18 brings the position back to 0.
		select(screen, contextMenu(screen, 1), 18, true);
		assertEquals(0, audio.getPosition());
		select(screen, contextMenu(screen, 0), 14, true);
		assertTrue(audio.isPlaying() && audio.getTrackIndex() == 0);
		select(screen, contextMenu(screen, 2), 15, true);
		assertTrue(audio.isPlaying() && audio.getCurrentItem().isAsset());
		select(screen, contextMenu(screen, 0), 4, true);
		assertTrue(shadowOf(screen).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to Episode 2"));
	}

	@Test
	public void episodeScreenShowsTheTrackPlaysPausesDownloadsAndGoesHome() throws Exception {
		Activity list = open().get();
		// The preference is stored before the row click, so the episode activity opened next finds
		// it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("DEFAULT_PLAY_MODE", PlayMode.DOWNLOAD.name()).commit();
		shadowOf(list(list)).performItemClick(1);
		Intent opened = shadowOf(list).getNextStartedActivity();
		// The episode activity's class is taken from the started intent's component, as the system
		// would resolve it.
		Activity episode = Robolectric.buildActivity(activityClass(opened), opened).setup().get();
		run();
		// The shown episode, downloaded while the list's start plays another, keeps its resume point.
		String shown = audio.getPlaylist().getUri(1);
		// The cache's saved position for the shown episode, read before its download; the download
		// must leave it unchanged while the service's own position moves on.
		int resumeAt = cache.getPosition(shown);
		idle(Duration.ofSeconds(2));
		menu(episode, R.id.download);
		assertTrue(cache.isCached(shown) && audio.getPosition() > 0 && cache.getPosition(shown) == resumeAt);
		View window = episode.getWindow().getDecorView();
		// These fields come from the stub feed's episode 1 for this section.
		assertEquals("Episode 1 of Podcast " + section + ".", text(window, R.id.description_text));
		assertEquals("Podcast " + section + " Host", text(window, R.id.artist_text));
		assertFalse(text(window, R.id.date_text).isEmpty());
		menu(episode, R.id.goto_current_track);
		// goto_current_track switches the screen to the playing episode, titled Episode 2.
		assertEquals("Episode 2", text(window, R.id.title_text));
		menu(episode, R.id.stop);
		assertTrue(audio.isStopped());
		String uri = audio.getPlaylist().getUri(0);
		click(episode, R.id.play);
		ProgressBar download = (ProgressBar) window.findViewById(R.id.download_progress);
		// After play, the download bar is full and the file is cached, and index 0 is playing.
		assertTrue(download.getMax() > 0 && download.getProgress() == download.getMax());
		assertTrue(cache.isCached(uri) && audio.isPlaying() && audio.getTrackIndex() == 0);
		// The seek bar's maximum and the total time both follow the 10000 ms duration, shown as
		// 0:10.
		assertEquals(10000, ((SeekBar) window.findViewById(R.id.seekbar)).getMax());
		assertEquals("0:10", text(window, R.id.time_total));
		click(episode, R.id.pause);
		assertTrue(audio.isPaused());
		// While paused, the current time blinks: it is hidden at 500 ms and shown again by 1500
		// ms.
		idle(Duration.ofMillis(500));
		assertEquals(View.INVISIBLE, window.findViewById(R.id.time_current).getVisibility());
		idle(Duration.ofMillis(1000));
		assertEquals(View.VISIBLE, window.findViewById(R.id.time_current).getVisibility());
		menu(episode, R.id.rewind);
		assertEquals(0, audio.getPosition());
		// The options menu is built and prepared by hand so that delete's visibility, as set by
		// onPrepareOptionsMenu, can be read.
		MenuBuilder options = new MenuBuilder(episode);
		((SherlockActivity) episode).onCreateOptionsMenu(options);
		((SherlockActivity) episode).onPrepareOptionsMenu(options);
		assertTrue(options.findItem(R.id.delete).isVisible());
		menu(episode, R.id.delete);
		assertFalse(cache.isCached(uri));
		cancelMidway(uri, () -> shadowOf(episode).clickMenuItem(R.id.download), () -> shadowOf(episode).clickMenuItem(R.id.cancel_download));
		menu(episode, R.id.download);
		assertTrue(cache.isCached(uri));
		ContextMenuBuilder menu = new ContextMenuBuilder(episode);
		episode.onCreateContextMenu(menu, window.findViewById(R.id.play), null);
		// Item 19, picked from the play button's context menu, must leave the file uncached once
		// run has finished.
		episode.onContextItemSelected(menu.findItem(19));
		run();
		assertFalse(cache.isCached(uri));
		menu(episode, R.id.preferences);
		assertEquals(PodcastPreferences.class.getName(), shadowOf(episode).getNextStartedActivity().getComponent().getClassName());
		menu(episode, android.R.id.home);
		// Home starts the list activity that opened the episode.
		assertEquals(list.getClass().getName(), shadowOf(episode).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Starts a download that the host holds back, cancels it midway and lets the host go.
	 */
	private void cancelMidway(String uri, Step download, Step cancel) throws Exception {
		// The latch holds back the host's answer until the cancel has been seen.
		CountDownLatch release = new CountDownLatch(1);
		String path = new URL(uri).getPath();
		// A handler for just this URL's path holds the request open and, once released, closes the
		// exchange without a response.
		host.createContext(path, exchange -> {
			await(release);
			exchange.close();
		});
		download.run();
		// Running with a condition stops as soon as the status reads DOWNLOADING, so the cancel is
		// issued while the transfer is still held.
		run(() -> cache.getStatus(uri) == CacheStatus.DOWNLOADING);
		cancel.run();
		run(() -> cache.getStatus(uri) == CacheStatus.CANCELLED);
		release.countDown();
		// Removing the handler restores normal file serving for later downloads of the same URL.
		host.removeContext(path);
		run();
		assertFalse(cache.isCached(uri));
	}

	private interface Step {
		void run() throws Exception;
	}

	// Helpers: the program's joins, as the system would run them.

	/**
	 * Opens this section, or another, from the start screen and runs what it starts.
	 */
	private ActivityController<Activity> open() throws Exception {
		return open(section);
	}

	private ActivityController<Activity> open(String section) throws Exception {
		StartScreen start = Robolectric.buildActivity(StartScreen.class).setup().get();
		String[] classes = app.getResources().getStringArray(R.array.activity_000_classes);
		// The clicked row is the position of this section's activity class name in the start
		// screen's class array.
		shadowOf(start.getListView()).performItemClick(Arrays.asList(classes).indexOf(getClass().getPackage().getName() + ".Podcast" + section));
		ActivityController<Activity> controller = Robolectric.buildActivity(activityClass(shadowOf(start).getNextStartedActivity()), shadowOf(start).getNextStartedActivity()).setup();
		run();
		return controller;
	}

	@SuppressWarnings("unchecked")
	private static Class<Activity> activityClass(Intent intent) throws ClassNotFoundException {
		// The class is loaded from the intent's explicit component name.
		return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
	}

	private Service service(Class<? extends Service> type) {
		// Creates one instance per class, on first need.
		return services.computeIfAbsent(type.getName(), name -> Robolectric.buildService(type).create().get());
	}

	/**
	 * Creates the service and answers the screens' binds with its binder.
	 */
	private Service bindable(Class<? extends Service> type, String action) {
		Intent bind = new Intent(action, null, app, type).putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
		Service created = service(type);
		// Robolectric returns this binder to any bindService call whose intent matches bind.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, type), created.onBind(bind));
		return created;
	}

	private void run() throws Exception {
		run(null);
	}

	/**
	 * Hands every started service its intent, as the system would, and runs what the loopers hold
	 * until nothing is left; with a condition, only until the main looper's tasks make it hold.
	 */
	private void run(BooleanSupplier until) throws Exception {
		// quiet counts rounds with nothing new to start, and any handled intent resets it, so the
		// loop ends only after 20 rounds of 10 ms with no new intent. With a condition, returning
		// early is the only success.
		for (int quiet = 0; quiet < 20; quiet++) {
			Intent next = shadowOf(app).getNextStartedService();
			// A missing intent, or an action ending in .START, counts as nothing to hand over.
			String action = next != null ? String.valueOf(next.getAction()) : ".START";
			if (!action.endsWith(".START")) {
				quiet = 0;
				// Records the last dotted part of the action; for example, EXPAND from
				// ...PlaylistManager.action.EXPAND.
				ran.add(action.substring(action.lastIndexOf('.') + 1));
				service(Class.forName(next.getComponent().getClassName()).asSubclass(Service.class)).onStartCommand(next, 0, 1);
			}
			Thread.sleep(10);
			for (Looper looper : ShadowLooper.getAllLoopers()) {
				// Background loopers are idled only when there is no condition; with one, only the
				// main looper advances.
				if (until == null && looper != Looper.getMainLooper())
					shadowOf(looper).idle();
			}
			// A service that stopped itself is destroyed; the next intent gets a new one.
			services.values().removeIf(running -> until == null && running != audio && running != cache
					&& shadowOf(running).isStoppedBySelf() && destroy(running));
			// The main looper runs one task at a time so that the condition is checked after each
			// task.
			while (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
				if (until != null && until.getAsBoolean())
					return;
			}
		}
		// Reaching this line with a condition means it never held within the rounds.
		assertTrue(until == null);
	}

	private static void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	private static void await(CountDownLatch latch) {
		try {
			// Waits at most 10 s; on a timeout it returns anyway, and the handler goes on to close
			// the exchange.
			latch.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Always returns true, so it can sit inside removeIf's predicate and destroy each service as
	 * it is removed.
	 */
	private static boolean destroy(Service service) {
		service.onDestroy();
		return true;
	}

	private void click(Activity screen, int id) throws Exception {
		screen.findViewById(id).performClick();
		run();
	}

	private void menu(Activity screen, int id) throws Exception {
		shadowOf(screen).clickMenuItem(id);
		run();
	}

	/**
	 * The context menu the screen builds for a row of its list.
	 */
	private static ContextMenuBuilder contextMenu(Activity screen, int position) {
		ContextMenuBuilder menu = new ContextMenuBuilder(screen);
		ListView list = list(screen);
		// The menu info names the row's view and uses the position as both position and id.
		screen.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(row(list, position), position, position));
		return menu;
	}

	private static List<Integer> groups(ContextMenu menu) {
		List<Integer> groups = new ArrayList<>();
		for (int i = 0; i < menu.size(); i++)
			groups.add(menu.getItem(i).getGroupId());
		return groups;
	}

	private void select(Activity screen, ContextMenu menu, int group, boolean run) throws Exception {
		assertTrue(groups(menu).contains(group));
		// Picks the first item in the given group.
		screen.onContextItemSelected(menu.getItem(groups(menu).indexOf(group)));
		if (run)
			run();
	}

	private static ListView list(Activity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	/**
	 * Shows the list in a window one row high, at the given row (-1 where it stands).
	 */
	private static void scroll(ListView list, int position) {
		// A position of -1 keeps the list's own selection, such as one restored on reopening.
		if (position >= 0)
			list.setSelection(position);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 40);
	}

	private static View row(ListView list, int position) {
		// getView without a convertView builds a fresh row from the adapter's current data.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
