package com.mivorio.dev232445.app387456;

/**
 * Mode a playlist is built with.
 */
public enum PlaylistMode {
	MANUAL
}
