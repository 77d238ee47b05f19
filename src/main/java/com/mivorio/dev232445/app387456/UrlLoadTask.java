package com.mivorio.dev232445.app387456;

import android.os.AsyncTask;

/**
 * Reads a remote audio file's tags from its URL (the first parameter) for the track info dialog.
 */
public final class UrlLoadTask extends AsyncTask implements TrackLoadTask
{
	private TrackInfoCallback listener;

	public UrlLoadTask(TrackInfoCallback listener)
	{
		this.listener = listener;
	}

	protected final Object doInBackground(Object[] params)
	{
		return MetadataTask.extractInfo(params[0]);
	}

	/**
	 * Dropping the listener keeps a cancelled task from reporting a result.
	 */
	protected final void onCancelled()
	{
		this.listener = null;
	}

	protected final void onPostExecute(Object result)
	{
		if (!isCancelled() && this.listener != null)
		{
			this.listener.onTrackInfoLoaded((TrackInfo) result);
		}
	}
}
