package com.mivorio.dev232445.app387456;

/**
 * Fills the track info of a live stream from its statistics and replaces the progress dialog 3
 * with the track-info dialog 2. Without statistics only the title shows.
 */
final class StreamCallback implements ShareTargetListener {
	final Podcast9264 podcast;
	final AudioItem item;

	StreamCallback(Podcast9264 podcast, AudioItem item) {
		this.podcast = podcast;
		this.item = item;
	}

	public final void onShareTargetSelected(StreamInfo info) {
		this.podcast.removeDialog(3);
		this.podcast.pendingTrackInfo = null;
		this.podcast.trackInfoTitle = this.item.getTitle();
		this.podcast.trackInfoShoutcast = "";
		if (info != null && info != StreamInfo.empty()) {
			String separator = System.getProperty("line.separator");
			// The song title goes below the stream's title after a blank line.
			if (info.getSongTitle().length() > 0) {
				this.podcast.trackInfoTitle += separator + separator + info.getSongTitle();
			}
			// Any nonzero status counts as online.
			this.podcast.trackInfoShoutcast = this.podcast.getString(info.getStatus() != 0 ? R.string.metadata_status_online : R.string.metadata_status_offline)
					+ separator + this.podcast.getString(R.string.metadata_current_listeners, info.getCurrentListeners(), info.getUniqueListeners())
					+ separator + this.podcast.getString(R.string.metadata_peak_listeners, info.getPeakListeners())
					+ separator + this.podcast.getString(R.string.metadata_max_listeners, info.getMaxListeners())
					+ separator + this.podcast.getString(R.string.metadata_bitrate, info.getBitrate());
		}
		this.podcast.trackInfoArtist = "";
		this.podcast.trackInfoAlbum = "";
		this.podcast.trackInfoYear = "";
		this.podcast.trackInfoDescription = this.item.getDescription();
		this.podcast.trackInfoScrollY = 0;
		this.podcast.showingTrackInfo = true;
		this.podcast.trackInfoTask = null;
		this.podcast.showDialog(2);
	}
}
