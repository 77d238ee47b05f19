package com.mivorio.dev232445.app387456;

/**
 * Called with a live stream's statistics. It closes dialog 3 and opens dialog 2 with the item's
 * title, the song now playing and the server's figures.
 */
final class TrackInfoResultHandler implements ShareTargetListener {
	final Podcast9259 podcast;
	final AudioItem item;

	TrackInfoResultHandler(final Podcast9259 podcast, final AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	@Override
	public final void onShareTargetSelected(final StreamInfo streamInfo) {
		podcast.removeDialog(3);
		podcast.trackInfoItem = null;
		podcast.trackInfoTitle = item.getTitle();
		podcast.trackInfoShoutcast = "";
		// An empty info leaves the title alone and the stream section blank.
		if (streamInfo != null && streamInfo != StreamInfo.empty()) {
			final String separator = System.getProperty("line.separator");
			if (streamInfo.getSongTitle().length() > 0)
				podcast.trackInfoTitle += separator + separator + streamInfo.getSongTitle();
			podcast.trackInfoShoutcast = podcast.getString(streamInfo.getStatus() != 0 ? R.string.metadata_status_online
					: R.string.metadata_status_offline)
					+ separator + podcast.getString(R.string.metadata_current_listeners, streamInfo.getCurrentListeners(), streamInfo.getUniqueListeners())
					+ separator + podcast.getString(R.string.metadata_peak_listeners, streamInfo.getPeakListeners())
					+ separator + podcast.getString(R.string.metadata_max_listeners, streamInfo.getMaxListeners())
					+ separator + podcast.getString(R.string.metadata_bitrate, streamInfo.getBitrate());
		}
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
