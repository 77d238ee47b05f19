package com.mivorio.dev232445.app387456;

/**
 * Audio focus held by AudioService: none (pause), none but may duck (lower volume), or focused.
 */
public enum AudioFocusState {
	NoFocusNoDuck, NoFocusCanDuck, Focused
}
