/*
 * Applies AudioCacheService broadcasts to the episode screen, acting only when the broadcast's URI
 * or file equals the displayed episode's URL. It updates the status label, download progress bar
 * and menu items through the activity's package-visible methods. A finished download either starts
 * playback when AUTOPLAY is set or is marked DOWNLOADED. In both cases the player's position is
 * recorded in the cache when the audio service is bound.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

public class Podcast9260_Episode$AudioCacheServiceReceiver extends BroadcastReceiver
{
	/**
	 * The activity registers this receiver in onStart and unregisters it in onStop, so the
	 * reference is used only while the activity is started.
	 */
	final Podcast9260_Episode episode;
	
	public Podcast9260_Episode$AudioCacheServiceReceiver(Podcast9260_Episode activity)
	{
		super();
		
		this.episode = activity;
	}
	
	@Override
	public void onReceive(Context ctx, Intent broadcastIntent)
	{
		final String action = broadcastIntent.getAction();
		
		if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED".equals(action))
		{
			String filename = broadcastIntent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILENAME");
			
			// A cache load matters only for this podcast's cache file, after which cached states,
			// and so the menu items, may differ.
			if (filename != null && filename.equals("Podcast9260_cache.dat"))
			{
				episode.refreshMenuItems();
			}
		}
		else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADING".equals(action))
		{
			String fromUri = broadcastIntent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			
			// Empty or missing URIs are ignored before the comparison with the current URL.
			if (fromUri != null && fromUri.length() > 0)
			{
				String currentUrl = episode.getCurrentUrl();
				if (fromUri.equals(currentUrl))
				{
					episode.refreshMenuItems();
				}
			}
		}
		else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action))
		{
			// Both actions mean a local copy now exists, so they share one path.
			String fromUri = broadcastIntent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			
			if (fromUri != null && fromUri.length() > 0)
			{
				final String currentUri = episode.getCurrentUrl();
				
				if (fromUri.equals(currentUri))
				{
					ProgressBar progressBar;
					
					// Looked up lazily and kept on the activity, where the downloader receiver
					// uses the same field.
					if (episode.downloadProgress == null)
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
					
					progressBar = episode.downloadProgress;
					
					if (progressBar != null)
						progressBar.setVisibility(View.GONE);
					
					episode.refreshMenuItems();
					
					// Defaults to false, so a broadcast without the extra only marks the file
					// downloaded.
					boolean autoPlay = broadcastIntent.getBooleanExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
					
					if (autoPlay)
					{
						Intent startPlay = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
						episode.setStatusText(CacheStatus.PLAYING);
						
						int itemPosition;
						
						// The position comes from the bound player, with -1 meaning unbound or on
						// another track, in which case only the status is written. Example: a
						// position of 42000 stores 42000 together with PLAYING.
						if (fromUri != null && episode.cacheService != null && episode.playlist != null)
						{
							if (episode.audioService != null && fromUri.equals(episode.audioService.getCurrentItem().getUri()))
								itemPosition = episode.audioService.getPosition();
							else
								itemPosition = -1;
							
							if (itemPosition != -1)
								episode.cacheService.setPositionAndStatus(fromUri, itemPosition, CacheStatus.PLAYING);
							else
								episode.cacheService.setStatus(fromUri, CacheStatus.PLAYING);
						}
						
						startPlay.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", episode.trackIndex);
						startPlay.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
						
						// Playback goes through startAndBindService, which also binds to the
						// player if the activity is not bound yet.
						episode.startAndBindService(startPlay);
					}
					else
					{
						episode.setStatusText(CacheStatus.DOWNLOADED);
						
						int itemPosition;
						
						if (fromUri != null && episode.cacheService != null && episode.playlist != null)
						{
							if (episode.audioService != null && fromUri.equals(episode.audioService.getCurrentItem().getUri()))
								itemPosition = episode.audioService.getPosition();
							else
								itemPosition = -1;
							
							if (itemPosition != -1)
								episode.cacheService.setPositionAndStatus(fromUri, itemPosition, CacheStatus.DOWNLOADED);
							else
								episode.cacheService.setStatus(fromUri, CacheStatus.DOWNLOADED);
						}
					}
				}
			}
		}
		else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED".equals(action))
		{
			String fromUri = broadcastIntent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0)
			{
				String currentUri = episode.getCurrentUrl();
				if (fromUri.equals(currentUri))
				{
					episode.setStatusMessage(ctx.getString(R.string.status_deleted));
					
					if (episode.handler != null)
					{
						// The deleted message is shown, and a runnable is posted to run 4500 ms
						// later on the activity's handler.
						episode.handler.postDelayed(new Podcast9260EpisodeReceiverRunnable(this),
								4500);
					}
					
					Toast.makeText(episode, ctx.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			}
		}
		else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED".equals(action))
		{
			String fromUri = broadcastIntent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0)
			{
				String currentUri = episode.getCurrentUrl();
				if (fromUri.equals(currentUri))
				{
					episode.setStatusText(CacheStatus.CANCELLED);
					episode.refreshMenuItems();
				}
			}
		}
		else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR".equals(action))
		{
			String fromUri = broadcastIntent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0)
			{
				String currentUri = episode.getCurrentUrl();
				if (fromUri.equals(currentUri))
				{
					String errorMessage = broadcastIntent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
					// A non-empty error text is shown in the error_message format; otherwise the
					// ERROR status label is shown.
					if (errorMessage != null && errorMessage.length() > 0)
					{
						episode.setStatusMessage(ctx.getString(R.string.error_message, errorMessage));
					}
					else
					{
						episode.setStatusText(CacheStatus.ERROR);
					}
					
					episode.refreshMenuItems();
				}
			}
		}
		else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE".equals(action))
		{
			// Status changes carry the URL in FILE, not in FROM_URI.
			String file = broadcastIntent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILE");
			
			if (file != null && file.length() > 0)
			{
				String currentUrl = episode.getCurrentUrl();
				
				if (file.equals(currentUrl))
				{
					String statusString = broadcastIntent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATUS");
					
					if (statusString != null)
					{
						// STATUS must be the exact name of a CacheStatus constant, since valueOf
						// throws for any other string.
						CacheStatus status = CacheStatus.valueOf(statusString);
						
						episode.setStatusText(status);
						
						episode.refreshMenuItems();
					}
				}
			}
		}
	}
}
