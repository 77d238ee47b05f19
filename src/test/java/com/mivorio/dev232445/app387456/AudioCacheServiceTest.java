/*
 * Drives AudioCacheService through its start intents against a local HTTP server and checks its
 * status, files and broadcasts. The server sends SIZE bytes in two halves: paths starting with
 * "/slow" stall after the first half until the test releases them, "/missing" answers 404, and
 * anything not ending in ".mp3" is labelled text/html. The services the cache starts are not run
 * by Robolectric, so await() creates and feeds them while it polls. Each test first sends an
 * intent with send(), then waits with await(), then inspects the result through sent() and last().
 */
package com.mivorio.dev232445.app387456;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/** The cache jobs through AudioCacheService's intents; the test forwards the services it starts. */
@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
	/**
	 * send() appends the action name, as in "DOWNLOAD", and last() matches broadcasts by their
	 * suffix.
	 */
	static final String ACTION = "com.mivorio.dev232445.app387456.AudioCache.action.";
	/**
	 * The full size is announced as the content length even though it is written in two writes of
	 * 20000 bytes.
	 */
	static final int SIZE = 40000;
	/**
	 * firstChunkSent opens once a slow response has flushed its first half, and release lets that
	 * response finish. tearDown opens release so that a stalled handler never outlives the test.
	 */
	final CountDownLatch firstChunkSent = new CountDownLatch(1);
	final CountDownLatch release = new CountDownLatch(1);
	/**
	 * Holds one instance per started service class and reuses it, so that a helper keeps its state
	 * across intents and across a restart of the cache service.
	 */
	final HashMap<Class<?>, IntentService> started = new HashMap<>();
	Application app;
	HttpServer server;
	String base;
	ServiceController<AudioCacheService> controller;
	AudioCacheService service;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Port 0 lets the system pick a free port, which is read back into base.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			boolean audio = path.endsWith(".mp3");
			exchange.getResponseHeaders().set("Content-Type", audio ? "audio/mpeg" : "text/html");
			// "missing.mp3" gets audio/mpeg with a 404 status, while "page.html" gets 200 with
			// text/html. The test expects both to end in ERROR.
			exchange.sendResponseHeaders(path.startsWith("/missing") ? 404 : 200, SIZE);
			OutputStream body = exchange.getResponseBody();
			body.write(new byte[SIZE / 2]);
			if (path.startsWith("/slow")) {
				body.flush();
				firstChunkSent.countDown();
				try {
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					// When interrupted, the handler returns without writing the second half.
					return;
				}
			}
			body.write(new byte[SIZE / 2]);
			body.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		startCacheService();
	}

	@After
	public void tearDown() {
		release.countDown();
		server.stop(0);
	}

	void startCacheService() {
		// The service is only created here; each command is delivered later by send().
		controller = Robolectric.buildService(AudioCacheService.class).create();
		service = controller.get();
	}

	void send(String action, String extra, String value) {
		Intent intent = new Intent(ACTION + action, null, app, AudioCacheService.class);
		intent.putExtra("com.mivorio.dev232445.app387456.extra." + extra, value);
		controller.withIntent(intent).startCommand(0, 1);
	}

	/** Runs the services the cache started, as the system would, until the condition holds. */
	void await(BooleanSupplier condition) throws Exception {
		// Runs at most 500 rounds of at least 10 ms each, then fails the assertion if the
		// condition still does not hold. Each round hands every pending started intent to its
		// service and then idles the main looper.
		for (int wait = 0; wait < 500 && !condition.getAsBoolean(); wait++) {
			Intent next;
			while ((next = shadowOf(app).getNextStartedService()) != null) {
				// asSubclass throws if a started service is not an IntentService, which fails the
				// test.
				Class<? extends IntentService> type = Class.forName(next.getComponent().getClassName()).asSubclass(IntentService.class);
				IntentService instance = started.get(type);
				if (instance == null) {
					instance = Robolectric.buildIntentService(type, next).create().get();
					started.put(type, instance);
				}
				instance.onStartCommand(next, 0, 1);
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	List<Intent> sent(String action) {
		List<Intent> found = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (intent.getAction().endsWith(action)) {
				found.add(intent);
			}
		}
		return found;
	}

	Intent last(String action) {
		List<Intent> found = sent(action);
		// Returns null when no broadcast with that action was sent, which callers poll for.
		return found.isEmpty() ? null : found.get(found.size() - 1);
	}

	String download(String name, CacheStatus expected) throws Exception {
		String uri = base + name;
		send("DOWNLOAD", "FROM_URI", uri);
		// The call returns as soon as the status equals the expected one; for "slow.mp3" that
		// status is DOWNLOADING, while the body is still stalled.
		await(() -> service.getStatus(uri) == expected);
		return uri;
	}

	@Test
	public void downloadsWithProgressIntoTheCacheFolder() throws Exception {
		String uri = download("episode.mp3", CacheStatus.DOWNLOADED);
		File file = new File(service.getFilePath(uri));
		assertEquals(new File(service.getCacheDirectory()), file.getParentFile());
		assertEquals(SIZE, file.length());
		assertTrue(service.isCached(uri));
		Intent progress = last("FileDownloader.broadcast.PROGRESS");
		assertEquals(SIZE, progress.getLongExtra("com.mivorio.dev232445.app387456.extra.PROGRESS_BYTES", 0));
		assertEquals(SIZE, progress.getLongExtra("com.mivorio.dev232445.app387456.extra.TOTAL_BYTES", 0));
		assertEquals(uri, last("AudioCache.broadcast.DOWNLOADED").getStringExtra(AudioCacheService.EXTRA_FROM_URI));
	}

	@Test
	public void cancelsARunningDownloadAndLeavesNoFile() throws Exception {
		String uri = download("slow.mp3", CacheStatus.DOWNLOADING);
		assertTrue(firstChunkSent.await(10, TimeUnit.SECONDS));
		// The test waits until no started intent is left unforwarded before it releases the
		// stalled response.
		service.cancelDownload(uri);
		await(() -> shadowOf(app).peekNextStartedService() == null);
		release.countDown();
		// The second CANCELLED comes when the download itself has stopped.
		await(() -> sent("FileDownloader.broadcast.CANCELLED").size() == 2);
		File file = new File(service.getFilePath(uri));
		// Neither the finished file nor its ".part" file may remain.
		assertFalse(file.exists() || new File(file.getPath() + ".part").exists());
		assertEquals(CacheStatus.CANCELLED, service.getStatus(uri));
		assertFalse(service.isCached(uri));
		// The downloader goes on with the next download.
		assertTrue(service.isCached(download("episode.mp3", CacheStatus.DOWNLOADED)));
	}

	@Test
	public void deletesADownloadedFile() throws Exception {
		String uri = download("episode.mp3", CacheStatus.DOWNLOADED);
		File file = new File(service.getFilePath(uri));
		send("DELETE", "FROM_URI", uri);
		await(() -> last("AudioCache.broadcast.DELETED") != null);
		assertFalse(file.exists());
		assertFalse(service.isCached(uri));
		assertEquals(CacheStatus.READY, service.getStatus(uri));
	}

	@Test
	public void keepsStatusAndPositionAcrossSaveAndLoad() throws Exception {
		send("LOAD_CACHE", "FILENAME", "Test_cache.dat");
		await(() -> "Test_cache.dat".equals(service.currentName));
		String uri = download("episode.mp3", CacheStatus.DOWNLOADED);
		service.setPosition(uri, 1234);
		send("SAVE_CACHE", "FILENAME", "Test_cache.dat");
		await(() -> last("AudioCache.broadcast.SAVED") != null);
		// Destroying and rebuilding the service drops its in-memory state, so the status and
		// position checked below can only come from the saved file.
		controller.destroy();
		await(() -> shadowOf(app).peekNextStartedService() == null);
		startCacheService();
		// A service that has loaded nothing does not write its empty map over the index.
		send("SAVE_CACHE", "FILENAME", "Test_cache.dat");
		// A null here means the save started no helper service.
		assertNull(shadowOf(app).peekNextStartedService());
		send("LOAD_CACHE", "FILENAME", "Test_cache.dat");
		await(() -> service.contains(uri));
		assertEquals(1234, service.getPosition(uri));
		assertEquals(CacheStatus.DOWNLOADED, service.getStatus(uri));
		assertTrue(service.isReady(uri));
	}

	@Test
	public void refusesAnAnswerThatIsNotAudio() throws Exception {
		for (String name : new String[] {"missing.mp3", "page.html"}) {
			String uri = download(name, CacheStatus.ERROR);
			Intent error = last("AudioCache.broadcast.ERROR");
			assertEquals(uri, error.getStringExtra(AudioCacheService.EXTRA_FROM_URI));
			assertFalse(new File(service.getFilePath(uri)).exists());
			assertFalse(service.isCached(uri));
		}
		// Checks the message of the most recent downloader error, the one for "page.html".
		assertEquals("Unacceptable content-type.", last("FileDownloader.broadcast.ERROR").getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE));
	}
}
