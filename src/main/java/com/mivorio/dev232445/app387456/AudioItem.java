package com.mivorio.dev232445.app387456;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. Items are built with AudioItemBuilder and never change; they travel in
 * intents, so two items are the same when their values are.
 */
public final class AudioItem implements Parcelable {
	public static final Parcelable.Creator CREATOR = new AudioItemCreator();

	/**
	 * When not tracking, an empty item is used so no track ever counts as the current one.
	 */
	private static final AudioItem EMPTY = new AudioItemBuilder().build();

	/** The track's identity and cache key: an asset or file name, or a URL. */
	final String uri;
	/** The URL the player resolved for the track, or "" when there is none. */
	final String url;
	final String title;
	final String description;
	/** The date as the source wrote it, e.g. a feed's pubDate. */
	final String date;
	final String artist;
	final String album;
	final SourceType sourceType;
	/** Duration in seconds; zero when unknown. */
	final int duration;

	/**
	 * The byte argument only marks this package constructor, which the builder calls.
	 */
	AudioItem(AudioItemBuilder builder, byte unused) {
		this.uri = builder.uri;
		this.url = builder.url;
		this.title = builder.title;
		this.description = builder.description;
		this.date = builder.date;
		this.artist = builder.artist;
		this.album = builder.album;
		this.sourceType = builder.sourceType;
		this.duration = builder.duration;
	}

	/**
	 * Reads the fields in the order writeToParcel writes them. The byte argument only marks this
	 * package constructor, which AudioItemCreator calls.
	 */
	AudioItem(Parcel parcel, byte unused) {
		this.uri = parcel.readString();
		this.url = parcel.readString();
		this.title = parcel.readString();
		this.description = parcel.readString();
		this.date = parcel.readString();
		this.artist = parcel.readString();
		this.album = parcel.readString();
		this.sourceType = SourceType.valueOf(parcel.readString());
		this.duration = parcel.readInt();
	}

	public static AudioItem empty() {
		return EMPTY;
	}

	public String getUri() {
		return this.uri;
	}

	/**
	 * The key the item is known by in the cache and the services: its URI.
	 */
	public String getKey() {
		return this.uri;
	}

	public String getUrl() {
		return this.url;
	}

	public String getTitle() {
		return this.title;
	}

	public String getDescription() {
		return this.description;
	}

	public String getDate() {
		return this.date;
	}

	public String getArtist() {
		return this.artist;
	}

	public String getAlbum() {
		return this.album;
	}

	public int getDuration() {
		return this.duration;
	}

	public SourceType getTrackType() {
		return this.sourceType;
	}

	/**
	 * True for a track that comes over the network: a remote file or a live stream.
	 */
	public boolean isRemote() {
		return this.sourceType == SourceType.URI || this.sourceType == SourceType.STREAM;
	}

	/**
	 * True for a file bundled in the app's assets, under the playlist's folder.
	 */
	public boolean isAsset() {
		return this.sourceType == SourceType.ASSET;
	}

	/**
	 * True for a track that plays from the device, an asset or a local file, without the cache.
	 */
	public boolean isLocalFile() {
		return this.sourceType == SourceType.ASSET || this.sourceType == SourceType.FILE;
	}

	public boolean isLiveStream() {
		return this.sourceType.isLiveStream();
	}

	/**
	 * True for a track with nothing to play: a feed that was not expanded into tracks.
	 */
	public boolean isUnsupported() {
		return this.sourceType == SourceType.FEED;
	}

	/**
	 * Compares all values; a null item is never the same.
	 */
	public boolean isSameAs(AudioItem other) {
		return other != null && this.duration == other.duration && this.sourceType == other.sourceType
				&& this.uri.equals(other.uri) && this.url.equals(other.url) && this.title.equals(other.title)
				&& this.description.equals(other.description) && this.date.equals(other.date)
				&& this.artist.equals(other.artist) && this.album.equals(other.album);
	}

	/**
	 * True when both are null or both hold the same values.
	 */
	public static boolean isSameItem(AudioItem first, AudioItem second) {
		return first == second || (first != null && first.isSameAs(second));
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(this.uri);
		parcel.writeString(this.url);
		parcel.writeString(this.title);
		parcel.writeString(this.description);
		parcel.writeString(this.date);
		parcel.writeString(this.artist);
		parcel.writeString(this.album);
		parcel.writeString(this.sourceType.name());
		parcel.writeInt(this.duration);
	}
}
