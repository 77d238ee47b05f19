/*
 * Relays audio-cache broadcasts to the episode screen passed to the constructor. onReceive
 * branches on the intent action. Every per-file branch first compares a URI extra with
 * episode.getCurrentUri(): FROM_URI for most actions and FILE for status changes. Events for other
 * tracks are therefore dropped, and matching ones update the status text, progress bar and
 * download menu items through the episode's package-visible fields and methods. When a download
 * finishes or the file is already cached, the AUTOPLAY extra decides between recording PLAYING and
 * starting AudioService for the shown track, or only recording DOWNLOADED.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast9273_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
   
	/**
	 * Screen whose views and fields this receiver reads and changes; set once in the constructor
	 * and never replaced.
	 */
	final Podcast9273_Episode episode;
	
   public Podcast9273_Episode$AudioCacheServiceReceiver(Podcast9273_Episode episode) {
   	this.episode = episode;
   }
   
   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // LOADED names a cache file rather than a track URI, so only the file name this screen saves
      // in onStop triggers a menu refresh.
      if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED".equals(action)) {
         String filename = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILENAME");
         if (filename != null && filename.equals("Podcast9273_cache.dat")) {
            episode.updateDownloadMenu();
         }
      } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADING".equals(action)) {
      	String fileUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
       	// getCurrentUri returns "" when there is no playlist, and the length check keeps an empty
       	// extra from matching that.
       	if (fileUri != null && fileUri.length() > 0 && fileUri.equals(episode.getCurrentUri())) {
         	episode.updateDownloadMenu();
         }
      } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED".equals(action) ||
             "com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
         String fileUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
         if (fileUri != null && fileUri.length() > 0 && fileUri.equals(episode.getCurrentUri())) {
        	// The progress bar is found lazily and kept in the episode's shared field, so this
        	// receiver and the file-downloader receiver reuse one view; if the layout lacks it,
        	// hiding is skipped.
        	if (episode.downloadProgress == null)
        		episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
    		if (episode.downloadProgress != null) {
    			episode.downloadProgress.setVisibility(View.GONE);
    		}
        	episode.updateDownloadMenu();

        	// A missing AUTOPLAY extra counts as false, so the file is only marked downloaded.
        	boolean autostart = intent.getBooleanExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
         	if (autostart) {
	            // The intent is built here but sent only after the screen status and cache state
	            // are set below.
	            Intent playIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
	            episode.updateStatus(CacheStatus.PLAYING);
	        	if (episode.audioCache != null && episode.playlist != null) {
	        		// -1 marks that no service is bound to this file, so only the status is saved,
	        		// not a position.
	        		int seekPosition = (episode.audioService != null && fileUri.equals(episode.audioService.getCurrentItem().getUri())) ? episode.audioService.getPosition() : -1;
	        		// Example: if the bound service's current item is this URI at 30000 ms, both
	        		// 30000 and PLAYING are stored; if no service is bound or it holds another
	        		// file, only the status changes.
	        		if (seekPosition != -1) {
	        			episode.audioCache.setPositionAndStatus(fileUri, seekPosition, CacheStatus.PLAYING);
	        		} else {
	        			episode.audioCache.setStatus(fileUri, CacheStatus.PLAYING);	        			
	        		}
	        	}

	            // Player type 2 is the same value AudioServiceReceiver requires before it applies
	            // state changes to this screen.
	            playIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", episode.trackIndex);
	            playIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
		        // startAudioService starts the service and binds to it if not yet bound; otherwise
		        // it refreshes the seek bar directly.
		        episode.startAudioService(playIntent);

            } else {
	            // Without autoplay the same position-saving rule applies, with DOWNLOADED as the
	            // stored status.
	            episode.updateStatus(CacheStatus.DOWNLOADED);
	        	if (episode.audioCache != null && episode.playlist != null) {
	        		int seekPosition = (episode.audioService != null && fileUri.equals(episode.audioService.getCurrentItem().getUri())) ? episode.audioService.getPosition() : -1;
	        		if (seekPosition != -1) {
	        			episode.audioCache.setPositionAndStatus(fileUri, seekPosition, CacheStatus.DOWNLOADED);
	        		} else {
	        			episode.audioCache.setStatus(fileUri, CacheStatus.DOWNLOADED);
	        		}
	        	}
           }
         }
      } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED".equals(action)) {
         String fileUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
         if (fileUri != null && fileUri.length() > 0 && fileUri.equals(episode.getCurrentUri())) {
        	 episode.setStatusText(context.getString(R.string.status_deleted));
        	 if (episode.handler != null)
        		 episode.handler.postDelayed(new ClearStatusRunnable2(this), 4500);
        	 Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
         }
      } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED".equals(action)) {
         String fileUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
         if (fileUri != null && fileUri.length() > 0 && fileUri.equals(episode.getCurrentUri())) {
        	 episode.updateStatus(CacheStatus.CANCELLED);
             episode.updateDownloadMenu();
         }
      } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR".equals(action)) {
          String fileUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
          if (fileUri != null && fileUri.length() > 0 && fileUri.equals(episode.getCurrentUri())) {
        	  String error = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
        	  // A non-empty message is shown through the error_message format string; an empty or
        	  // missing one falls back to the ERROR status label.
        	  if (error != null && error.length() > 0)
        		  episode.setStatusText(context.getString(R.string.error_message, error));
        	  else
        		  episode.updateStatus(CacheStatus.ERROR);
         	  episode.updateDownloadMenu();
          }
      } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
         String fileUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILE");
         if (fileUri != null && fileUri.length() > 0 && fileUri.equals(episode.getCurrentUri())) {
         	String statusText = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATUS");
         	if (statusText != null) {
         		// valueOf throws IllegalArgumentException for text that is not exactly a
         		// CacheStatus constant name, so senders must use the enum names.
         		CacheStatus status = CacheStatus.valueOf(statusText);
         		episode.updateStatus(status);
         		episode.updateDownloadMenu();
         	}
         }
      }
   }

}
