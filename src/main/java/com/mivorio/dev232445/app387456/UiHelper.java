package com.mivorio.dev232445.app387456;

import android.content.Context;

/**
 * Keeps the app's activity table: the class name and title of each podcast section, by index.
 */
public final class UiHelper {
	private UiHelper() {
	}

	/**
	 * Returns the index of the given activity class in the activity table, or -1 when it is not
	 * there.
	 */
	public static int getActivityIndex(Context context, String activityClassName) {
		String[] classes = context.getResources().getStringArray(R.array.activity_000_classes);
		for (int i = 0; i < classes.length; i++) {
			if (classes[i].equals(activityClassName)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the title of the activity at the given index, or the app's name for an index that
	 * is not in the table.
	 */
	public static String getActivityTitle(Context context, int index) {
		String[] titles = context.getResources().getStringArray(R.array.activity_000_titles);
		if (index < 0 || index >= titles.length) {
			return context.getString(R.string.app_name);
		}
		return titles[index];
	}
}
