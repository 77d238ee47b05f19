package com.mivorio.dev232445.app387456;

/**
 * State of the audio player. The names are sent in broadcasts and saved in preferences as they
 * are.
 */
public enum PlayerState {
	Preparing, Playing, Paused, Stopped
}
