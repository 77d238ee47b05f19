/*
 * Activity that shows one podcast episode from the current playlist and lets the user play, pause,
 * stop, rewind, stream, download, cancel and delete it. onStart fetches the playlist, shows the
 * track, binds the audio and cache services and registers three broadcast receivers. onStop saves
 * the cache, unbinds the services and unregisters the receivers, so the service and receiver
 * fields are cleared again there. showTrack fills the views from the track and its cache record.
 * updatePlayPauseButtons, updateStatusText and updateDownloadItems keep the controls in step with
 * service and cache state, and the receivers call them too. Play actions go through playTrack,
 * which chooses local play, cached play, streaming or a download, then startAndBind.
 */
package com.mivorio.dev232445.app387456;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.Date;

public class Podcast9272_Episode extends SherlockActivity {
    /**
     * Index UiHelper uses for this activity's title. It stays -1 until onCreate looks it up, and a
     * negative result falls back to the app name.
     */
    int iconResId = -1;
    private static ResourceLookup styleHelper = new ResourceLookup();
    /**
     * Bound cache service. It is cleared in onStop, so every use checks for null and, for
     * downloads and deletes, falls back to sending an intent.
     */
    AudioCacheService audioCache;
    boolean cacheConnected;
    /**
     * Index of the shown track in playlist, or -1 when none is shown. It is saved to and restored
     * from instance state under the key "Track".
     */
    int trackIndex = -1;
    Playlist playlist;
    TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    /**
     * Seek bar in milliseconds: showTrack sets its max to the duration in seconds times 1000. It
     * is nulled in onStop and looked up again lazily.
     */
    SeekBar seekBar;
    private MenuItem gotoTrackItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    private boolean shareEnabled = false;
    /**
     * Static, so it is shared by every instance. It gates the download entries in the context menu
     * and in onPrepareOptionsMenu.
     */
    private static boolean downloadEnabled = true;
    /**
     * Mode the context-menu play entry passes to playTrack. It is replaced from preferences in
     * every onStart.
     */
    PlayMode playbackMode = PlayMode.STREAM;
    private ImageView backgroundImage;
    private View buttonsLayout;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Package-private so the receivers can look it up lazily and show or hide it.
     */
    ProgressBar downloadProgress;
    /**
     * Created with the activity, so it posts to the looper of the thread that constructs the
     * activity. The cache receiver posts delayed work on it.
     */
    final Handler handler = new Handler();
    /**
     * Together with serviceBinding, it keeps onStart and startAndBind from binding twice. onStop
     * unbinds when either flag is set and then clears both.
     */
    boolean serviceBound;
    private boolean serviceBinding;
    AudioService audioService;
    private Podcast9272_Episode$AudioServiceReceiver audioServiceReceiver;
    private Podcast9272_Episode$FileDownloaderReceiver fileDownloaderReceiver;
    private Podcast9272_Episode$AudioCacheServiceReceiver audioCacheReceiver;
    /**
     * updatePlayPauseButtons hands one of these two listeners to the buttons area, depending on
     * whether audio is playing.
     */
    private EpisodeActionClickListener2 playClickListener = new EpisodeActionClickListener2(this, (byte) 0);
    private EpisodePlayClickListener4 pauseClickListener = new EpisodePlayClickListener4(this, (byte) 0);

    private ServiceConnection audioConnection = new EpisodeServiceConnection5(this);
    private ServiceConnection cacheConnection = new EpisodeCacheConnection3(this);
    boolean cacheServiceBound;
    private boolean cacheServiceBinding;
    /**
     * Driven by startTicker and stopTicker as the player state changes.
     */
    private ProgressTicker progressTicker = new ProgressTicker(new EpisodeBlinkRunnable3(this));

    /**
     * Posted on the seek bar 1000 ms after updateProgressUi, but only while the service is playing
     * the shown track.
     */
    Runnable progressRunnable = new EpisodeProgressUpdater3(this);

