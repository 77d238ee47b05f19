/*
 * Receives cache-service broadcasts and shows their effect on the episode screen it was built
 * with. Each branch first checks that the broadcast is about the episode on screen, by comparing a
 * file or source URI extra with getCurrentUri, so events for other tracks are ignored. A matching
 * event updates the status text, hides the download progress bar and refreshes the options menu
 * through updateMenuItems. When a download finishes with the autoplay extra set, the receiver
 * stores the position and status in the cache service and starts the playback service, which binds
 * it if needed.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast9264_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
    public Podcast9264_Episode$AudioCacheServiceReceiver(Podcast9264_Episode episode)
    {
        this.episode = episode;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        // LOADED is matched by file name rather than by URI, so only the load of the cache file
        // that onStop saves refreshes the menu.
        if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED".equals(action))
        {
            String filename = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILENAME");
            if (filename != null && filename.equals("Podcast9264_cache.dat"))
            {
                episode.updateMenuItems();
            }
        }
        else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADING".equals(action))
        {
            String fileName = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
            // The length check stops an empty extra from matching getCurrentUri, which returns an
            // empty string when no playlist is loaded.
            if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUri()))
            {
                episode.updateMenuItems();
            }
        }
        else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED".equals(action) ||
                "com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
        {
            String fileName = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
            if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUri()))
            {
                // Hide the download progress bar
                if (episode.downloadProgress == null)
                {
                    // The bar is looked up on first use and kept in the activity field that
                    // FileDownloaderReceiver also fills. If the layout has no such view, the field
                    // stays null and hiding is skipped.
                    episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
                }

                if (episode.downloadProgress != null)
                {
                    episode.downloadProgress.setVisibility(View.GONE);
                }

                // Refreshing the menu here makes updateMenuItems check isCached again and switch
                // the download, cancel and delete entries for the finished file.
                episode.updateMenuItems();

                if (intent.getBooleanExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false))
                {
                    Intent play = new Intent(episode.getApplicationContext(), AudioService.class);
                    play.setAction("com.mivorio.dev232445.app387456.audio.action.PLAY");
                    // The PLAYING label is set before the service starts, so it shows until a
                    // STATE_CHANGED broadcast from the player replaces it.
                    episode.setStatus(CacheStatus.PLAYING);

                    if (fileName != null && episode.audioCacheService != null && episode.playlist != null)
                    {
                        // -1 stands for no bound player on this file. Then only the status is
                        // saved, and the stored position stays as it was.
                        int seekPosition = -1;
                        // A position is taken from the player only when it is on this same URI.
                        // For example, a player at 42000 ms on this file gives
                        // setPositionAndStatus(file, 42000, PLAYING); a player on another file
                        // only changes the status.
                        if (episode.audioService != null && fileName.equals(episode.audioService.getCurrentItem().getUri()))
                            seekPosition = episode.audioService.getPosition();

                        if (seekPosition != -1)
                        {
                            episode.audioCacheService.setPositionAndStatus(fileName, seekPosition, CacheStatus.PLAYING);
                        }
                        else
                        {
                            episode.audioCacheService.setStatus(fileName, CacheStatus.PLAYING);
                        }
                    }

                    // The track index and player type 2 are the values playTrack sends and the
                    // values AudioServiceReceiver checks before it updates this screen.
                    play.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", episode.trackIndex);
                    play.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
                    // startPlaybackService starts the service with this intent and also binds it
                    // if the activity is not bound yet.
                    episode.startPlaybackService(play);
                }
                else
                {
                    // Without autoplay the file is only marked DOWNLOADED. The position handling
                    // below follows the autoplay branch, with DOWNLOADED in place of PLAYING.
                    episode.setStatus(CacheStatus.DOWNLOADED);

                    if (fileName != null && episode.audioCacheService != null && episode.playlist != null)
                    {
                        int seekPosition = -1;
                        if (episode.audioService != null && fileName.equals(episode.audioService.getCurrentItem().getUri()))
                            seekPosition = episode.audioService.getPosition();

                        if (seekPosition != -1)
                        {
                            episode.audioCacheService.setPositionAndStatus(fileName, seekPosition, CacheStatus.DOWNLOADED);
                        }
                        else
                        {
                            episode.audioCacheService.setStatus(fileName, CacheStatus.DOWNLOADED);
                        }
                    }
                }
            }
        }
        else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED".equals(action))
        {
            String fileName = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
            if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUri()))
            {
                episode.setStatusText(context.getString(R.string.status_deleted));

                if (episode.handler != null)
                {
                    // The runnable built from this receiver runs 4500 ms later on the activity's
                    // handler. Without a handler, the deleted text stays until something else sets
                    // the status.
                    episode.handler.postDelayed(new CacheStateRunnable(this), 4500);
                }

                Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
            }
        }
        else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED".equals(action))
        {
            String fileName = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
            if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUri()))
            {
                episode.setStatus(CacheStatus.CANCELLED);
                episode.updateMenuItems();
            }
        }
        else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR".equals(action))
        {
            String fileName = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
            if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUri()))
            {
                String errorMessage = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");

                // A non-empty message from the service is shown through the error_message format
                // string. A missing or empty message shows the generic ERROR label instead.
                if (errorMessage != null && errorMessage.length() > 0)
                {
                    episode.setStatusText(context.getString(R.string.error_message, errorMessage));
                }
                else
                {
                    episode.setStatus(CacheStatus.ERROR);
                }

                episode.updateMenuItems();
            }
        }
        else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE".equals(action))
        {
            // STATUS_CHANGE carries the URI in the FILE extra, not in FROM_URI as the other cache
            // events do.
            String fileName = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILE");
            if (fileName != null && fileName.length() > 0 && fileName.equals(episode.getCurrentUri()))
            {
                String status = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATUS");
                if (status != null)
                {
                    // valueOf throws IllegalArgumentException for any name that is not a
                    // CacheStatus constant, so the service must send the enum's exact name.
                    CacheStatus enumStatus = CacheStatus.valueOf(status);
                    episode.setStatus(enumStatus);
                    episode.updateMenuItems();
                }
            }
        }
    }

    /**
     * The activity whose fields and UI methods every branch reads and writes; it is set once, in
     * the constructor.
     */
    final Podcast9264_Episode episode;
}
