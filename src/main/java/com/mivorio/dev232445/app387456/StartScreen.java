package com.mivorio.dev232445.app387456;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The start screen: lists the podcast sections of the activity table, each with its icon and
 * title, and opens a section on a tap.
 */
public class StartScreen extends SherlockListActivity {
	private IconCache iconCache;
	private String[] classes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.iconCache = new IconCache(new LruIconStore(this), this);
		this.classes = getResources().getStringArray(R.array.activity_000_classes);
		String[] titles = new String[this.classes.length];
		for (int i = 0; i < titles.length; i++) {
			titles[i] = UiHelper.getActivityTitle(this, i);
		}
		setListAdapter(new ArrayAdapter<String>(this, R.layout.start_row, R.id.start_title, titles) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = super.getView(position, convertView, parent);
				// A row keeps its icon while it shows the same section; a recycled row asks anew.
				if (!Integer.valueOf(position).equals(row.getTag())) {
					row.setTag(Integer.valueOf(position));
					ImageView icon = (ImageView) row.findViewById(R.id.start_icon);
					// The icon's tag tells the delivery which icon the row now wants.
					icon.setTag(Integer.valueOf(position));
					icon.setImageDrawable(null);
					iconCache.requestIcon(position, new DrawableTarget(icon, position));
				}
				return row;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		startActivity(new Intent().setClassName(this, this.classes[position]));
	}

	@Override
	protected void onDestroy() {
		this.iconCache.recycleIcons();
		super.onDestroy();
	}
}
