package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.util.Log;
import android.util.Xml;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

/**
 * The share targets of one share history file: the activities that accept the share intent,
 * ordered by ActivitySorter from the history of earlier choices. Every provider that names the
 * same file shares one factory. Observers hear of every change of the list or its order.
 */
final class ShareIntentFactory extends DataSetObservable
{
	private static final String TAG = "ShareIntentFactory";

	/**
	 * The history keeps the newest choices only; older ones weigh next to nothing in the sort.
	 */
	private static final int MAX_HISTORY_SIZE = 50;

	private static final Map<String, ShareIntentFactory> factories = new HashMap<String, ShareIntentFactory>();

	private final Context context;
	private final String historyFileName;
	private final ListPairListener sorter = new ActivitySorter(this, (byte) 0);
	private final List<WeightedResolveInfo> activities = new ArrayList<WeightedResolveInfo>();

	/**
	 * Earlier choices, oldest first.
	 */
	private final List<ActivityTimeWeight> history = new ArrayList<ActivityTimeWeight>();

	private Intent intent;

	private ShareIntentFactory(final Context context, final String historyFileName)
	{
		this.context = context;
		this.historyFileName = historyFileName;
		readHistory();
	}

	/**
	 * Returns the factory of the history file, made and given the file's history on first use.
	 */
	static ShareIntentFactory create(final Context context, final String historyFileName)
	{
		ShareIntentFactory factory = factories.get(historyFileName);
		if (factory == null) {
			factory = new ShareIntentFactory(context.getApplicationContext(), historyFileName);
			factories.put(historyFileName, factory);
		}
		return factory;
	}

	/**
	 * Sets the intent to share and lists the activities that accept it.
	 */
	void setIntent(final Intent intent)
	{
		this.intent = intent;
		this.activities.clear();
		if (intent != null) {
			for (final ResolveInfo info : this.context.getPackageManager().queryIntentActivities(intent, 0)) {
				this.activities.add(new WeightedResolveInfo(this, info));
			}
		}
		sort();
	}

	int getActivityCount()
	{
		return this.activities.size();
	}

	ResolveInfo getActivity(final int index)
	{
		return this.activities.get(index).resolveInfo;
	}

	/**
	 * Chooses the target at the index: records the choice in the history and returns the share
	 * intent addressed to it, or null if there is no such target.
	 */
	Intent intentFor(final int index)
	{
		if (this.intent == null || index < 0 || index >= this.activities.size()) {
			return null;
		}
		final ActivityInfo info = this.activities.get(index).resolveInfo.activityInfo;
		final ComponentName target = new ComponentName(info.packageName, info.name);
		this.history.add(new ActivityTimeWeight(target, System.currentTimeMillis(), 1f));
		if (this.history.size() > MAX_HISTORY_SIZE) {
			this.history.remove(0);
		}
		writeHistory();
		sort();
		return new Intent(this.intent).setComponent(target);
	}

	private void sort()
	{
		this.sorter.onListsLoaded(this.activities, this.history);
		notifyChanged();
	}

	/**
	 * Reads the records of the history file; a missing file is an empty history.
	 */
	private void readHistory()
	{
		try {
			final FileInputStream in = this.context.openFileInput(this.historyFileName);
			try {
				final XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				while (parser.next() != XmlPullParser.END_DOCUMENT) {
					if (parser.getEventType() == XmlPullParser.START_TAG && "record".equals(parser.getName())) {
						final ActivityTimeWeight record = new ActivityTimeWeight(XmlUtils.getAttribute(parser, "activity"),
							Long.parseLong(XmlUtils.getAttribute(parser, "time")), Float.parseFloat(XmlUtils.getAttribute(parser, "weight")));
						// A record whose activity cannot be read has nothing to sort by.
						if (record.activity != null) {
							this.history.add(record);
						}
					}
				}
			} finally {
				in.close();
			}
		} catch (final FileNotFoundException e) {
			// Nothing has been shared yet.
		} catch (final IOException | XmlPullParserException | NumberFormatException e) {
			Log.e(TAG, "Cannot read the share history " + this.historyFileName, e);
		}
	}

	private void writeHistory()
	{
		try {
			final FileOutputStream out = this.context.openFileOutput(this.historyFileName, Context.MODE_PRIVATE);
			try {
				final XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(out, "UTF-8");
				serializer.startDocument("UTF-8", Boolean.TRUE);
				serializer.startTag(null, "history");
				for (final ActivityTimeWeight record : this.history) {
					serializer.startTag(null, "record");
					serializer.attribute(null, "activity", record.activity.flattenToString());
					serializer.attribute(null, "time", String.valueOf(record.time));
					serializer.attribute(null, "weight", String.valueOf(record.weight));
					serializer.endTag(null, "record");
				}
				serializer.endTag(null, "history");
				serializer.endDocument();
			} finally {
				out.close();
			}
		} catch (final IOException e) {
			Log.e(TAG, "Cannot write the share history " + this.historyFileName, e);
		}
	}
}
