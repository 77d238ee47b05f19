package com.mivorio.dev232445.app387456;

import android.content.Context;
import android.content.res.Resources;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Builds a playlist from a section's track arrays (files, titles, descriptions, types). A screen
 * builds one on the main thread, from arrays that hold no feed. The playlist service rebuilds the
 * current playlist on its worker thread and expands each feed row into the feed's episodes, which
 * it downloads and reads through MediaCatalog; the service may cancel that from its main thread.
 */
public final class PlaylistExpander extends PlaylistTask {
	private static final int CONNECT_TIMEOUT_MILLIS = 30000;
	private static final int READ_TIMEOUT_MILLIS = 60000;

	private final String id;
	private String title = "";
	private String folder = "";
	private String ownerName = "";
	private String ownerClassName = "";
	private PlaylistMode mode = PlaylistMode.MANUAL;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlayerState playerState = PlayerState.Stopped;
	private int currentIndex = -1;
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();
	/** The rows of the track arrays, each {file, title, description, type}, turned into tracks by build(). */
	private final List<String[]> rows = new ArrayList<String[]>();

	/**
	 * For a screen: the screen's class names the playlist and is its owner.
	 */
	public PlaylistExpander(Context context) {
		this.id = context.getClass().getName();
		this.ownerName = this.id;
	}

	/**
	 * For the playlist service, which rebuilds the playlist with this id.
	 */
	public PlaylistExpander(String id, String title) {
		this.id = id;
		this.title = title;
	}

	/**
	 * Sets the asset folder of the tracks, e.g. "Podcast9263/podcast_playlist_387456_232445_9263".
	 */
	public PlaylistExpander setFolder(String folder) {
		this.folder = folder;
		return this;
	}

	/**
	 * Adds the rows of the track arrays named by these resource ids.
	 */
	public PlaylistExpander setTrackResources(Context context, int filesId, int titlesId, int descriptionsId, int typesId) {
		Resources resources = context.getResources();
		return addTracks(resources.getStringArray(filesId), resources.getStringArray(titlesId),
				resources.getStringArray(descriptionsId), resources.getStringArray(typesId));
	}

	/**
	 * Adds the rows of parallel track arrays; a feed row is expanded by build().
	 */
	public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		for (int i = 0; i < files.length; i++) {
			this.rows.add(new String[] { files[i], titles[i], descriptions[i], types[i] });
		}
		return this;
	}

	public PlaylistExpander setMode(PlaylistMode mode) {
		this.mode = mode;
		return this;
	}

	public PlaylistExpander setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
		return this;
	}

	public PlaylistExpander setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	/**
	 * Sets the class name of the screen that shows one track of the playlist.
	 */
	public PlaylistExpander setDetailActivity(String className) {
		this.ownerClassName = className;
		return this;
	}

	/**
	 * Carries over what the playlist being rebuilt holds besides its id and title: its tracks,
	 * which come before the rows' tracks, its folder, owners, modes, current track and player state.
	 */
	public PlaylistExpander copySettingsFrom(Playlist playlist) {
		this.tracks.addAll(playlist.getTracks());
		this.folder = playlist.getFolder();
		this.ownerName = playlist.getOwnerName();
		this.ownerClassName = playlist.getOwnerClassName();
		this.mode = playlist.getMode();
		this.playOrder = playlist.getPlayOrder();
		this.repeatMode = playlist.getRepeatMode();
		this.playerState = playlist.getPlayerState();
		this.currentIndex = playlist.getCurrentIndex();
		return this;
	}

	/**
	 * Stops the expansion; build() then returns null.
	 */
	public void cancel() {
		this.state = TaskState.CANCELLED;
	}

	/**
	 * Makes the playlist: the copied tracks, then a track for each row, where a feed row gives
	 * the feed's episodes. A track whose URI is already in the list is left out.
	 *
	 * @return the playlist, or null when the task was cancelled or a feed could not be read
	 */
	public Playlist build() {
		moveTo(TaskState.RUNNING);
		List<AudioItem> found = new ArrayList<AudioItem>(this.tracks);
		try {
			for (String[] row : this.rows) {
				SourceType type = SourceType.fromString(row[3]);
				if (type == SourceType.FEED) {
					found.addAll(readFeed(row[0]));
				}
				else {
					AudioItemBuilder builder = new AudioItemBuilder();
					builder.uri = row[0];
					builder.title = row[1];
					builder.description = row[2];
					builder.sourceType = type;
					found.add(builder.build());
				}
				if (isCancelled()) {
					return null;
				}
			}
		}
		catch (IOException | XmlPullParserException e) {
			e.printStackTrace();
			moveTo(TaskState.FAILED);
			return null;
		}
		List<AudioItem> items = new ArrayList<AudioItem>();
		Set<String> uris = new HashSet<String>();
		for (AudioItem item : found) {
			if (uris.add(item.getUri())) {
				items.add(item);
			}
		}
		Playlist playlist = new Playlist(this.id, this.title, this.folder, this.ownerName, this.ownerClassName,
				this.mode, items);
		if (playlist.isValidIndex(this.currentIndex)) {
			playlist.setCurrentIndex(this.currentIndex);
		}
		playlist.setPlayOrder(this.playOrder);
		playlist.setRepeatMode(this.repeatMode);
		playlist.setPlayerState(this.playerState);
		moveTo(TaskState.FINISHED);
		return isCancelled() ? null : playlist;
	}

	/**
	 * Downloads a feed and returns its first channel's tracks.
	 */
	private static List<AudioItem> readFeed(String url) throws IOException, XmlPullParserException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT_MILLIS);
		connection.setReadTimeout(READ_TIMEOUT_MILLIS);
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException(url + ": HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			try {
				return MediaCatalog.parse(in, null).getChannel().entries;
			}
			finally {
				in.close();
			}
		}
		finally {
			connection.disconnect();
		}
	}
}
