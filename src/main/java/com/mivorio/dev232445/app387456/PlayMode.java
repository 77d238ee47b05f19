package com.mivorio.dev232445.app387456;

/**
 * How a remote track that is not cached yet is played: streamed, or downloaded and then played.
 * The names are the values of the play mode preference.
 */
public enum PlayMode {
	STREAM, DOWNLOAD
}
