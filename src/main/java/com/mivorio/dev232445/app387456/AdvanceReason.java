package com.mivorio.dev232445.app387456;

/**
 * Why a playlist moves to its next track: a user action, or the end of the track being played.
 */
public enum AdvanceReason {
	MANUAL, AUTOMATIC
}
