/*
 * Applies AudioService broadcasts to the episode screen. A state change is passed to
 * updatePlayerState only when four things hold: it comes from player type 2, the playlist's
 * current index is the shown track, and the broadcast item matches the playlist's current item.
 * Any other state change resets the seek bar and shows the play button. Position updates for the
 * shown file move the seek bar, the time label and the cache's saved position. A track change to a
 * different index reloads the screen with that track.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Podcast9273_Episode$AudioServiceReceiver extends BroadcastReceiver {

	final Podcast9273_Episode episode;
	
   public Podcast9273_Episode$AudioServiceReceiver(Podcast9273_Episode episode) {
   	this.episode = episode;
   }
   
   @Override
   public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED".equals(action)) {
         String state = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATE");
         int playerType = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 0);
          AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev232445.app387456.extra.CURRENT_ITEM");
          // Only update when the broadcast item is the track shown here
          if (playerType == 2 && episode.playlist != null && currentItem != null && episode.playlist.getCurrentIndex() == episode.trackIndex
        		  && currentItem.isSameAs(episode.playlist.getCurrentItem())) {
         	// valueOf throws if the STATE extra is missing or not a PlayerState constant name.
         	episode.updatePlayerState(PlayerState.valueOf(state));
                	
                if (PlayerState.valueOf(state) == PlayerState.Playing) {
                	episode.updateMenuVisibility();
                }
          } else {
           	// This branch also runs for broadcasts about other tracks or players: it sets progress
           	// to 0, shows the play button and makes the time label stop blinking and stay visible.
           	episode.resetSeekBar();
          	episode.updatePlayPauseButtons(false);
           	episode.startTicker();
          }
      } else if ("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED".equals(action)) {
      	String fileName = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILE");
      	if (episode.isCurrentTrack(fileName)) {
	         // Position is in milliseconds and defaults to 0 when the extra is missing.
	         int currentPosition = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.SEEK_POSITION", 0);
	         if (episode.getSeekBar() != null) {
	         	// The seek bar max is set in milliseconds elsewhere, so, for example, 65000 places
	         	// the thumb 65 s into the track.
	         	episode.seekBar.setProgress(currentPosition);
	         	episode.setCurrentTime(TimeFormatter.formatMillis(currentPosition));
	   	     }
	      	// The position saved here is what refreshProgress and startPlayback later resume from.
	      	if (episode.audioCache != null)
	      		episode.audioCache.setPosition(fileName, currentPosition);
      	}
      } else if ("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
    	  // Ignored
      } else if ("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED".equals(action)) {
      	 // A missing extra yields -1, which is passed to loadTrack; loadTrack changes the screen
      	 // only if the playlist returns an item for that index.
      	 int index = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", -1);
          if (index != episode.trackIndex)
          	 episode.loadTrack(index);
      } else if ("com.mivorio.dev232445.app387456.broadcast.ERROR".equals(action)) {
         // The ERROR status is shown only while the audio service is bound.
         if (episode.audioService != null)
        	 episode.updateStatus(CacheStatus.ERROR);
      }
   }
}
