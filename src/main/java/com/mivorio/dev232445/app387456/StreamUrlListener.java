package com.mivorio.dev232445.app387456;

/**
 * Receives the result of a live stream's URL lookup.
 */
interface StreamUrlListener {
	/**
	 * url is the address found, altUrl the one to fall back on; either may be null or empty.
	 */
	void onStreamUrlsResolved(String url, String altUrl);
}
