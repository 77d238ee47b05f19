package com.mivorio.dev232445.app387456;

/**
 * Told on the main thread whether FileDeleteTask deleted its file.
 */
interface FileDeleteCallback {
	void onDeleteFinished(boolean wasSuccessful);
}
