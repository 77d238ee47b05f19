/*
 * Listens for broadcasts from the audio cache service and updates the activity passed to its
 * constructor. A status change or a finished cache load redraws the list. A finished or
 * already-cached download can start playback of the matching playlist track. A deleted file or an
 * error shows a toast. The receiver keeps no state of its own beyond the host reference, so every
 * branch reads the host's playlist, audio service and list adapter as they are when the broadcast
 * arrives; the host registers it in onStart and unregisters it in onStop.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast9268$AudioCacheServiceReceiver extends BroadcastReceiver
{
    /**
     * Activity whose playlist, services and list adapter this receiver reads and drives; set once
     * in the constructor.
     */
    final Podcast9268 host;

    public Podcast9268$AudioCacheServiceReceiver( Podcast9268 podcast ) {
        super();
        host = podcast;
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		Podcast9268.shouldAutoStart();
		String action = intent.getAction();
	    if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
	        // The adapter is null until the host's refreshList has created it, so a status change
	        // that arrives before the first list build is dropped.
	        BaseAdapter blockAdapter = (BaseAdapter) host.getListAdapter();
	        if (blockAdapter != null) {
	            blockAdapter.notifyDataSetChanged();
	        }
	    } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
	        String fromUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
	        if (fromUri != null && fromUri.length() > 0) {
	            // Maps the downloaded URI back to a playlist index; -1 when the host has no
	            // playlist or the URI is not in it, and such a download never starts playback
	            // here.
	            final int position = (host.playlist != null) ? host.playlist.indexOfUri(fromUri) : -1;
	            // Playback starts only when the sender set the autoplay extra: the context menu's
	            // download-and-play action sends true and plain download sends false.
	            boolean canPlay = (position != -1 && intent.getBooleanExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false));
	            if (canPlay) {
	                if (host.audioService != null) {
	                	// Hands the host's playlist to the service before the play intent so
	                	// TRACK_INDEX refers to this playlist's order; shouldAutoStart always
	                	// returns true, so this play is marked user initiated.
	                	host.audioService.setPlaylist(host.playlist);
	                	host.audioService.syncPlaylist();
	                    host.audioService.setUserInitiated(Podcast9268.shouldAutoStart());
	                }

	                // Sent with startService, so the service is started as well as bound;
	                // bindAudioService then binds unless a binding already exists or is pending.
	                Intent playIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, host, AudioService.class);
	                playIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", position);
	                playIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
	                host.startService(playIntent);
	                host.bindAudioService();
	            }
	        }
	    } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED".equals(action)) {
	        String fromUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
	        if (fromUri != null && fromUri.length() > 0) {
	            // The toast appears only for files that belong to the host's current playlist;
	            // deletions of other files pass silently.
	            boolean displayMessage = (host.playlist != null && host.playlist.indexOfUri(fromUri) != -1);
	            if (displayMessage) {
	                Toast.makeText(host, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
	            }
	        }
	    } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED".equals(action)) {
	        String filename = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILENAME");
	        // Only the cache index file this activity uses triggers a reload; LOADED broadcasts
	        // naming any other file are ignored.
	        if (filename != null && filename.equals("Podcast9268_cache.dat")) {
	        	// Replaces the host's cacheLoadTask with a new running task; the host cancels it
	        	// in onStop.
	        	Podcast9268.startCacheLoadTask(host);

	            BaseAdapter blockAdapter = (BaseAdapter) host.getListAdapter();
	            if (blockAdapter != null) {
	                blockAdapter.notifyDataSetChanged();
	            }
	        }
	    } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED".equals(action)) {
	        // Don't need to do anything here
	    } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR".equals(action)) {
	        String errorMessage = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
	        // An empty or missing message is skipped so no blank toast appears.
	        if (errorMessage != null && errorMessage.length() > 0) {
	            Toast.makeText(host, errorMessage, Toast.LENGTH_LONG).show();
	        }
	    }
	}
}
