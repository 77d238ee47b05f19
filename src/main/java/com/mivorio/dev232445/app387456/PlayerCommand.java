package com.mivorio.dev232445.app387456;

/**
 * Commands whose availability depends on the player's state, see AudioPlayer.supports.
 */
public enum PlayerCommand {
	PAUSE, SEEK_TO
}
