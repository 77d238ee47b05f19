/*
 * Reacts to audio-cache broadcasts for the episode screen it was built with. Every branch except
 * the cache-loaded one first checks that the broadcast's URI equals the screen's current track
 * URL. Events for other episodes are therefore dropped. Matching events update the status line,
 * the download progress bar and the download menu items through the episode's methods. When a
 * download finishes or the file is already cached, the receiver also records the new status in the
 * cache service. If the broadcast asked for autoplay, it then starts and binds the audio service.
 * It reads and writes the episode's package-private fields directly, so any of them may be null if
 * a service connection is not up.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast9272_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
    /**
     * Activity whose views and fields this receiver updates. The receiver reads its audioCache,
     * audioService and playlist fresh on each broadcast instead of keeping copies, so it always
     * sees the activity's current bindings.
     */
    final Podcast9272_Episode episode;

    public Podcast9272_Episode$AudioCacheServiceReceiver(Podcast9272_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The cache-loaded event carries a FILENAME extra rather than a URI, so it is matched on
        // the file name instead of the current track.
        if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED".equals(action)) {
            String filename = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILENAME");
            // Only a reload of this podcast's own cache file, the name onStop saves to, refreshes
            // the menu items. Loads of other cache files are ignored.
            if ((filename != null) && (filename.equals("Podcast9272_cache.dat"))) {
                episode.updateDownloadItems();
            }
        } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADING".equals(action)) {
            String url = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
            // The length test keeps an empty URI from matching the "" that getCurrentFileUrl
            // returns when there is no playlist.
            if ((url != null) && (url.length() > 0) && (url.equals(episode.getCurrentFileUrl()))) {
                episode.updateDownloadItems();
            }
        } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String url = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
            if ((url != null) && (url.length() > 0) && (url.equals(episode.getCurrentFileUrl()))) {
                if (episode.downloadProgress == null) {
                    // The bar is looked up lazily and cached in the activity field. The null check
                    // below covers a layout without it.
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                }
                if (episode.downloadProgress != null) {
                    // The bar is hidden because the download is over. The file-downloader receiver
                    // is what shows it while bytes arrive.
                    episode.downloadProgress.setVisibility(View.GONE);
                }
                episode.updateDownloadItems();
                {
                    boolean autoplay = intent.getBooleanExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
                    // AUTOPLAY defaults to false, so a broadcast without the extra only marks the
                    // file as downloaded.
                    if (autoplay) {
                        final Intent svc = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null,
                                episode.getApplicationContext(), AudioService.class);
                        // The PLAYING label is set before the play intent is sent, so the screen
                        // changes at once rather than waiting for the service's state broadcast.
                        episode.updateStatusText(CacheStatus.PLAYING);
                        // The cache record is written only when the cache service is bound and a
                        // playlist exists. Otherwise only the label changes.
                        if ((url != null) && (episode.audioCache != null) && (episode.playlist != null)) {
                            // -1 marks "no service on this file", so only the status is stored and
                            // the saved position is kept.
                            int pos = (episode.audioService != null && url.equals(episode.audioService.getCurrentItem().getUri())) ? episode.audioService.getPosition() : -1;
                            if (pos != -1) {
                                episode.audioCache.setPositionAndStatus(url, pos, CacheStatus.PLAYING);
                            } else {
                                episode.audioCache.setStatus(url, CacheStatus.PLAYING);
                            }
                        }
                        // Player type 2 is also what AudioServiceReceiver requires before it
                        // applies state changes to this screen.
                        svc.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", episode.trackIndex);
                        svc.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
                        // startAndBind starts the service and binds it only if it is not bound
                        // yet. When it is already bound, it just refreshes the progress UI.
                        episode.startAndBind(svc);
                    } else {
                        // Without autoplay the file is marked DOWNLOADED. The stored position is
                        // replaced only if the service currently holds this same file.
                        episode.updateStatusText(CacheStatus.DOWNLOADED);
                        if ((url != null) && (episode.audioCache != null) && (episode.playlist != null)) {
                            int pos = (episode.audioService != null && url.equals(episode.audioService.getCurrentItem().getUri())) ? episode.audioService.getPosition() : -1;
                            if (pos != -1) {
                                episode.audioCache.setPositionAndStatus(url, pos, CacheStatus.DOWNLOADED);
                            } else {
                                episode.audioCache.setStatus(url, CacheStatus.DOWNLOADED);
                            }
                        }
                    }
                }
            }
        } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED".equals(action)) {
            String url = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
            if ((url != null) && (url.length() > 0) && (url.equals(episode.getCurrentFileUrl()))) {
                // The deleted label replaces whatever status the file had before.
                episode.setStatusText(context.getString(R.string.status_deleted));
                if (episode.handler != null) {
                    // A runnable built from this receiver is posted on the activity handler 4500
                    // ms later. The handler is final and set at construction, so the null check
                    // here never fails.
                    episode.handler.postDelayed(new EpisodeCacheReceiverRunnable(this), 4500);
                }
                // The toast is shown with the activity as context, while the text comes from the
                // broadcast's context.
                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED".equals(action)) {
            String url = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
            if ((url != null) && (url.length() > 0) && (url.equals(episode.getCurrentFileUrl()))) {
                episode.updateStatusText(CacheStatus.CANCELLED);
                episode.updateDownloadItems();
            }
        } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR".equals(action)) {
            String url = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
            if ((url != null) && (url.length() > 0) && (url.equals(episode.getCurrentFileUrl()))) {
                String message = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
                // A non-empty message from the service fills the error template. An empty or
                // missing message falls back to the generic ERROR label.
                if ((message != null) && (message.length() > 0)) {
                    episode.setStatusText(context.getString(R.string.error_message, message));
                } else {
                    episode.updateStatusText(CacheStatus.ERROR);
                }
                episode.updateDownloadItems();
            }
        } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            // Status changes name the file in the FILE extra, not in FROM_URI like the other
            // branches.
            String url = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILE");
            if ((url != null) && (url.length() > 0) && (url.equals(episode.getCurrentFileUrl()))) {
                String status = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATUS");
                if (status != null) {
                    // The STATUS extra must be the exact name of a CacheStatus constant, because
                    // valueOf throws IllegalArgumentException for any other string.
                    CacheStatus statusEnum = CacheStatus.valueOf(status);
                    episode.updateStatusText(statusEnum);
                    episode.updateDownloadItems();
                }
            }
        }
    }
}
