package com.mivorio.dev232445.app387456;

/**
 * Collects the tags of a file for a TrackInfo. A tag the reader did not find (null) is kept as an
 * empty string.
 */
public final class TrackInfoBuilder {
	private String title = "";
	private String artist = "";
	private String album = "";
	private String year = "";
	private String duration = "";
	private String genre = "";

	private static String text(String value) {
		return value == null ? "" : value;
	}

	public TrackInfoBuilder setTitle(String title) {
		this.title = text(title);
		return this;
	}

	public TrackInfoBuilder setArtist(String artist) {
		this.artist = text(artist);
		return this;
	}

	public TrackInfoBuilder setAlbum(String album) {
		this.album = text(album);
		return this;
	}

	public TrackInfoBuilder setYear(String year) {
		this.year = text(year);
		return this;
	}

	public TrackInfoBuilder setDuration(String duration) {
		this.duration = text(duration);
		return this;
	}

	public TrackInfoBuilder setGenre(String genre) {
		this.genre = text(genre);
		return this;
	}

	public TrackInfo build() {
		return new TrackInfo(this.title, this.artist, this.album, this.year, this.duration, this.genre);
	}
}
