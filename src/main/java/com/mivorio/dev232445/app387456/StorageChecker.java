package com.mivorio.dev232445.app387456;

import android.os.Environment;

/**
 * Tells what the external storage, where the downloads are kept, allows now.
 */
public final class StorageChecker {
	private StorageChecker() {
	}

	/**
	 * Whether the external storage can be read: mounted, writable or read-only.
	 */
	public static boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/**
	 * Whether the external storage can be written, so a download can be saved.
	 */
	public static boolean isExternalStorageWritable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
