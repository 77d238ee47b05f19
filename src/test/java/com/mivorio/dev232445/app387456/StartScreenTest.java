/*
 * Walks StartScreen's list row by row against SECTIONS. For each row it checks the title, waits
 * until the row's icon arrives through the main looper, taps the row, and checks the started class
 * and that activity's title.
 */
package com.mivorio.dev232445.app387456;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {
	/**
	 * Fifteen ids in row order; 9271 is absent, so rows must follow this array, not a numeric
	 * range.
	 */
	static final String[] SECTIONS = {"9259", "9260", "9261", "9262", "9263", "9264", "9265", "9266",
			"9267", "9268", "9269", "9270", "9272", "9273", "9274"};

	@Test
	public void listsEverySectionWithItsIconAndOpensItOnTap() throws Exception {
		StartScreen screen = Robolectric.buildActivity(StartScreen.class).setup().get();
		ListView list = screen.getListView();
		list.layout(0, 0, 480, 10000);
		assertEquals(SECTIONS.length, list.getAdapter().getCount());
		for (int i = 0; i < SECTIONS.length; i++) {
			// A null convertView makes the adapter build a fresh row for each position.
			android.view.View row = list.getAdapter().getView(i, null, list);
			assertEquals("Podcast " + SECTIONS[i], ((TextView) row.findViewById(R.id.start_title)).getText().toString());
			ImageView icon = (ImageView) row.findViewById(R.id.start_icon);
			// The loader thread delivers the icon through the main looper.
			for (int wait = 0; wait < 100 && icon.getDrawable() == null; wait++) {
				// At most 100 rounds of 20 ms, about two seconds per row, ending early once a
				// drawable is set.
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertNotNull("icon of " + SECTIONS[i], icon.getDrawable());
			shadowOf(list).performItemClick(i);
			Intent started = shadowOf(screen).getNextStartedActivity();
			// Row i must start the class named Podcast followed by that row's id, e.g. Podcast9259
			// for row 0.
			assertEquals("com.mivorio.dev232445.app387456.Podcast" + SECTIONS[i], started.getComponent().getClassName());
			Class<? extends Activity> opened = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
			// Only get() is called, so onCreate does not run and the title compared is the one
			// attached from the manifest.
			assertEquals("Podcast " + SECTIONS[i], Robolectric.buildActivity(opened, started).get().getTitle().toString());
		}
	}
}
