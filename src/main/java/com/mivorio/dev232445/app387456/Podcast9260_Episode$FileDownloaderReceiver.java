/*
 * Shows the progress of a file download for the displayed episode and ignores broadcasts for any
 * other URI. Progress updates write a byte-count status and, when the total size is known, drive
 * the download progress bar; cancel and error hide the bar. Every handled broadcast ends with
 * refreshMenuItems so the download-related menu entries match the new state.
 */
package com.mivorio.dev232445.app387456;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

public class Podcast9260_Episode$FileDownloaderReceiver extends BroadcastReceiver
{
	/**
	 * The activity registers this receiver in onStart and unregisters it in onStop.
	 */
	final Podcast9260_Episode episode;
	
	public Podcast9260_Episode$FileDownloaderReceiver(Podcast9260_Episode activity)
	{
		super();
		
		this.episode = activity;
	}
	
	@Override
	public void onReceive(Context ctx, Intent broadcastIntent)
	{
		final String action = broadcastIntent.getAction();
		
		if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.PROGRESS".equals(action))
		{
			String fromUri = broadcastIntent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0)
			{
				String currentUri = episode.getCurrentUrl();
				if (fromUri.equals(currentUri))
				{
					long currentBytes = broadcastIntent.getLongExtra("com.mivorio.dev232445.app387456.extra.PROGRESS_BYTES", 0);
					long totalBytes = broadcastIntent.getLongExtra("com.mivorio.dev232445.app387456.extra.TOTAL_BYTES", 0);
					ProgressBar progressBar;
					
					// A total of 0 means the size is unknown. Only the downloaded byte count is
					// then shown, and the bar is left as it was.
					if (totalBytes > 0)
					{
						episode.setStatusMessage(TimeFormatter.formatProgress(ctx, currentBytes, totalBytes,
								ctx.getString(R.string.downloading_x_of_y_bytesize)));
						
						// ProgressBar takes ints, so both byte counts pass through the same
						// toProgressValue conversion before becoming max and progress.
						int currentSize = TimeFormatter.toProgressValue(currentBytes);
						int totalSize = TimeFormatter.toProgressValue(totalBytes);
						
						if (episode.downloadProgress == null)
							episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
						
						progressBar = episode.downloadProgress;
						
						if (progressBar != null)
						{
							progressBar.setMax(totalSize);
							progressBar.setProgress(currentSize);
							// The bar stays visible until progress reaches its max: 5 of 10 units
							// shows it, and 10 of 10 hides it.
							progressBar.setVisibility(
									currentSize < totalSize
									? View.VISIBLE
									: View.GONE);
						}
					}
					else
					{
						episode.setStatusMessage(TimeFormatter.formatSize(ctx, currentBytes,
								ctx.getString(R.string.downloading_x_bytesize)));
					}					
					
					episode.refreshMenuItems();
				}
			}
		}
		else if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.CANCELLED".equals(action))
		{
			String fromUri = broadcastIntent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0)
			{
				String currentUri = episode.getCurrentUrl();
				if (fromUri.equals(currentUri))
				{
					// A cancelled transfer sets the CANCELLED label and hides the bar.
					episode.setStatusText(CacheStatus.CANCELLED);
					ProgressBar progressBar;
					
					if (episode.downloadProgress == null)
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
							
					progressBar = episode.downloadProgress;
					
					if (progressBar != null)
						progressBar.setVisibility(View.GONE);
					
					episode.refreshMenuItems();
				}
			}
		}
		else if ("com.mivorio.dev232445.app387456.FileDownloader.broadcast.ERROR".equals(action))
		{
			String fromUri = broadcastIntent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0)
			{
				String currentUri = episode.getCurrentUrl();
				if (fromUri.equals(currentUri))
				{
					String errorMessage = broadcastIntent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
					// Same error display as in the cache receiver: the sent message when present,
					// otherwise the ERROR label.
					if (errorMessage != null && errorMessage.length() > 0)
					{
						episode.setStatusMessage(ctx.getString(R.string.error_message, errorMessage));
					}
					else
					{
						episode.setStatusText(CacheStatus.ERROR);
					}
					
					ProgressBar progressBar;
					
					if (episode.downloadProgress == null)
						episode.downloadProgress = (ProgressBar)episode.findViewById(R.id.download_progress);
							
					progressBar = episode.downloadProgress;
					
					if (progressBar != null)
						progressBar.setVisibility(View.GONE);
					
					episode.refreshMenuItems();
				}
			}
		}
	}
}
