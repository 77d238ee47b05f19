/*
 * Receives stream status for a playlist item and opens the track info dialog with it. For a
 * non-null StreamInfo that is not StreamInfo.empty(), the current song is added under the item
 * title and a status block lists online state, listener counts and bitrate. Otherwise only the
 * item title is used and the status block is empty.
 */
package com.mivorio.dev232445.app387456;

final class StreamInfoCallback implements ShareTargetListener
{
	final Podcast9265 podcast;
	final AudioItem item;
	
	StreamInfoCallback(Podcast9265 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}
	
	@Override
	public final void onShareTargetSelected(StreamInfo info)
	{
		podcast.removeDialog(3);
		podcast.trackInfoItem = null;
		
		if ((info != null) && (info != StreamInfo.empty()))
		{
			// Two separators in a row leave a blank line, e.g. the title becomes Station, a blank
			// line, then Song.
			final String sep = System.getProperty("line.separator");
			if (info.getSongTitle().length() > 0)
			{
				podcast.trackInfoTitle = item.getTitle() + sep + sep + info.getSongTitle();
			}
			else
			{
				podcast.trackInfoTitle = item.getTitle();
			}
			int statusString = 0;
			// Any nonzero status is shown as online.
			if (info.getStatus() != 0)
			{
				statusString = R.string.metadata_status_online;
			}
			else
			{
				statusString = R.string.metadata_status_offline;
			}
			podcast.trackInfoShoutcast = podcast.getString(statusString) + sep +
					podcast.getString(R.string.metadata_current_listeners, new Object[] {info.getCurrentListeners(), info.getUniqueListeners()}) + sep +
					podcast.getString(R.string.metadata_peak_listeners, new Object[] {info.getPeakListeners()}) + sep +
					podcast.getString(R.string.metadata_max_listeners, new Object[] {info.getMaxListeners()}) + sep +
					podcast.getString(R.string.metadata_bitrate, new Object[] {info.getBitrate()});
		}
		else
		{
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";
		}
		
		// Always blank here, whichever branch ran.
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = item.getDescription();
		
		podcast.trackInfoScrollY = 0;
		podcast.showingTrackInfo = true;
		podcast.trackInfoTask = null;
		podcast.showDialog(2);
	}
	
}
