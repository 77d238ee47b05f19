package com.mivorio.dev232445.app387456;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Date;

/**
 * The list screens' adapter: one row per playlist track, inflated from the screen's row layout,
 * showing the title, the date, and the download state from the cache store. While a download is
 * queued or running the row's progress bar turns.
 */
public class PlaylistAdapter extends BaseAdapter {
	private final Context context;
	private final int rowLayout;
	private Playlist playlist;
	private CacheStore cacheStore;

	public PlaylistAdapter(Context context, Playlist playlist, CacheStore cacheStore, int rowLayout) {
		this.context = context;
		this.playlist = playlist;
		this.cacheStore = cacheStore;
		this.rowLayout = rowLayout;
	}

	/**
	 * Shows another playlist (or none) and redraws the rows.
	 */
	public void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	/**
	 * A null store leaves every row without a download state.
	 */
	public void setCacheStore(CacheStore cacheStore) {
		this.cacheStore = cacheStore;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return this.playlist != null ? this.playlist.size() : 0;
	}

	@Override
	public AudioItem getItem(int position) {
		return this.playlist != null ? this.playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(this.context).inflate(this.rowLayout, parent, false);
		AudioItem item = getItem(position);
		if (item == null)
			return row;
		// The current track of the playlist stands out, so a moved selection shows on redraw.
		row.setSelected(this.playlist.isCurrentIndex(position));
		((TextView) row.findViewById(R.id.row_title)).setText(item.getTitle());
		((TextView) row.findViewById(R.id.row_date)).setText(formatDate(item.getDate()));
		CacheStatus status = this.cacheStore != null ? this.cacheStore.getStatus(item.getUri()) : CacheStatus.NONE;
		((TextView) row.findViewById(R.id.row_status)).setText(status.getLabel(this.context));
		ProgressBar progress = (ProgressBar) row.findViewById(R.id.row_progress);
		boolean downloading = status == CacheStatus.QUEUED || status == CacheStatus.DOWNLOADING;
		progress.setIndeterminate(downloading);
		progress.setVisibility(downloading ? View.VISIBLE : View.GONE);
		return row;
	}

	/**
	 * A readable date shows as a medium date; text that does not parse shows as it is.
	 */
	private String formatDate(String text) {
		Date date = DateParser.parse(text);
		return date != null ? DateUtils.formatDateTime(this.context, date.getTime(), DateUtils.FORMAT_SHOW_DATE) : text;
	}
}
