package com.mivorio.dev232445.app387456;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the audio service and shares the playlist with it.
 */
final class AudioServiceConnection implements ServiceConnection {
	AudioServiceConnection(Podcast9262 arg1) {
		super();
		this.podcast = arg1;
	}

	final Podcast9262 podcast;

	@Override
	public final void onServiceConnected(ComponentName name, IBinder boundService) {
		this.podcast.audioService = ((AudioService)((ServiceBinder)boundService).getService());
		this.podcast.serviceBound = true;
		Podcast9262.access$3000();
		if((this.podcast.playlist != null) && (this.podcast.audioService != null)) {
			Playlist playlist = this.podcast.audioService.getPlaylist();
			// An empty service gets this playlist, is prepared and uses the cache as the setting
			// says.
			if((playlist == null) || (playlist.size() == 0)) {
				this.podcast.audioService.setPlaylist(this.podcast.playlist);
				this.podcast.audioService.preparePlaylist();
				AudioService audioService = this.podcast.audioService;
				audioService.setUseCache(Podcast9262.access$4000());
			}
			else if(this.podcast.playlist.matches(playlist)) {
				this.podcast.playlist = playlist;
				this.podcast.audioService.preparePlaylist();
				AudioService audioService = this.podcast.audioService;
				audioService.setUseCache(Podcast9262.access$4000());
				Podcast9262.access$4000();
				PodcastListAdapter adapter = ((PodcastListAdapter)this.podcast.getListAdapter());
				if(adapter != null) {
					adapter.setPlaylist(playlist);
				}

			}

			Podcast9262.access$4000();
			Podcast9262.access$5900(this.podcast);
			// Extra steps run only on first launch once the playlist is joined.
			if(this.podcast.firstLaunch) {
				Podcast9262.access$6500(this.podcast);
				Podcast9262.access$6600(this.podcast);
			}
		}

		// The menu is rebuilt on every connect, even with no playlist.
		this.podcast.invalidateOptionsMenu();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		this.podcast.serviceBound = false;
	}
}
