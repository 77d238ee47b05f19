/*
 * Checks two model types without any service. An AudioItem put into an Intent extra, written to a
 * Parcel and read back keeps its identity and stream flags. A Playlist of two items moves
 * according to its repeat mode and to whether the advance is automatic or manual.
 */
package com.mivorio.dev232445.app387456;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Parcel;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {
	private static AudioItem item(String uri, SourceType type) {
		AudioItemBuilder builder = new AudioItemBuilder();
		builder.uri = uri;
		builder.title = "Title " + uri;
		builder.date = "Mon, 01 Jan 2024 10:00:00 GMT";
		builder.artist = "Artist";
		builder.sourceType = type;
		builder.duration = 95;
		return builder.build();
	}

	@Test
	public void audioItemKeepsItsValuesThroughAnIntentParcel() {
		AudioItem sent = item("http://localhost:8089/live", SourceType.STREAM);
		Intent intent = new Intent("STATE_CHANGED").putExtra("CURRENT_ITEM", sent);
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// The parcel must be rewound to position 0 before the Intent can be read back from it.
		parcel.setDataPosition(0);
		Intent received = Intent.CREATOR.createFromParcel(parcel);
		// The extras class loader is set so the unparcelled Intent can find AudioItem's creator.
		received.setExtrasClassLoader(AudioItem.class.getClassLoader());
		AudioItem item = received.getParcelableExtra("CURRENT_ITEM");
		parcel.recycle();
		assertTrue(item.isSameAs(sent));
		assertTrue(item.isLiveStream() && item.isRemote());
		assertFalse(item.isSameAs(item("intro.mp3", SourceType.ASSET)));
	}

	@Test
	public void playlistMovesByRepeatMode() {
		Playlist playlist = new Playlist("id", "", "", "", "", PlaylistMode.MANUAL,
				Arrays.asList(item("a", SourceType.URI), item("b", SourceType.URI)));
		playlist.setCurrentIndex(1);
		playlist.setRepeatMode(RepeatMode.ONE_TRACK);
		assertTrue(playlist.moveToNext(AdvanceReason.AUTOMATIC));
		assertEquals(1, playlist.getCurrentIndex());
		// Under ONE_TRACK a manual next is refused and the index stays at 1, while an automatic
		// one repeats it.
		assertFalse(playlist.moveToNext(AdvanceReason.MANUAL));
		assertEquals(1, playlist.getCurrentIndex());
		playlist.setRepeatMode(RepeatMode.ALL_TRACKS);
		// ALL_TRACKS wraps from the last index, 1, to "a"; moveToPrevious from index 0 then wraps
		// back to 1.
		assertTrue(playlist.moveToNext(AdvanceReason.AUTOMATIC));
		assertEquals("a", playlist.getCurrentItem().getUri());
		playlist.moveToPrevious();
		assertEquals(1, playlist.getCurrentIndex());
	}
}
