/*
 * Turns broadcasts from the audio cache service into updates on the podcast list activity it was
 * built with. A status change redraws the list rows. A deletion shows a toast only when the
 * deleted URI belongs to the current playlist. A load of the activity's own cache file restarts
 * the cache load task and redraws the rows, and an error with a non-empty message is shown as a
 * toast. A finished or already-cached download starts playback of that track when the sender asked
 * for autoplay and the URI is in the playlist.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

public class Podcast9272$AudioCacheServiceReceiver extends BroadcastReceiver {
  /**
   * Activity whose playlist, list adapter and player service this receiver reads and drives; set
   * once in the constructor.
   */
  final Podcast9272 activity;

  public Podcast9272$AudioCacheServiceReceiver(Podcast9272 activity) {
    this.activity = activity;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
      // The adapter is null until the activity first shows a playlist, so the redraw is skipped
      // then.
      BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
      if (adapter != null) {
        adapter.notifyDataSetChanged();
      }
    } else if (!"com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED".equals(action)
        && !"com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
      // Reached for every action except STATUS_CHANGE, DOWNLOADED and ALREADY_IN_CACHE; those last
      // two go to the final branch.
      if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED".equals(action)) {
        String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
        // A deleted file from some other list, or a deletion before any playlist exists, is
        // ignored without a toast.
        if (uri != null && uri.length() > 0 && this.activity.playlist != null
            && this.activity.playlist.indexOfUri(uri) != -1) {
          Toast.makeText(this.activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
        }
      } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED".equals(action)) {
        String filename = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILENAME");
        // Only a load of this activity's own cache file triggers the reload; other filenames are
        // ignored.
        if (filename != null && filename.equals("Podcast9272_cache.dat")) {
          this.activity.startCacheLoadTask();
          BaseAdapter adapter = (BaseAdapter) this.activity.getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
      } else if (!"com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED".equals(action)
          && "com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR".equals(action)) {
        // Only ERROR reaches this point; CANCELLED and any unknown action do nothing.
        String message = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
        if (message != null && message.length() > 0) {
          Toast.makeText(this.activity, message, Toast.LENGTH_LONG).show();
        }
      }
    } else {
      // Both DOWNLOADED and ALREADY_IN_CACHE land here, because in either case the file is ready
      // to play.
      String uri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
      if (uri != null && uri.length() > 0) {
        int index;
        if (this.activity.playlist != null) {
          index = this.activity.playlist.indexOfUri(uri);
        } else {
          index = -1;
        }
        if (index != -1 && intent.getBooleanExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false)) {
          // A bound player gets the playlist and the user-initiated mark before the play intent
          // arrives; when unbound, the intent alone starts the service.
          if (this.activity.audioService != null) {
            this.activity.audioService.setPlaylist(this.activity.playlist);
            this.activity.audioService.syncPlaylist();
            this.activity.audioService.setUserInitiated(true);
          }
          Intent playIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, this.activity,
              AudioService.class);
          playIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", index);
          playIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
          // The service is started before binding so it keeps running apart from the binding;
          // bindAudioService ignores the call if a bind is already up or pending.
          this.activity.startService(playIntent);
          this.activity.bindAudioService();
        }
      }
    }
  }
}
