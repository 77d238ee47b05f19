package com.mivorio.dev232445.app387456;

import android.os.AsyncTask;
import android.text.Html;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks a live stream's server for its statistics: the status line 7.html at the scheme, host and
 * port of the stream's URL (the first parameter) holds "current listeners, status, peak listeners,
 * max listeners, unique listeners, bitrate, song title", comma-separated in an HTML body.
 */
public final class StreamLoadTask extends AsyncTask implements TrackLoadTask
{
	private static final int TIMEOUT = 10000;

	private ShareTargetListener listener;

	public StreamLoadTask(ShareTargetListener listener)
	{
		this.listener = listener;
	}

	/**
	 * A server that cannot be reached, or a page that is no status line, yields StreamInfo.empty().
	 */
	protected final Object doInBackground(Object[] params)
	{
		HttpURLConnection connection = null;
		try
		{
			String streamUrl = (String) params[0];
			URL stream = new URL(streamUrl);
			connection = (HttpURLConnection) new URL(stream.getProtocol(), stream.getHost(), stream.getPort(), "/7.html").openConnection();
			// The servers give the status line to browsers only; other clients get the stream.
			connection.setRequestProperty("User-Agent", "Mozilla/5.0");
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder page = new StringBuilder();
			for (String line = reader.readLine(); line != null; line = reader.readLine())
			{
				page.append(line);
			}
			reader.close();
			// The song title is last and may itself hold commas.
			String[] fields = Html.fromHtml(page.toString()).toString().trim().split(",", 7);
			return new StreamInfo(Integer.parseInt(fields[0]), Integer.parseInt(fields[1]), Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), Integer.parseInt(fields[4]), Integer.parseInt(fields[5]), fields.length > 6 ? fields[6] : "", streamUrl);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}
		return StreamInfo.empty();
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
			this.listener.onShareTargetSelected((StreamInfo) result);
		}
	}
}
