package com.mivorio.dev232445.app387456;

/**
 * Tags read from an audio file, shown in the track info dialog. No field is null.
 */
public final class TrackInfo {
	private static final TrackInfo EMPTY = new TrackInfoBuilder().build();

	final String title;
	final String artist;
	final String album;
	final String year;
	/** The duration in milliseconds as the file's tag gives it. */
	final String duration;
	final String genre;

	TrackInfo(String title, String artist, String album, String year, String duration, String genre) {
		this.title = title;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.duration = duration;
		this.genre = genre;
	}

	/**
	 * The info of a file whose tags could not be read: every field is empty.
	 */
	public static TrackInfo empty() {
		return EMPTY;
	}

	public String getArtist() {
		return this.artist;
	}

	public String getAlbum() {
		return this.album;
	}

	public String getYear() {
		return this.year;
	}
}
