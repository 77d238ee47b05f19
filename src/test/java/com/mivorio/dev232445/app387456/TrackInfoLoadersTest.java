/*
 * Runs three AsyncTask loaders through one helper. MetadataTask reads an asset descriptor and
 * UrlLoadTask a URL, each answered from tags primed in ShadowMediaMetadataRetriever for those
 * exact sources. StreamLoadTask fetches a page from a local HTTP server. Both callbacks write to
 * one shared field, which the helper returns after delivering the result on the main looper.
 */
package com.mivorio.dev232445.app387456;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.ServerSocket;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import podcasthost.PodcastHost;

@RunWith(RobolectricTestRunner.class)
public class TrackInfoLoadersTest {
	/**
	 * Not cleared between loads, so a load that delivers nothing returns the previous load's
	 * value, or null at the start of a test.
	 */
	private Object reported;

	private final TrackInfoCallback tags = new TrackInfoCallback() {
		public void onTrackInfoLoaded(TrackInfo info) {
			reported = info;
		}
	};

	private final ShareTargetListener statistics = new ShareTargetListener() {
		public void onShareTargetSelected(StreamInfo info) {
			reported = info;
		}
	};

	/** Runs the loader's background part, then delivers its result on the main looper. */
	private Object load(AsyncTask loader, Object source) throws Exception {
		loader.execute(source);
		// Waits up to 15 s for the background part and throws TimeoutException past that.
		loader.get(15, TimeUnit.SECONDS);
		// The result is posted to the main looper; idling runs the callback so reported is set
		// before being read.
		shadowOf(Looper.getMainLooper()).idle();
		return reported;
	}

	@Test
	public void assetAndRemoteFileLoadersReportTheTagsTheirSourceHolds() throws Exception {
		AssetFileDescriptor asset = RuntimeEnvironment.getApplication().getAssets()
				.openFd("Podcast9266/podcast_playlist_387456_232445_9266/intro.mp3");
		// No server is started for this url: the loader's result is expected to come from the tags
		// primed for this exact string.
		String url = "http://localhost:8089/Podcast9259/episode1.mp3";
		// The asset has no artist tag: its album artist stands in.
		holds(DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength()),
				MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
		// The url source has the artist key itself, unlike the asset.
		holds(DataSource.toDataSource(url), MediaMetadataRetriever.METADATA_KEY_ARTIST);
		// The single-source execute is the form several screens use.
		for (Object[] loaderAndSource : new Object[][] {{new MetadataTask(tags), asset}, {new UrlLoadTask(tags), url}}) {
			// The raw AsyncTask type allows the single-argument execute with either source.
			TrackInfo info = (TrackInfo) load((AsyncTask) loaderAndSource[0], loaderAndSource[1]);
			assertEquals("The Hosts", info.getArtist());
			assertEquals("The Show", info.getAlbum());
			assertEquals("2013", info.getYear());
		}
	}

	/**
	 * Primes three keys for one data source. The loader must open an equal source, the same
	 * descriptor with the same offset and length or the same url, for the shadow to find them.
	 */
	private static void holds(DataSource source, int artistKey) {
		ShadowMediaMetadataRetriever.addMetadata(source, artistKey, "The Hosts");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "The Show");
		ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_YEAR, "2013");
	}

	@Test
	public void streamLoadTaskReadsTheStatusLineOfTheStreamsServer() throws Exception {
		// Port 0 gives a free port, read back into the request url.
		HttpServer host = PodcastHost.start(0, Paths.get("stubs/podcast-host/www"));
		StreamInfo info;
		try {
			info = (StreamInfo) load(new StreamLoadTask(statistics), "http://localhost:" + host.getAddress().getPort() + "/live.mp3");
		} finally {
			// Stopped in finally so the port is released even when the load fails or times out.
			host.stop(0);
		}
		// These expected values must match the page content served from stubs/podcast-host/www;
		// editing that file changes them.
		assertEquals(12, info.getCurrentListeners());
		assertEquals(1, info.getStatus());
		assertEquals(20, info.getPeakListeners());
		assertEquals(100, info.getMaxListeners());
		assertEquals(9, info.getUniqueListeners());
		assertEquals(128, info.getBitrate());
		assertEquals("Live Show Title", info.getSongTitle());
	}

	@Test
	public void aStreamServerThatIsDownGivesNoStatistics() throws Exception {
		ServerSocket closed = new ServerSocket(0);
		// Closing the socket leaves its port with nothing listening, so the connection is refused.
		closed.close();
		// assertSame requires the loader to report the exact shared empty instance, not an equal
		// new object.
		assertSame(StreamInfo.empty(), load(new StreamLoadTask(statistics), "http://localhost:" + closed.getLocalPort() + "/live.mp3"));
	}
}
