/*
 * Registers two ACTION_SEND text/plain targets with the shadow package manager. It then inflates
 * podcast_list_options_menu through ActionBarSherlock's inflater and takes the ShareActionProvider
 * from its share item. The tests check the targets sub-menu, the intent started on a choice, the
 * order of the ActivityChooserView popup, and how a history file orders a later provider. Each
 * provider is given its own history file name, so one test can write or copy a file and have a
 * fresh provider read it.
 */
package com.mivorio.dev232445.app387456;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.SubMenu;

import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * The share item of the list menu, with two share targets registered in the package manager.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActionProviderTest {
	/**
	 * The tests expect each target's menu title to be its class name.
	 */
	private static final ComponentName ALPHA = new ComponentName("org.example.alpha", "org.example.alpha.Send");
	private static final ComponentName BETA = new ComponentName("org.example.beta", "org.example.beta.Send");

	/**
	 * Visible, so the chooser view later set as its content is attached to a window before its
	 * button is clicked.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();

	/** Inflates the list screens' menu and sets up its share item as the screens do. */
	private ShareActionProvider provider(String historyFile, String text) {
		ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
		for (ComponentName target : new ComponentName[] { ALPHA, BETA }) {
			// The IfNotPresent form keeps a second provider() call in one test from adding a
			// target twice.
			packageManager.addActivityIfNotPresent(target);
			packageManager.addIntentFilterForActivity(target, IntentFilter.create(Intent.ACTION_SEND, "text/plain"));
		}
		MenuBuilder menu = new MenuBuilder(activity);
		new MenuInflater(activity).inflate(R.menu.podcast_list_options_menu, menu);
		// The cast fails if the share item's action provider is of another class.
		ShareActionProvider provider = (ShareActionProvider) menu.findItem(R.id.share).getActionProvider();
		provider.setShareHistoryFileName(historyFile);
		// The text a chosen target must receive, checked on the started intent.
		provider.setShareIntent(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text));
		return provider;
	}

	private SubMenu targets(ShareActionProvider provider) {
		SubMenu subMenu = new MenuBuilder(activity).addSubMenu("share");
		// Fills a fresh sub-menu on each call, so the order reflects the history as it stands at
		// that moment.
		provider.onPrepareSubMenu(subMenu);
		return subMenu;
	}

	@Test
	public void choosingATargetStartsItWithTheTextAndPutsItFirst() throws Exception {
		String text = activity.getString(R.string.listening_to, "Episode 1");
		ShareActionProvider provider = provider("list_share_history.xml", text);
		SubMenu targets = targets(provider);
		assertEquals(2, targets.size());
		assertEquals(ALPHA.getClassName(), targets.getItem(0).getTitle().toString());
		assertEquals(BETA.getClassName(), targets.getItem(1).getTitle().toString());

		// Identifier 1 is expected to select BETA, the second entry, so item ids follow positions
		// from 0.
		targets.performIdentifierAction(1, 0);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(BETA, started.getComponent());
		assertEquals(text, started.getStringExtra(Intent.EXTRA_TEXT));

		// Next time, in the action bar's list, the chosen target comes first and starts on a tap.
		ActivityChooserView view = (ActivityChooserView) provider.onCreateActionView();
		activity.setContentView(view);
		// Opens the popup list of targets.
		view.findViewById(R.id.share_chooser_button).performClick();
		ListView list = view.getListPopupWindow().getListView();
		assertEquals(2, list.getCount());
		// Position 0 must now be BETA because the previous choice was recorded.
		list.performItemClick(null, 0, 0);
		assertEquals(BETA, shadowOf(activity).getNextStartedActivity().getComponent());

		// The choice is kept in the history file: a copy of it orders a new list the same way.
		Files.copy(activity.getFileStreamPath("list_share_history.xml").toPath(), activity.getFileStreamPath("copied_history.xml").toPath());
		// A new provider reading only the copied file must rank BETA first, showing the choice was
		// written to disk under getFileStreamPath.
		assertEquals(BETA.getClassName(), targets(provider("copied_history.xml", text)).getItem(0).getTitle().toString());
	}

	/** A record whose activity cannot be read is passed over. */
	@Test
	public void anUnreadableHistoryRecordIsSkipped() throws Exception {
		try (FileOutputStream out = activity.openFileOutput("earlier_history.xml", Activity.MODE_PRIVATE)) {
			// BETA at time 1 comes first and is well formed; the record at time 2 has an empty
			// activity name that cannot become a component.
			out.write(("<history><record activity=\"" + BETA.flattenToString() + "\" time=\"1\" weight=\"1.0\" />"
					+ "<record activity=\"\" time=\"2\" weight=\"1.0\" /></history>").getBytes("UTF-8"));
		}
		SubMenu targets = targets(provider("earlier_history.xml", "text"));
		// The good record must still rank BETA first, so the rest of the file is read after the
		// bad record.
		assertEquals(BETA.getClassName(), targets.getItem(0).getTitle().toString());
	}
}
