/*
 * Reacts to the audio cache service's broadcasts for the Podcast9274 activity, reading and driving
 * the activity's fields and methods directly. A status change redraws the list. A finished or
 * already cached download starts playback only when the broadcast asks for autoplay and the URI is
 * in the activity's current playlist. Deleting such a file, or a cache error, shows a toast, and a
 * LOADED broadcast for this activity's own cache file restarts the background cache load. The
 * activity registers the receiver in onStart and unregisters it in onStop, so it only runs while
 * the activity is started.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast9274$AudioCacheServiceReceiver extends BroadcastReceiver {
	final Podcast9274 activity;

	public Podcast9274$AudioCacheServiceReceiver(final Podcast9274 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			// Refresh the list to show the new download status.
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED".equals(action)
				|| "com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			// Play the downloaded file if autoplay was requested and the file
			// is in the current playlist.
			String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (uri != null && uri.length() > 0) {
				final int trackIndex;
				if (activity.playlist != null) {
					trackIndex = activity.playlist.indexOfUri(uri);
				} else {
					trackIndex = -1;
				}

				// A missing AUTOPLAY extra counts as false. A plain download, or a URI outside the
				// playlist (index -1), never starts playback.
				if (trackIndex != -1
						&& intent.getBooleanExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false)) {
					// Without a bound service the playlist switch is skipped and only the PLAY
					// intent is sent; bindAudioService then binds unless a bind is already
					// connected or pending.
					if (activity.audioService != null) {
						// Switch the service to this playlist.
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.syncPlaylist();
						activity.audioService.setUserInitiated(true);
					}

					Intent newIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, activity,
							AudioService.class);
					newIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", trackIndex);
					newIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
					activity.startService(newIntent);

					activity.bindAudioService();
				}
			}
		} else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED".equals(action)) {
			// Tell the user if a file of this playlist was deleted.
			String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (uri != null && uri.length() > 0 && activity.playlist != null
					&& activity.playlist.indexOfUri(uri) != -1) {
				Toast.makeText(activity, R.string.downloaded_file_deleted,
						Toast.LENGTH_LONG).show();
			}
		} else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED".equals(action)) {
			// The cache of this activity was loaded.
			String name = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILENAME");
			// Other cache files share the LOADED action, so only this file name triggers a reload
			// and a redraw.
			if (name != null
					&& name.equals("Podcast9274_cache.dat")) {
				activity.startCacheLoad();

				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED".equals(action)) {
			// No message should be shown for this one.
		} else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR".equals(action)) {
			// Show the error locally.
			String errorMessage = intent
					.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
			// An empty message shows nothing.
			if (errorMessage != null && errorMessage.length() > 0) {
				Toast.makeText(activity, errorMessage, Toast.LENGTH_LONG)
						.show();
			}
		}
	}
}
