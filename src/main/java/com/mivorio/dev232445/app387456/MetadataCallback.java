/*
 * Receives stream info for an item in Podcast9260 and fills the activity's track info fields from
 * the item and the stream data. It then removes dialog 3 and shows dialog 2.
 */
package com.mivorio.dev232445.app387456;

final class MetadataCallback implements ShareTargetListener {
	final Podcast9260 podcast;
	final AudioItem item;

	MetadataCallback(final Podcast9260 podcast, final AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onShareTargetSelected(final StreamInfo streamInfo) {
		podcast.removeDialog(3);
		podcast.trackInfoItem = null;

		// A null or StreamInfo.empty() result falls back to the item title and a blank stream
		// text.
		if (streamInfo != null && streamInfo != StreamInfo.empty()) {
			final String separator = System.getProperty("line.separator");
			
			// The song title is appended after a blank line only when it is not empty.
			if (streamInfo.getSongTitle().length() > 0) {
				podcast.trackInfoTitle = item.getTitle()
						+ separator + separator
						+ streamInfo.getSongTitle();
			} else {
				podcast.trackInfoTitle = item.getTitle();
			}
			
			final StringBuilder builder = new StringBuilder();

			// Any non-zero status selects the online string.
			if (streamInfo.getStatus() != 0) {
				builder.append(podcast.getString(R.string.metadata_status_online));
			} else {
				builder.append(podcast.getString(R.string.metadata_status_offline));
			}
	
			// Lines are joined with the platform line separator; the listener counts and the
			// bitrate are boxed as format arguments.
			builder.append(separator);
			builder.append(podcast.getString(R.string.metadata_current_listeners,
					Integer.valueOf(streamInfo.getCurrentListeners()),
					Integer.valueOf(streamInfo.getUniqueListeners())));
			builder.append(separator);
			builder.append(podcast.getString(R.string.metadata_peak_listeners, 
					Integer.valueOf(streamInfo.getPeakListeners())));
			builder.append(separator);
			builder.append(podcast.getString(R.string.metadata_max_listeners,
					Integer.valueOf(streamInfo.getMaxListeners())));
			builder.append(separator);
			builder.append(podcast.getString(R.string.metadata_bitrate,
					Integer.valueOf(streamInfo.getBitrate())));

			podcast.trackInfoShoutcast = builder.toString();
		} else {
			podcast.trackInfoTitle = item.getTitle();
			podcast.trackInfoShoutcast = "";
		}

		// Artist, album and year are always blanked on this path.
		podcast.trackInfoArtist = "";
		podcast.trackInfoAlbum = "";
		podcast.trackInfoYear = "";
		podcast.trackInfoDescription = item.getDescription();

		podcast.trackInfoScrollY = 0;

		podcast.showingTrackInfo = true;
		podcast.pendingLoadTask = null;
		podcast.showDialog(2);
	}
}