    /**
     * Returns null when the layout has no seek bar. Callers check for that before using the field.
     */
    final SeekBar getSeekBar() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        return seekBar;
    }

    /**
     * For example, a cache status of DOWNLOADED returns DOWNLOADED. A status of NONE, or an
     * unbound cache, returns defaultStatus.
     */
    final CacheStatus getStatusOrDefault(String uri, CacheStatus defaultStatus) {
        CacheStatus s = (audioCache != null) ? audioCache.getStatus(uri) : CacheStatus.NONE;
        return (s != CacheStatus.NONE) ? s : defaultStatus;
    }

    /**
     * Makes index the shown track and redraws every view for it. It does nothing without a
     * playlist or when there is no item at index. Progress is reset only when the index changes,
     * so showing the same track again keeps its seek position.
     */
    final void showTrack(int index) {

        if (playlist != null) {
            AudioItem track = playlist.getItem(index);
            if (track != null) {
                if (index != trackIndex) resetProgress();
                trackIndex = index;

                String title = track.getTitle();
                String description = track.getDescription();
                String date = null;
                if (track.getDate() != null && track.getDate().length() > 0) {
                    Date parsedDate = DateParser.parse(track.getDate());
                    Date nowDate = new Date();
                    if (parsedDate != null) {
                        // The date is shown relative to now, with a minimum resolution of 60 000
                        // ms. A date that cannot be parsed is shown as its raw string.
                        date = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), nowDate.getTime(),
                                60 * 1000, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        date = track.getDate();
                    }
                }

                TextView titleText = (TextView) findViewById(R.id.title_text);
                if (titleText != null) {
                    titleText.setText(title);
                }
                TextView trackText = (TextView) findViewById(R.id.track_text);
                if ((trackIndex != -1) && (playlist != null)) {
                    // For example, trackIndex 0 in a 12-item list passes 1 and 12 to the x_of_y
                    // string.
                    String txt = getString(R.string.x_of_y, (trackIndex + 1), playlist.size());
                    if (trackText != null) {
                        trackText.setText(txt);
                        trackText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (trackText != null) {
                        trackText.setVisibility(View.GONE);
                    }
                }
                TextView dateText = (TextView) findViewById(R.id.date_text);
                if ((date != null) && (date.length() > 0)) {
                    if (dateText != null) {
                        dateText.setText(date);
                        dateText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (dateText != null) {
                        dateText.setVisibility(View.GONE);
                    }
                }
                TextView descriptionText = (TextView) findViewById(R.id.description_text);
                if (descriptionText != null) {
                    if (description != null) {
                        descriptionText.setText(description);
                    } else {
                        // A null description shows a placeholder. An empty one is set as is.
                        descriptionText.setText(getString(R.string.no_description));
                    }
                }
                TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
                View artistLine = findViewById(R.id.artist_line);
                TextView artistText = (TextView) findViewById(R.id.artist_text);
                // With no artist, the artist heading, line and text are hidden.
                String artist = track.getArtist();
                if ((artist != null) && (artist.length() > 0)) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistText != null) {
                        artistText.setText(artist);
                        artistText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistText != null) {
                        artistText.setVisibility(View.GONE);
                    }
                }
                // The status label comes from the cache record. It is left unchanged when the
                // cache service is unbound.
                refreshStatus(track.getUri());
                // For example, a 90 s duration gives a seek bar max of 90 000. A duration of 0 or
                // less leaves both the max and the total label as they were.
                if (track.getDuration() > 0) {
                    String duration = TimeFormatter.formatSeconds(track.getDuration());
                    setTotalTime(duration);
                    if (getSeekBar() != null) {
                        seekBar.setMax(track.getDuration() * 1000);
                    }
                }
                // Runs after setMax, so the restored position is not clamped to a stale max.
                refreshProgress(track.getUri());
                updateGotoTrackItem();
                updateDownloadItems();

                // When the service is bound, the screen mirrors its state the same way
                // AudioServiceReceiver does for a STATE_CHANGED broadcast.
                if (audioService != null) {
                    boolean playing = audioService.isPlaying();
                    updatePlayPauseButtons(playing);
                    PlayerState state = audioService.getPlayerState();
                    if (state == PlayerState.Playing) {
                        updateProgressUi();
                        startTicker();
                        updateStatusText(getStatusOrDefault(getCurrentFileUrl(), CacheStatus.PLAYING));
                    } else if (state == PlayerState.Paused) {
                        stopTicker();
                        updateStatusText(CacheStatus.PAUSED);
                    } else if (state == PlayerState.Stopped) {
                        resetProgress();
                        startTicker();
                        updateStatusText(getStatusOrDefault(getCurrentFileUrl(), CacheStatus.STOPPED));
                    } else if (state == PlayerState.Preparing) {
                        startTicker();
                        if (playlist != null) {
                            AudioItem tr = playlist.getItem(trackIndex);
                            if ((tr != null) && tr.isRemote()) {
                                if ((audioCache == null) || (!audioCache.isCached(tr.getUri()))) {
                                    setStatusText(getString(R.string.buffering));
                                }
                            }
                        }
                    }
                }
                String admobId = "Podcast (" + UiHelper.getActivityTitle(this, iconResId) + ")";
            }
        }
    }

    /**
     * Starting the service before binding keeps it running after this activity unbinds in onStop.
     * When the service is already bound, no new connection is made, so the progress UI is
     * refreshed here instead.
     */
    void startAndBind(Intent intent) {
        startService(intent);
        if (!serviceBound) {
            serviceBinding = true;
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        } else {
            updateProgressUi();
        }
    }

    /**
     * Skips the add when the id is already present, so repeated calls never duplicate an entry.
     */
    private static void addMenuItem(ContextMenu menu, int id, int resId) {
        if (menu.findItem(id) == null) {
            menu.add(0, id, 0, resId);
        }
    }

    /**
     * STOPPED and READY clear the line. Every other status shows its label.
     */
    void updateStatusText(CacheStatus status) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            if ((status != CacheStatus.STOPPED) && (status != CacheStatus.READY)) {
                statusText.setText(status.getLabel(this));
            } else {
                statusText.setText("");
            }
        }
    }

    /**
     * Does nothing without a playlist or a valid trackIndex. Local files and live streams always
     * play directly. A remote, supported track plays from the cache if it is cached, otherwise
     * streams in STREAM mode, otherwise starts a download. A remote track needs the bound cache
     * service; without it, the user gets a toast.
     */
    void playTrack(PlayMode playMode) {
        if ((playlist == null) || (!playlist.isValidIndex(trackIndex))) {
            return;
        }
        if (audioService != null) {
            // The bound service is given this playlist before the play intent is sent, so the
            // TRACK_INDEX in that intent refers to this playlist.
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setUserInitiated(true);
        }
        AudioItem track = playlist.getItem(trackIndex);
        if (track == null) {
            return;
        }
        if (track.isLocalFile() || track.isLiveStream()) {
            final Intent svc = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, getApplicationContext(),
                    AudioService.class);
            svc.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", trackIndex);
            svc.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
            // Playback resumes from the seek bar's position in ms, which is also stored in the
            // cache record.
            int pos = getSeekPosition();
            svc.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", pos);
            if (audioCache != null) {
                audioCache.setPosition(track.getUri(), pos);
            }
            updateStatusText(CacheStatus.PLAYING);
            startAndBind(svc);
        } else if (!track.isUnsupported() && track.isRemote()) {
            // start stream or download
            if (audioCache != null) {
                if (audioCache.isCached(track.getUri())) { // already downloaded
                    final Intent svc = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null,
                            getApplicationContext(), AudioService.class);
                    svc.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", trackIndex);
                    svc.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
                    int pos = getSeekPosition();
                    svc.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", pos);
                    audioCache.setPosition(track.getUri(), pos);
                    // If the service is already streaming this file, the label says STREAMING.
                    // Otherwise it says PLAYING.
                    if (audioService != null &&
                            isCurrentFile(audioService.getCurrentItem().getUri()) &&
                            audioService.isStreaming()) {
                        updateStatusText(CacheStatus.STREAMING);
                    } else {
                        updateStatusText(CacheStatus.PLAYING);
                    }
                    startAndBind(svc);
                } else if (playMode == PlayMode.STREAM) {
                    final Intent svc = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null,
                            getApplicationContext(), AudioService.class);
                    svc.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", trackIndex);
                    svc.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
                    int pos = getSeekPosition();
                    svc.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", pos);
                    audioCache.setPosition(track.getUri(), pos);
                    if (audioService != null &&
                            isCurrentFile(audioService.getCurrentItem().getUri()) &&
                            audioService.isPlayingLocalFile()) {
                        updateStatusText(CacheStatus.PLAYING);
                    } else {
                        updateStatusText(CacheStatus.STREAMING);
                    }
                    startAndBind(svc);
                } else if (isDownloadable(track.getUri())) {
                    String assetUrl = track.getUri();
                    if ((assetUrl != null) && (assetUrl.length() > 0)) {
                        if (StorageChecker.isExternalStorageAvailable()) {
                            // The current seek position is stored first, so playback can start
                            // from it once the download ends.
                            audioCache.setPosition(track.getUri(), getSeekPosition());
                            // The arguments match the context menu's download-and-play entry. A
                            // false result means the download did not start.
                            boolean res = audioCache.download(assetUrl, false, true);
                            if (!res) {
                                Toast.makeText(this, R.string.error_unable_to_start_download,
                                        Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_external_storage_not_available,
                                    Toast.LENGTH_LONG).show();
                        }
                    }

                }
            } else {
                Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG)
                        .show();
            }
        }
    }

    /**
     * Shows exactly one of the play and pause buttons. A tap on the buttons area gets
     * pauseClickListener while playing and playClickListener otherwise.
     */
    void updatePlayPauseButtons(boolean playing) {
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (buttonsLayout == null) {
            buttonsLayout = findViewById(R.id.buttons);
        }
        if (buttonsLayout != null) {
            buttonsLayout.setOnClickListener(playing ? pauseClickListener : playClickListener);
        }
        if (playButton != null) {
            playButton.setVisibility(!playing ? View.VISIBLE : View.GONE);
        }
        if (pauseButton != null) {
            pauseButton.setVisibility(playing ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Returns false when the cache service is unbound, and for QUEUED, DOWNLOADING, DOWNLOADED or
     * PLAYING. Any other status, including NONE, allows a download.
     */
    private boolean isDownloadable(String uri) {
        if (audioCache != null) {
            CacheStatus status = audioCache.getStatus(uri);
            return (status != CacheStatus.QUEUED) && (status != CacheStatus.DOWNLOADING) && (status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING);
        }
        return false;
    }

    /**
     * True when the bound service holds this playlist, whichever track it is on.
     */
    private boolean isPlayingFromPlaylist() {
        return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    private boolean isQueuedOrDownloading(String uri) {
        if (audioCache != null) {
            CacheStatus status = audioCache.getStatus(uri);
            return (status == CacheStatus.QUEUED) || (status == CacheStatus.DOWNLOADING);
        }
        return false;
    }

    /**
     * Narrower than isPlayingFromPlaylist: the service's track index must also equal the shown
     * trackIndex.
     */
    private boolean isCurrentTrackActive() {
        return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && ((audioService.getTrackIndex() == trackIndex));
    }

    /**
     * Null and empty URIs never match, so the "" returned with no playlist cannot equal anything.
     */
    final boolean isCurrentFile(String uri) {
        return (uri != null) && (uri.length() > 0) && (uri.equals(getCurrentFileUrl()));
    }

    /**
     * The PAUSED status is written to the cache before the PAUSE intent is sent. The service only
     * receives it when it holds this playlist at the shown track.
     */
    final void pausePlayback() {
        boolean active = (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && ((audioService.getTrackIndex() == trackIndex));
        if (active) {
            if (audioCache != null) {
                audioCache.setStatus(
                        getCurrentFileUrl(),
                        CacheStatus.PAUSED);
            }
            startService(new Intent("com.mivorio.dev232445.app387456.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
        }
    }

    final void setStatusText(String value) {
        if (statusText == null) {
            statusText = (TextView) findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(value);
        }
    }

    /**
     * Position in ms, or 0 when the layout has no seek bar.
     */
    private int getSeekPosition() {
        return (getSeekBar() != null) ? seekBar.getProgress() : 0;
    }

    final void refreshStatus(String uri) {
        if (audioCache != null) {
            CacheStatus status = audioCache.getStatus(uri);
            updateStatusText(status);
        }
    }

    final String getCurrentFileUrl() {
        // "" when there is no playlist or no track at trackIndex; isCurrentFile never matches it.
        return (playlist != null) ? playlist.getUri(trackIndex) : "";
    }

    /**
     * A stored position of 0 or less leaves the seek bar as it is, so a reset made just before in
     * showTrack stays in place.
     */
    final void refreshProgress(String uri) {
        if (audioCache != null) {
            int position = audioCache.getPosition(uri);
            if ((position > 0) && (getSeekBar() != null)) {
                seekBar.setProgress(position);
                setCurrentTime(TimeFormatter.formatMillis(position));
            }
        }
    }

    /**
     * The item is visible when the service is bound, a track is shown, the service holds this
     * playlist, and the playlist's current index differs from trackIndex. The menu is rebuilt only
     * when the visibility actually changes.
     */
    final void updateGotoTrackItem() {
        if (gotoTrackItem != null) {
            boolean currentVisible = gotoTrackItem.isVisible();
            boolean newVisible = (audioService != null) && (trackIndex != -1) && isPlayingFromPlaylist() && ((playlist != null) && (playlist.getCurrentIndex() != trackIndex));
            Playlist pl = playlist;
            AudioService svc = audioService;
            if (currentVisible != newVisible) {
                gotoTrackItem.setVisible(newVisible);
                invalidateOptionsMenu();
            }
        }
    }

    private void setTotalTime(String value) {
        if (totalTimeText == null) {
            totalTimeText = (TextView) findViewById(R.id.time_total);
        }
        if (totalTimeText != null) {
            totalTimeText.setText(value);
        }
    }

    /**
     * Without the cache service or a playlist, all three items are hidden. Otherwise, download and
     * cancel need a remote, uncached track, and delete needs a remote, cached one. A visibility is
     * written only when it differs, and the menu is invalidated at most once per call.
     */
    final void updateDownloadItems() {
        boolean invalidate = false;
        if ((audioCache != null) && (playlist != null)) {
            String uri = getCurrentFileUrl();
            AudioItem track = playlist.getItem(trackIndex);
            // Site content is a remote item with no cached copy yet; the download and cancel items depend on it.
            boolean isSiteContent = (track != null) && (track.isRemote()) && (!audioCache.isCached(uri));
            if (downloadItem != null) {
                boolean currentVisible = downloadItem.isVisible();
                boolean newVisible = isSiteContent && isDownloadable(uri);
                if (currentVisible != newVisible) {
                    downloadItem.setVisible(newVisible);
                    invalidate = true;
                }
            }
            if (cancelDownloadItem != null) {
                boolean currentVisible = cancelDownloadItem.isVisible();
                boolean newVisible = isSiteContent && isQueuedOrDownloading(uri);
                if (currentVisible != newVisible) {
                    cancelDownloadItem.setVisible(newVisible);
                    invalidate = true;
                }
            }
            if (deleteItem != null) {
                boolean currentVisible = deleteItem.isVisible();
                // Shown for a remote item that has a cached copy.
                boolean newVisible = (track != null) && track.isRemote() && audioCache.isCached(uri);
                if (currentVisible != newVisible) {
                    deleteItem.setVisible(newVisible);
                    invalidate = true;
                }
            }
        } else {
            if (downloadItem != null) {
                if (downloadItem.isVisible()) {
                    downloadItem.setVisible(false);
                    invalidate = true;
                }
            }
            if (cancelDownloadItem != null) {
                if (cancelDownloadItem.isVisible()) {
                    cancelDownloadItem.setVisible(false);
                    invalidate = true;
                }
            }
            if (deleteItem != null) {
                if (deleteItem.isVisible()) {
                    deleteItem.setVisible(false);
                    invalidate = true;
                }
            }
        }
        if (invalidate) {
            invalidateOptionsMenu();
        }
    }

    final void setCurrentTime(String value) {
        if (currentTimeText == null) {
            currentTimeText = (TextView) findViewById(R.id.time_current);
        }
        if (currentTimeText != null) {
            currentTimeText.setText(value);
        }
    }

    /**
     * Puts the seek bar at 0 and the current-time label at 0:00. The total-time label is left as
     * it is.
     */
    final void resetProgress() {
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }
        if (seekBar != null) {
            seekBar.setProgress(0);
        }
        setCurrentTime("0:00");
    }

    /**
     * Looks the seek bar up again on every call, since onStop nulls it. It does nothing while
     * audioService is unset.
     */
    final void updateProgressUi() {
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        if ((seekBar != null) && (audioService != null)) {
            boolean isCurrent = ((playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist())))
                    && (audioService.getTrackIndex() == trackIndex);
            // When the service has prepared this playlist's shown track, the seek bar and labels
            // come from the live player. Otherwise they come from the position cached for the
            // shown track.
            if (audioService.isPrepared() && isCurrent) {
                seekBar.setMax(audioService.getDuration());
                int pos = audioService.getPosition();
                if (pos > 0) {
                    seekBar.setProgress(pos);
                    setCurrentTime(TimeFormatter.formatMillis(pos));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                int duration = audioService.getDuration();
                if (duration > 0) {
                    setTotalTime(TimeFormatter.formatMillis(duration));
                } else {
                    setTotalTime("0:00");
                }
                boolean playing = audioService.isPlaying();
                if (playing) {
                    // The progress runnable is scheduled only while playing. A paused or stopped
                    // player needs no updates.
                    seekBar.postDelayed(progressRunnable, 1000);
                }
            } else {
                AudioItem track = (playlist != null) ? playlist.getItem(trackIndex) : null;
                if ((audioCache != null) && (track != null)) {
                    int pos = audioCache.getPosition(track.getUri());
                    if (pos > 0) {
                        seekBar.setProgress(pos);
                        setCurrentTime(TimeFormatter.formatMillis(pos));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    // With no cache or no track, only the seek bar is zeroed. The time label keeps
                    // its text.
                    seekBar.setProgress(0);
                }
            }
            // A new seek listener is installed on every call.
            seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener3(this));
            // The pause button shows only if the service is playing and the shown track is the one
            // it prepared.
            updatePlayPauseButtons(audioService.isPlaying() && isCurrent);
        }
    }

    /**
     * Used for the paused state: the ticker is switched to blinking.
     */
    final void stopTicker() {
        if (progressTicker != null) {
            progressTicker.startBlinking();
        }
    }

    /**
     * Used for the playing, stopped and preparing states.
     */
    final void startTicker() {
        // The blinking is stopped only once the current-time view has been looked up by
        // setCurrentTime, and the label is then left shown.
        if ((progressTicker != null) && (currentTimeText != null)) {
            progressTicker.stopBlinking();
            currentTimeText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The hook runs before finish(), so it sees the activity while it is still open.
        ActivityHooks.onBackPressed(this);
        finish();
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // These ids match the entries added in onCreateContextMenu.
        switch (item.getItemId()) {
            case 14:
                playTrack(PlayMode.STREAM);
                return true;
            case 15:
                playTrack(playbackMode);
                return true;
            case 16:
                // Pause only reaches the service when the shown track is the active one.
                if (isCurrentTrackActive()) {
                    pausePlayback();
                }
                return true;
            case 17:
                if (isPlayingFromPlaylist()) {
                    startService(new Intent("com.mivorio.dev232445.app387456.audio.action.STOP", null, getApplicationContext(), AudioService.class));
                }
                return true;
            case 18:
                if (isPlayingFromPlaylist()) {
                    // Rewinds the service and stores position 0 for the playlist's current item,
                    // which may differ from the shown track. The seek bar is zeroed only when the
                    // shown track is the active one.
                    audioService.seekTo(0);
                    if (audioCache != null) {
                        if (playlist != null) {
                            AudioItem track = playlist.getCurrentItem();
                            if (track != null) {
                                audioCache.setPosition(track.getUri(), 0);
                            }
                        }
                    }
                    if (getSeekBar() != null) {
                        if (isCurrentTrackActive()) {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }
                }
                return true;
            case 19: // delete
                // With the cache service bound it is called directly. Otherwise a DELETE intent
                // starts the cache service with the URL.
                if (audioCache != null) {
                    audioCache.delete(getCurrentFileUrl());
                } else {
                    Intent svc = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE", null, getApplicationContext(),
                            AudioCacheService.class);
                    svc.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentFileUrl());
                    startService(svc);
                }
                return true;
            case 13: // cancel download
                if (audioCache != null) {
                    audioCache.cancelDownload(getCurrentFileUrl());
                }
                return true;

            case 11: // download and play
                if (audioCache != null) {
                    // Download and play, with the same arguments that playTrack uses for its
                    // download.
                    audioCache.download(getCurrentFileUrl(), false, true);
                }
                else {
                    final Intent svc = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    svc.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentFileUrl());
                    // Without a bound cache service, autoplay is passed as an intent extra, which
                    // AudioCacheServiceReceiver checks when the download finishes.
                    svc.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", true);
                    startService(svc);
                }
                return true;

            case 12: // download
                if (audioCache != null) {
                    audioCache.download(getCurrentFileUrl(), false, false);
                }
                else {
                    final Intent svc = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    svc.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentFileUrl());
                    svc.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
                    startService(svc);
                }
                return true;

        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.podcast_episode_podcast9272);

        TextView statusText = (TextView) findViewById(R.id.status_text);
        if (statusText != null) {
            try {
                // A color that cannot be parsed leaves the status text with the layout's color.
                statusText.setTextColor(ColorParser.parseColor("#bebebe"));
            } catch (IllegalArgumentException e) {
                // Color not a valid color
            }
        }
        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null) {
            playButton.setOnClickListener(playClickListener);
            // Registered for a context menu so that a long press on play, pause or the buttons
            // area opens the entries built in onCreateContextMenu.
            registerForContextMenu(playButton);
        }
        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null) {
            pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
        }
        if (buttonsLayout == null) {
            buttonsLayout = findViewById(R.id.buttons);
        }
        if (buttonsLayout != null) {
            registerForContextMenu(buttonsLayout);
        }
        // The lookup runs only once per instance, because the field starts at -1.
        if (iconResId == -1) {
            iconResId = UiHelper.getActivityIndex(this, "com.mivorio.dev232445.app387456.Podcast9272");
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            UiHelper.setupActionBar(bar, true, styleHelper.getResourceId(this, "button_grid"));

            if (iconResId >= 0) {
                UiHelper.setTitle(bar, UiHelper.getActivityTitle(this, iconResId));
            } else {
                UiHelper.setTitle(bar, getString(R.string.app_name));
            }
        }
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            final int bgColor = 2134061875;
            frosting.setBackgroundColor(bgColor);
        }
        // Restores the shown index from saved state. Views are filled only if a playlist is
        // already set, and onStart shows the track again in any case.
        if (bundle != null) {
            trackIndex = bundle.getInt("Track");
            if (playlist != null) {
                if (trackIndex != -1) {
                    showTrack(trackIndex);
                }
            }
        }
        if (playlist != null) {
            if (trackIndex == -1) {
                Intent intent = getIntent();
                if (intent != null) {
                    // The launch intent's TRACK_INDEX picks the track, with -1 when it is missing.
                    int index = intent.getIntExtra("TRACK_INDEX", -1);

                    playlist = Podcast9272_PlaylistManager.getCurrentPlaylist();
                    showTrack(index);
                }
            }
        }
        ActivityHooks.onCreate(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (menu != null) {
            menu.setHeaderTitle(R.string.audio_context_menu_title);
            if (audioCache != null) {
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackIndex);
                    if ((track != null)
                            && track.isRemote()
                            && !audioCache.isCached(getCurrentFileUrl())) {
                        if (downloadEnabled && isDownloadable(getCurrentFileUrl())) {
                            addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                            addMenuItem(menu, 12, R.string.audio_context_menu_download);
                        }
                        if (isQueuedOrDownloading(getCurrentFileUrl())) {
                            addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                        }
                        String uri = getCurrentFileUrl();
                        boolean downloadable = false;
                        if (audioCache != null) {
                            CacheStatus status = audioCache.getStatus(uri);
                            // Stream is offered unless the file is streaming, downloading,
                            // downloaded, playing or paused. Unlike isDownloadable, this check
                            // does not hide it for QUEUED.
                            downloadable = (status != CacheStatus.STREAMING) &&
                                    (status != CacheStatus.DOWNLOADING) &&
                                    (status != CacheStatus.DOWNLOADED) &&
                                    (status != CacheStatus.PLAYING) &&
                                    (status != CacheStatus.PAUSED);
                        }
                        if (downloadable) {
                            addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                        }

                        if (isCurrentTrackActive()) {
                            if (audioService.isPlaying()) {
                                addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                            }
                        }
                        if (isCurrentTrackActive()) {
                            if (audioService.isPlaying() || audioService.isPaused()) {
                                addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                            }
                        }
                    } else if (audioService != null) {
                        // Play is offered unless the shown track is the active one and is already
                        // playing.
                        if (!(isCurrentTrackActive() && audioService.isPlaying())) {
                            addMenuItem(menu, 15, R.string.audio_context_menu_play);
                        }
                        if (isCurrentTrackActive() && audioService.isPlaying()) {
                            addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                        }
                        if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
                            addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                        }
                    } else {
                        if (!(isCurrentTrackActive() && audioService.isPlaying())) {
                            addMenuItem(menu, 15, R.string.audio_context_menu_play);
                        }
                    }
                    // Rewind is offered only when the seek bar is past position 0.
                    if ((seekBar != null) && (seekBar.getProgress() > 0)) { // rewind
                        addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                    }
                    if (audioCache != null) {
                        if (audioCache.isCached(getCurrentFileUrl())) {
                            addMenuItem(menu, 19, R.string.audio_context_menu_delete);
                        }
                    }
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case 0:
                return DialogFactory.create(this);
        }
        return super.onCreateDialog(id);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_episode_options_menu, menu);
        gotoTrackItem = menu.findItem(R.id.goto_current_track);
        downloadItem = menu.findItem(R.id.download);
        cancelDownloadItem = menu.findItem(R.id.cancel_download);
        deleteItem = menu.findItem(R.id.delete);
        if (shareEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                String text = "";
                String title = getTitle().toString();
                if (playlist != null) {
                    AudioItem track = playlist.getItem(trackIndex);
                    if (track != null) {
                        String trackTitle = track.getTitle();
                        String artist = track.getArtist();
                        String album = track.getAlbum();
                        String date = track.getDate();
                        // For example, title T, artist A, album B and a parseable date give "T (A,
                        // B, <date>) " followed by the URI. A date alone gives "T (<date>) "
                        // followed by the URI.
                        boolean partA = (artist != null) && (artist.length() > 0);
                        boolean partB = (album != null) && (album.length() > 0);
                        boolean partC = (date != null) && (date.length() > 0);
                        if (partA || partB || partC) {
                            trackTitle += " (";
                            if (partA) {
                                trackTitle += artist;
                                if (partB) {
                                    trackTitle += (", " + album);
                                }
                                if (partC) {
                                    Date parsedDate = DateParser.parse(date);
                                    // A date that cannot be parsed is left out, but the
                                    // surrounding parentheses are kept.
                                    if (parsedDate != null) {
                                        trackTitle += (", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                                    }
                                }
                            } else if (partB) {
                                trackTitle += album;
                                if (partC) {
                                    Date parsedDate = DateParser.parse(date);
                                    if (parsedDate != null) {
                                        trackTitle += (", " + DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                                    }
                                }
                            } else if (partC) {
                                Date parsedDate = DateParser.parse(date);
                                if (parsedDate != null) {
                                    trackTitle += (DateUtils.formatDateTime(this, parsedDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL));
                                }
                            }
                            trackTitle += ")";
                        }
                        trackTitle += " ";
                        trackTitle += track.getUri();
                        text = trackTitle;
                    }
                } else {
                    // Without a playlist, the shared text is just the activity title.
                    text = title;
                }
                final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, text));
                shareActionProvider.setShareIntent(intent);
            }
        } else {
            // With sharing turned off, the share item is removed from the inflated menu.
            menu.removeItem(R.id.share);
        }
        UiHelper.addCommonMenuItems(inflater, menu, true);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        // Drops the background image's drawables and the reference to them once the activity is
        // destroyed.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (intent != null) {
            setIntent(intent);
            Playlist musicList = Podcast9272_PlaylistManager.getCurrentPlaylist();
            if (musicList != null) {
                playlist = musicList;
            }
            int index = intent.getIntExtra("TRACK_INDEX", -1);
            if (index != -1) {
                showTrack(index);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                result = true;
                break;
            case R.id.stop:
                if (isPlayingFromPlaylist()) {
                    startService(new Intent("com.mivorio.dev232445.app387456.audio.action.STOP", null, getApplicationContext(), AudioService.class));
                }
                result = true;
                break;
            case R.id.rewind:
                if (isPlayingFromPlaylist()) {
                    audioService.seekTo(0);
                    if (audioCache != null) {
                        if (playlist != null) {
                            AudioItem track = playlist.getCurrentItem();
                            if (track != null) {
                                audioCache.setPosition(track.getUri(), 0);
                            }
                        }
                    }
                    if (getSeekBar() != null) {
                        if (isCurrentTrackActive()) {
                            seekBar.setProgress(0);
                            setCurrentTime("0:00");
                        }
                    }
                }
                result = true;
                break;
            case R.id.goto_current_track:
                if (playlist != null) {
                    int track = playlist.getCurrentIndex();
                    if (track != -1) {
                        showTrack(track);
                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
                result = true;
                break;
            case R.id.download:
                if (audioCache != null) {
                    audioCache.download(getCurrentFileUrl(), false, false);
                }
                else {
                    final Intent svc = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null,
                            getApplicationContext(), AudioCacheService.class);
                    svc.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentFileUrl());
                    svc.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
                    startService(svc);
                }
                result = true;
                break;
            case R.id.cancel_download:
                if (audioCache != null) {
                    audioCache.cancelDownload(getCurrentFileUrl());
                }
                result = true;
                break;
            case R.id.delete:
                if (audioCache != null) {
                    audioCache.delete(getCurrentFileUrl());
                } else {
                    Intent svc = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE", null,
                            getApplicationContext(), AudioCacheService.class);
                    svc.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", getCurrentFileUrl());
                    startService(svc);
                }
                result = true;
                break;
            default:
                if (UiHelper.handleMenuItem(this, item)) {
                    result = true;
                } else {
                    result = super.onOptionsItemSelected(item);
                }
        }
        return result;
    }

    @Override
    protected void onPause() {
        ActivityHooks.pauseSession();
        ActivityHooks.onPause(this);
        super.onPause();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (gotoTrackItem != null) {
            if ((playlist == null) || (audioService == null)) {
                gotoTrackItem.setVisible(false);
            } else {
                boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
                int track = playlist.getCurrentIndex();
                // For example, if the service is on this playlist at index 4 while index 2 is
                // shown, the item shows. If index 4 itself is shown, or the index is -1, it is
                // hidden.
                boolean show = isCurrent && (track != -1) && (track != trackIndex);
                gotoTrackItem.setVisible(show);
            }
        }

        if (downloadEnabled && (audioCache != null) && (playlist != null)) {
            String uri = getCurrentFileUrl();
            AudioItem track = playlist.getItem(trackIndex);
            boolean isSiteContent = (track != null) && (track.isRemote()) && (!audioCache.isCached(uri));
            if (downloadItem != null) {
                downloadItem.setVisible(isSiteContent && isDownloadable(uri));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(isSiteContent && isQueuedOrDownloading(uri));
            }
            if (deleteItem != null) {
                deleteItem.setVisible((track != null) && track.isRemote() && audioCache.isCached(uri));
            }
        } else {
            if (downloadItem != null) {
                downloadItem.setVisible(false);
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(false);
            }
            if (deleteItem != null) {
                deleteItem.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Read back in onCreate, so the same episode is shown after the activity is recreated.
        bundle.putInt("Track", trackIndex);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);
        if (playlist == null) {
            playlist = Podcast9272_PlaylistManager.getCurrentPlaylist();
            playlist = Podcast9272_PlaylistManager.getCurrentPlaylist();
            Playlist tmp = playlist;
        }
        if (playlist != null) {
            // A track that is already shown is redrawn. Otherwise the launch intent's TRACK_INDEX
            // is used, and -1 shows nothing.
            if (trackIndex != -1) {
                showTrack(trackIndex);
            } else {
                Intent intent = getIntent();
                if (intent != null) {
                    int index = intent.getIntExtra("TRACK_INDEX", -1);
                    if (index != -1) {
                        showTrack(index);
                    }
                }
            }
        }
        playbackMode = PodcastPreferences.getDefaultPlayMode(this);

        // A bind is issued only when none is bound or in flight. onStop clears both flags.
        if (!serviceBound) {
            if (!serviceBinding) {
                serviceBinding = true;
                final Intent svc = new Intent("com.mivorio.dev232445.app387456.audio.action.START", null, getApplicationContext(),
                        AudioService.class);
                svc.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
                bindService(svc, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
        if (!cacheServiceBound) {
            if (!cacheServiceBinding) {
                cacheServiceBinding = true;
                final Intent svc = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.START", null, getApplicationContext(),
                        AudioCacheService.class);
                bindService(svc, cacheConnection, Context.BIND_AUTO_CREATE);
            }
        }
        // Each receiver is created and registered only when its field is null. onStop unregisters
        // it and clears the field, so registrations stay paired.
        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev232445.app387456.broadcast.ERROR");
            // The default category is added to each filter, so the matched broadcasts must carry
            // it.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new Podcast9272_Episode$AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (fileDownloaderReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.FileDownloader.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.PROGRESS");
            filter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev232445.app387456.FileDownloader.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            fileDownloaderReceiver = new Podcast9272_Episode$FileDownloaderReceiver(this);
            if (fileDownloaderReceiver != null) {
                registerReceiver(fileDownloaderReceiver, filter);
            }
        }
        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new Podcast9272_Episode$AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, filter);
            }
        }
        // Refreshes progress if the audio service is already set, and does nothing otherwise.
        updateProgressUi();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (audioCache != null) {
            // The file name saved here is the same one whose LOADED broadcast makes
            // AudioCacheServiceReceiver refresh the menu items.
            audioCache.saveCache("Podcast9272_cache.dat");
        } else {
            final Intent svc = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.SAVE_CACHE", null,
                    getApplicationContext(), AudioCacheService.class);
            svc.putExtra("com.mivorio.dev232445.app387456.extra.FILENAME", "Podcast9272_cache.dat");
            startService(svc);
        }
        // Unbinds when a bind is done or only requested, then clears the flags and the service
        // reference so that no code uses it after stop.
        if (serviceBound || serviceBinding) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
            audioService = null;
        }
        if (cacheServiceBound || cacheServiceBinding) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
            cacheServiceBinding = false;
            audioCache = null;
        }
        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (fileDownloaderReceiver != null) {
            unregisterReceiver(fileDownloaderReceiver);
            fileDownloaderReceiver = null;
        }
        if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }
        // Views are dropped so that the lazy lookups find them again after the next start.
        statusText = null;
        seekBar = null;
        ActivityHooks.stopSession();
    }
}
