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

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * SetRingtoneService run from the intent the list screens send, on section 9259's bundled intro.
 */
@RunWith(RobolectricTestRunner.class)
public class SetRingtoneServiceTest {
	private static final String FOLDER = "Podcast9259/podcast_playlist_387456_232445_9259";

	private final Application application = RuntimeEnvironment.getApplication();
	private final ShadowContentResolver resolver = shadowOf(this.application.getContentResolver());

	/** Sends an asset track as ringtone the way the screens do and returns the broadcast action. */
	private String setAsRingtone(String assetName) {
		AudioItemBuilder builder = new AudioItemBuilder();
		builder.uri = assetName;
		builder.title = "Podcast 9259 intro";
		builder.sourceType = SourceType.ASSET;
		Intent intent = new Intent(this.application, SetRingtoneService.class);
		intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.AUDIO_ITEM", builder.build());
		intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.AUDIO_FOLDER", FOLDER);
		intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		Robolectric.buildIntentService(SetRingtoneService.class, intent).create().get().onHandleIntent(intent);
		ShadowLooper.idleMainLooper();
		List<Intent> broadcasts = shadowOf(this.application).getBroadcastIntents();
		return broadcasts.get(broadcasts.size() - 1).getAction();
	}

	@Test
	public void anAssetTrackBecomesTheDefaultRingtoneAsAStoredCopy() throws Exception {
		// The media store's file for the first row inserted, as the device would give it.
		Uri row = Uri.parse(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/1");
		ByteArrayOutputStream stored = new ByteArrayOutputStream();
		this.resolver.registerOutputStream(row, stored);

		assertEquals("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_SET", setAsRingtone("intro.mp3"));
		assertEquals(row, RingtoneManager.getActualDefaultRingtoneUri(this.application, RingtoneManager.TYPE_RINGTONE));
		ByteArrayOutputStream asset = new ByteArrayOutputStream();
		InputStream in = this.application.getAssets().open(FOLDER + "/intro.mp3");
		for (int b; (b = in.read()) != -1;)
			asset.write(b);
		assertArrayEquals(asset.toByteArray(), stored.toByteArray());
		assertTrue(this.resolver.getInsertStatements().get(0).getContentValues().getAsBoolean(MediaStore.Audio.AudioColumns.IS_RINGTONE));
		assertEquals(this.application.getString(R.string.ringtone_set, this.application.getString(R.string.ringtone), "Podcast 9259 intro"),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aMissingAssetIsReportedAndSetsNothing() {
		assertEquals("com.mivorio.dev232445.app387456.SetRingtoneService.ERROR", setAsRingtone("missing.mp3"));
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(this.application, RingtoneManager.TYPE_RINGTONE));
		assertTrue(this.resolver.getInsertStatements().isEmpty());
		String ringtone = this.application.getString(R.string.ringtone);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(this.application.getString(R.string.unable_to_set, ringtone, "")));
	}
}
