/*
 * Each test calls SetRingtoneService's onHandleIntent directly with an audio item, an asset folder
 * and a ringtone type. It then checks four results: the last broadcast action, the system default
 * sound for that type, the bytes written for the first media-store row and the latest toast. The
 * shadow content resolver records every insert and writes into a buffer registered for row 1. This
 * lets a test compare the stored copy with the asset, or with the file a local HTTP server sent.
 */
package com.mivorio.dev232445.app387456;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.common.io.ByteStreams;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import podcasthost.PodcastHost;

/**
 * SetRingtoneService run from the intent the list screens send, on section 9259's tracks.
 */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
	/**
	 * Passed as AUDIO_FOLDER. The asset test reads FOLDER + "/intro.mp3" for comparison, so the
	 * service is expected to open assets at this folder joined with the item's uri.
	 */
	private static final String FOLDER = "Podcast9259/podcast_playlist_387456_232445_9259";
	/**
	 * The action expected when a sound is set; a failure is expected to broadcast the ERROR action
	 * of the same service instead.
	 */
	private static final String SET = "com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_SET";
	/**
	 * The uri the tests expect the service's first insert into the external audio table to get;
	 * the default-sound checks compare against it.
	 */
	private static final Uri FIRST_ROW = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/1");

	private final Application application = RuntimeEnvironment.getApplication();
	/**
	 * Records insert statements and hands out the output stream registered for a uri, so nothing
	 * reaches a real media store.
	 */
	private final ShadowContentResolver resolver = shadowOf(this.application.getContentResolver());

	/** Sends a track of the given type the way the screens do and returns the broadcast action. */
	private String set(String uri, SourceType sourceType, int type) {
		// Only the uri, title and source type are set; the title is the one the success toast must
		// repeat.
		AudioItemBuilder builder = new AudioItemBuilder();
		builder.uri = uri;
		builder.title = "Podcast 9259 intro";
		builder.sourceType = sourceType;
		Intent intent = new Intent(this.application, SetRingtoneService.class);
		intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.AUDIO_ITEM", builder.build());
		intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.AUDIO_FOLDER", FOLDER);
		intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_TYPE", type);
		// create() runs the service's onCreate, and onHandleIntent is then called on the test
		// thread, so all of its work is done when the call returns.
		Robolectric.buildIntentService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
		// Runs work the service posted to the main looper, so toasts and broadcasts sent from
		// there are recorded before being read.
		ShadowLooper.idleMainLooper();
		List<Intent> broadcasts = shadowOf(this.application).getBroadcastIntents();
		// Only the newest broadcast counts; if the service sent none, get(-1) throws and the test
		// fails.
		return broadcasts.get(broadcasts.size() - 1).getAction();
	}

	/** The media store's file for the first row inserted, as the device would give it. */
	private ByteArrayOutputStream firstRow() {
		ByteArrayOutputStream stored = new ByteArrayOutputStream();
		// Must be registered before set() runs, or the service's write to row 1 would not land in
		// this buffer.
		this.resolver.registerOutputStream(FIRST_ROW, stored);
		return stored;
	}

	@Test
	public void anAssetTrackBecomesTheDefaultRingtoneAsAStoredCopy() throws Exception {
		ByteArrayOutputStream stored = firstRow();
		assertEquals(SET, set("intro.mp3", SourceType.ASSET, RingtoneManager.TYPE_RINGTONE));
		assertEquals(FIRST_ROW, RingtoneManager.getActualDefaultRingtoneUri(this.application, RingtoneManager.TYPE_RINGTONE));
		assertArrayEquals(ByteStreams.toByteArray(this.application.getAssets().open(FOLDER + "/intro.mp3")), stored.toByteArray());
		// The first insert's values must flag the row as a ringtone.
		assertTrue(this.resolver.getInsertStatements().get(0).getContentValues().getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
		assertEquals(this.application.getString(R.string.ringtone_set, this.application.getString(R.string.ringtone), "Podcast 9259 intro"),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRemoteTrackIsDownloadedAsTheAlarmSound() throws Exception {
		ByteArrayOutputStream stored = firstRow();
		// Port 0 lets the system choose a free port, and the url below is built from the port
		// actually bound.
		HttpServer host = PodcastHost.start(0, Paths.get("stubs/podcast-host/www"));
		try {
			String uri = "http://localhost:" + host.getAddress().getPort() + "/Podcast9259/episode1.mp3";
			assertEquals(SET, set(uri, SourceType.URI, RingtoneManager.TYPE_ALARM));
		} finally {
			// Stopped in finally so the server is shut down even when the broadcast check fails.
			host.stop(0);
		}
		assertEquals(FIRST_ROW, RingtoneManager.getActualDefaultRingtoneUri(this.application, RingtoneManager.TYPE_ALARM));
		// The stored copy must equal the served file byte for byte.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/podcast-host/www/Podcast9259/episode1.mp3")), stored.toByteArray());
	}

	@Test
	public void aMissingAssetIsReportedAndSetsNothing() {
		assertEquals("com.mivorio.dev232445.app387456.SetRingtoneService.ERROR", set("missing.mp3", SourceType.ASSET, RingtoneManager.TYPE_RINGTONE));
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(this.application, RingtoneManager.TYPE_RINGTONE));
		// A failed asset read must leave the media store untouched.
		assertTrue(this.resolver.getInsertStatements().isEmpty());
		String ringtone = this.application.getString(R.string.ringtone);
		// The reason is formatted as an empty string so only the fixed prefix is compared; this
		// works as long as that placeholder ends the resource string.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(this.application.getString(R.string.unable_to_set, ringtone, "")));
	}
}
