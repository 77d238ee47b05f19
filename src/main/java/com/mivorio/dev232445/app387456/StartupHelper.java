package com.mivorio.dev232445.app387456;

import android.app.Activity;

/**
 * The list screens' start-up hook, called once from each list screen's onCreate.
 */
public final class StartupHelper {
	private StartupHelper() {
	}

	/**
	 * The app keeps no statistics and has no other start-up work, so a list screen's start
	 * changes nothing here.
	 */
	public static void init(Activity activity) {
	}
}
