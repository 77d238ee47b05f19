/*
 * Takes stream metadata for one item and shows it in the track-info dialog. It dismisses the
 * progress dialog, builds the title and a multi-line stream status from the StreamInfo, blanks
 * artist, album and year, and opens the dialog scrolled to the top.
 */
package com.mivorio.dev232445.app387456;

final class TrackMetadataCallback implements ShareTargetListener
{
	final Podcast9270	podcast;
	final AudioItem item;

	TrackMetadataCallback(Podcast9270 podcast, AudioItem item)
	{
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onShareTargetSelected(StreamInfo streamInfo)
	{
		// Dismiss progress alert
		podcast.removeDialog(3);

		podcast.trackInfoItem = null;

		// Set content
		if (streamInfo != null && streamInfo != StreamInfo.empty())
		{
			String	lineSep = System.getProperty("line.separator");
			// A non-empty song title goes below the item title after a blank line: item title,
			// empty line, song title.
			if (streamInfo.getSongTitle().length() > 0)
				podcast.trackInfoTitle = item.getTitle() + lineSep + lineSep + streamInfo.getSongTitle();
			else
				podcast.trackInfoTitle = item.getTitle();
			
			// Builds five lines. The first is online for a nonzero status and offline otherwise.
			// Then come current and unique listeners, peak listeners, maximum listeners and
			// bitrate, each formatted through a string resource.
			podcast.trackInfoShoutcast = (streamInfo.getStatus() != 0 ? podcast.getString(com.mivorio.dev232445.app387456.R.string.metadata_status_online) : podcast.getString(com.mivorio.dev232445.app387456.R.string.metadata_status_offline)) + lineSep
												+ podcast.getString(com.mivorio.dev232445.app387456.R.string.metadata_current_listeners, Integer.valueOf(streamInfo.getCurrentListeners()), Integer.valueOf(streamInfo.getUniqueListeners())) + lineSep
												+ podcast.getString(com.mivorio.dev232445.app387456.R.string.metadata_peak_listeners, Integer.valueOf(streamInfo.getPeakListeners())) + lineSep
												+ podcast.getString(com.mivorio.dev232445.app387456.R.string.metadata_max_listeners, Integer.valueOf(streamInfo.getMaxListeners())) + lineSep
												+ podcast.getString(com.mivorio.dev232445.app387456.R.string.metadata_bitrate, Integer.valueOf(streamInfo.getBitrate()));
		}
		else
		{
			// A null StreamInfo, or the very instance returned by StreamInfo.empty(), leaves only
			// the item title and no status text.
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";
		}
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = item.getDescription();

		podcast.trackInfoScrollY = 0;

		// Show dialog
		podcast.showingTrackInfo = true;
		podcast.infoTask = null;
		podcast.showDialog(2);
	}
}
