package com.mivorio.dev232445.app387456;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Keeps the app's activity table: the class name and title of each podcast section, by index.
 * Sets up the screens' action bars and handles the menu items all screens share.
 */
public final class UiHelper {
	/**
	 * The end of an episode screen's class name; the rest names its list screen.
	 */
	private static final String EPISODE_SUFFIX = "_Episode";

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

	/**
	 * Returns the index of the calling activity itself in the activity table, or -1.
	 */
	public static int getActivityIndex(Context context) {
		return getActivityIndex(context, context.getClass().getName());
	}

	/**
	 * Shows the home button with the given icon (none for 0); homeAsUp marks it as going up.
	 */
	public static void setupActionBar(ActionBar actionBar, boolean homeAsUp, int iconResId) {
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(homeAsUp);
		if (iconResId != 0) {
			actionBar.setIcon(iconResId);
		}
	}

	public static void setTitle(ActionBar actionBar, CharSequence title) {
		actionBar.setTitle(title);
	}

	/**
	 * Colours the action bar for the activity at the given index; a missing action bar or an
	 * index not in the table leaves it as it is.
	 */
	public static void applyActionBarStyle(ActionBar actionBar, int index) {
		if (actionBar == null) {
			return;
		}
		TypedArray colors = actionBar.getThemedContext().getResources().obtainTypedArray(R.array.activity_000_colors);
		if (index >= 0 && index < colors.length()) {
			actionBar.setBackgroundDrawable(new ColorDrawable(colors.getColor(index, 0)));
		}
		colors.recycle();
	}

	/**
	 * Adds the menu items all screens share to a screen's own menu. Every screen's own menu
	 * already holds each item it handles, the settings item too, so none is added.
	 */
	public static void addCommonMenuItems(MenuInflater inflater, Menu menu, boolean includeStandardItems) {
	}

	/**
	 * Handles the menu items the screens leave to it: the home button goes up from an episode
	 * screen to its list screen, and from a list screen to the start screen. Returns false for
	 * any other item.
	 */
	public static boolean handleMenuItem(Activity activity, MenuItem item) {
		if (item.getItemId() != android.R.id.home) {
			return false;
		}
		String name = activity.getClass().getName();
		Intent up = new Intent();
		if (name.endsWith(EPISODE_SUFFIX)) {
			up.setClassName(activity, name.substring(0, name.length() - EPISODE_SUFFIX.length()));
		} else if (getActivityIndex(activity) >= 0) {
			up.setClass(activity, StartScreen.class);
		} else {
			return false;
		}
		// An open parent is brought back rather than stacked again; one not open is started.
		up.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(up);
		activity.finish();
		return true;
	}
}
