package com.mivorio.dev232445.app387456;

/**
 * Order in which the tracks of a playlist follow each other.
 */
public enum PlayOrder {
	SEQUENTIAL, SHUFFLE
}
