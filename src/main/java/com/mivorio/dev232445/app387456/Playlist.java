package com.mivorio.dev232445.app387456;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * The tracks of a podcast section with the current track, the play order, the repeat mode and the
 * player's state. One instance is shared by the section's screens and the audio service, so the
 * track list is fixed and only the selection and the modes change. PlaylistExpander builds
 * playlists and PlaylistStorage saves and restores them.
 */
public final class Playlist {
	private static final Random RANDOM = new Random();

	private final String id;
	private final String title;
	private final String folder;
	private final String ownerName;
	private final String ownerClassName;
	private final PlaylistMode mode;
	private final List<AudioItem> tracks;
	/** Will be -1 if not set. */
	private int currentIndex = -1;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private PlayOrder playOrder = PlayOrder.SEQUENTIAL;
	private PlayerState playerState = PlayerState.Stopped;

	/**
	 * @param id identifies the logical playlist; never null
	 * @param folder the asset folder of the tracks, e.g. "Podcast9263/podcast_playlist_387456_232445_9263"
	 * @param ownerName the class name of the screen that made the playlist
	 * @param ownerClassName the class name of the screen that shows one of its tracks
	 */
	Playlist(String id, String title, String folder, String ownerName, String ownerClassName, PlaylistMode mode,
			List<AudioItem> tracks) {
		this.id = id;
		this.title = title;
		this.folder = folder;
		this.ownerName = ownerName;
		this.ownerClassName = ownerClassName;
		this.mode = mode;
		this.tracks = new ArrayList<AudioItem>(tracks);
	}

	/**
	 * True when any row of the track arrays is a feed, which is expanded into tracks by the
	 * playlist service; otherwise the playlist is built from the arrays alone.
	 */
	public static boolean isExpandable(Context context, int typesId, int filesId) {
		Resources resources = context.getResources();
		String[] types = resources.getStringArray(typesId);
		String[] files = resources.getStringArray(filesId);
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (SourceType.fromString(types[i]) == SourceType.FEED) {
				return true;
			}
		}
		return false;
	}

	public String getId() {
		return this.id;
	}

	public String getTitle() {
		return this.title;
	}

	public String getFolder() {
		return this.folder;
	}

	public String getOwnerName() {
		return this.ownerName;
	}

	public String getOwnerClassName() {
		return this.ownerClassName;
	}

	public PlaylistMode getMode() {
		return this.mode;
	}

	/**
	 * Returns the tracks; the list cannot be changed.
	 */
	public List<AudioItem> getTracks() {
		return Collections.unmodifiableList(this.tracks);
	}

	public int size() {
		return this.tracks.size();
	}

	public boolean isValidIndex(int index) {
		return index >= 0 && index < this.tracks.size();
	}

	/**
	 * Returns the track at the index, or null when there is none.
	 */
	public AudioItem getItem(int index) {
		return isValidIndex(index) ? this.tracks.get(index) : null;
	}

	/**
	 * Returns the URI of the track at the index, or "" when there is none.
	 */
	public String getUri(int index) {
		return isValidIndex(index) ? this.tracks.get(index).getUri() : "";
	}

	/**
	 * Returns the index of the first track with the URI, or -1.
	 */
	public int indexOfUri(String uri) {
		for (int i = 0; i < this.tracks.size(); i++) {
			if (this.tracks.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the index of the first track with the same values as the item, or -1.
	 */
	public int indexOfItem(AudioItem item) {
		for (int i = 0; i < this.tracks.size(); i++) {
			if (this.tracks.get(i).isSameAs(item)) {
				return i;
			}
		}
		return -1;
	}

	public int getCurrentIndex() {
		return this.currentIndex;
	}

	public void setCurrentIndex(int index) {
		this.currentIndex = index;
	}

	public boolean isCurrentIndex(int index) {
		return index == this.currentIndex && isValidIndex(index);
	}

	/**
	 * Returns the current track, or null when there is none.
	 */
	public AudioItem getCurrentItem() {
		return getItem(this.currentIndex);
	}

	/**
	 * True when the other playlist has the same id, whatever its tracks and selection.
	 */
	public boolean isSamePlaylist(Playlist other) {
		return other != null && this.id.equals(other.id);
	}

	public RepeatMode getRepeatMode() {
		return this.repeatMode;
	}

	public void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	public PlayOrder getPlayOrder() {
		return this.playOrder;
	}

	public void setPlayOrder(PlayOrder playOrder) {
		this.playOrder = playOrder;
	}

	public PlayerState getPlayerState() {
		return this.playerState;
	}

	public void setPlayerState(PlayerState playerState) {
		this.playerState = playerState;
	}

	/**
	 * Moves the current track on. A track that ends (AUTOMATIC) is kept when one track repeats; in
	 * shuffle order any other track follows. At the end of the list the selection goes back to the
	 * first track only when all tracks repeat.
	 *
	 * @return false when nothing follows: the list is empty or its end was reached
	 */
	public boolean moveToNext(AdvanceReason reason) {
		int size = this.tracks.size();
		if (size == 0) {
			return false;
		}
		if (reason == AdvanceReason.AUTOMATIC && this.repeatMode == RepeatMode.ONE_TRACK && isValidIndex(this.currentIndex)) {
			return true;
		}
		int next = this.currentIndex + 1;
		if (this.playOrder == PlayOrder.SHUFFLE && size > 1) {
			next = (next + RANDOM.nextInt(size - 1)) % size;
		}
		if (next >= size) {
			if (this.repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			next = 0;
		}
		this.currentIndex = next;
		return true;
	}

	/**
	 * Moves the current track back; before the first track it goes to the last one only when all
	 * tracks repeat, and otherwise stays on the first.
	 */
	public void moveToPrevious() {
		int size = this.tracks.size();
		if (size > 0) {
			int previous = this.currentIndex - 1;
			if (previous < 0) {
				previous = this.repeatMode == RepeatMode.ALL_TRACKS ? size - 1 : 0;
			}
			this.currentIndex = previous;
		}
	}
}
