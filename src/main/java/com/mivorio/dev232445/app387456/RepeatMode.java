package com.mivorio.dev232445.app387456;

/**
 * Whether playback repeats nothing, the current track or the whole playlist.
 */
public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
