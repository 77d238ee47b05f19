/*
 * Screen that lists a podcast's episodes and controls their playback, downloads and track-info
 * dialogs through two bound services and a set of broadcasts. onCreate either builds the playlist
 * directly from resource arrays or asks Podcast9270_PlaylistManager to load or expand it. The
 * manager replies by broadcast to PlaylistManagerReceiver, which swaps in the new playlist, syncs
 * it into AudioService and rebuilds the list adapter. onStart binds AudioService and
 * AudioCacheService and registers four receivers, and onStop undoes all of it, so the service
 * fields can be null while the activity is stopped or a bind is still pending. Context-menu
 * entries carry an action code as group id and the adapter position as item id, and
 * onContextItemSelected maps each code back to a playback, cache or share action.
 */
package com.mivorio.dev232445.app387456;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.io.File;
import java.io.IOException;

/**
 * Implements View.OnClickListener so the transport buttons (play, pause, stop, prev, next, repeat,
 * shuffle) are all routed through onClick, which tells them apart by view id.
 */
public class Podcast9270 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Shared by every instance because it is static. onCreateContextMenu checks it before adding
     * the two download entries (groups 11 and 12).
     */
    private static boolean downloadMenuEnabled = true;

    /**
     * Resolves resources by name at run time. onCreate uses it to find the "button_grid" resource
     * id for the action bar.
     */
    private static ResourceLookup themeHelper = new ResourceLookup();

    /**
     * -1 means not yet resolved. onCreate fills it from UiHelper.getActivityIndex, and it then
     * selects the action bar style and the fallback activity title used in share text.
     */
    int themeId = -1;
    /**
     * Set in onRetainNonConfigurationInstance and cleared again in onPause.
     */
    private boolean retainingConfig;
    /**
     * True only when onCreate ran without saved state. refreshListAdapter uses it once to decide
     * whether to start track 0, then clears it.
     */
    boolean needsSync;
    /**
     * Remembers that a refresh spinner was requested before the refresh menu item existed.
     * onCreateOptionsMenu replays the request, and the flag survives recreation as
     * "StartProgressWhenActionReady".
     */
    private boolean refreshing;
    /**
     * The playlist this screen shows. It is built in onCreate for non-expandable playlists, or
     * replaced by PlaylistManagerReceiver when the manager reports a loaded or expanded list. Many
     * paths null-check it because it is absent until that broadcast arrives.
     */
    Playlist playlist;
    private View trackInfoView;
    /**
     * List scroll state passed from onRestoreInstanceState to onResume. onResume clears it after
     * applying it, so it is applied once.
     */
    private Parcelable listState;
    private TextView trackTitleView;
    private ImageView artView;
    private MenuItem refreshMenuItem;
    /**
     * Last text given to setTrackTitle. It is saved as "StatusText" and put back into the title
     * view after recreation.
     */
    private String statusText;

    /**
     * True when the resource arrays say the playlist must be expanded by the manager service
     * rather than built in place. onRestart and onStop act only when this is set.
     */
    private boolean playlistExpandable;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item or removes it.
     */
    private boolean needRefreshAction;
    /**
     * Whether the track-info dialog is open. It and the trackInfo* fields below are written to the
     * saved-instance bundle, and onPrepareDialog reads them for dialog 2.
     */
    boolean showingTrackInfo;
    AudioItem trackInfoItem;
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    /**
     * The running metadata task started by onPrepareDialog for dialog 3. onDestroy cancels it.
     */
    TrackLoadTask infoTask;

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms. The product is computed in int arithmetic and still
     * fits, because it is far below 2,147,483,647, before being widened to long.
     */
    private final static long ONE_DAY = 24 * 60 * 60 * 1000;

    private final static PlayOrder playOrderDefault = PlayOrder.SEQUENTIAL;

    private final static PlayMode playModeDefault = PlayMode.STREAM;

    private final static RepeatMode repeatDefault = RepeatMode.OFF;

    /**
     * Overwritten in onStart from PodcastPreferences.getDefaultPlayMode. The STREAM default only
     * holds before the first onStart.
     */
    private PlayMode playbackSource = playModeDefault;

    /**
     * Created lazily and reused, so that quickly repeated repeat-mode changes replace the text of
     * one toast instead of queuing several.
     */
    private Toast statusToast = null;

    /**
     * The latest CacheRefreshTask3 started by startCacheLoad. onStop cancels only this one.
     */
    CacheRefreshTask3 cacheLoadTask;
    /**
     * Added to adapter positions to get playlist indices. For example, an offset of 0 and a
     * long-press on row 3 target playlist index 3. It is used the same way in onCreateContextMenu,
     * onContextItemSelected and onListItemClick.
     */
    private int trackOffset;
    CacheStore adapterCallback;

    /**
     * Builds the share and "listening to" text as title, then an optional parenthesised
     * album/artist/date part, then the URI. For example, title "Intro", artist "Host", no album
     * and an unparseable date give "Intro (Host) " followed by the URI, wrapped in
     * R.string.listening_to. With no title, only the URI is used. A null item passes an empty
     * string to the format.
     */
    private String buildNowPlayingText(AudioItem item) {
        String nowPlaying = "";

        if (item != null) {
            String itemTitle = item.getTitle();
            if (itemTitle != null && itemTitle.length() > 0) {
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getDate();

                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                // A date counts only when DateParser can parse it, so a free-text value such as
                // "unknown" is dropped rather than shown raw.
                boolean hasYear = year != null && year.length() > 0 && DateParser.parse(year) != null;

                nowPlaying = itemTitle;
                // The parenthesised part is added only when at least one of album, artist or date
                // is present. Each later element is joined with ", ".
                if (hasAlbum || hasArtist || hasYear) {
                    nowPlaying += " (";
                    if (hasAlbum) {
                        nowPlaying += album;
                        if (hasArtist) {
                            nowPlaying += ", " + artist;
                        }
                        if (hasYear) {
                            // FORMAT_ABBREV_ALL with FORMAT_SHOW_YEAR gives an abbreviated,
                            // locale-dependent date that includes the year.
                            String date = DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),
                                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_YEAR);
                            nowPlaying += ", " + date;
                        }
                    } else if (hasArtist) {
                        nowPlaying += artist;
                        if (hasYear) {
                            String date = DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),
                                    DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_YEAR);
                            nowPlaying += ", " + date;
                        }
                    } else if (hasYear) {
                        String date = DateUtils.formatDateTime(this, DateParser.parse(year).getTime(),
                                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_YEAR);
                        nowPlaying += date;
                    }
                    nowPlaying += ")";
                }

                // A title is always present in this branch, so the URI is separated from it by one
                // space.
                if (nowPlaying.length() > 0) {
                    nowPlaying += " ";
                }
                nowPlaying += item.getUri();

            } else {
                // With no title, the stream URI alone becomes the text. An empty or null URI
                // leaves the text empty.
                String streamName = item.getUri();
                if (streamName != null && streamName.length() > 0) {
                    nowPlaying = item.getUri();
                }
            }
        }

        // The result is always passed through the listening_to format string, even when nowPlaying
        // is empty.
        return this.getString(R.string.listening_to, nowPlaying);
    }

    /**
     * Checks run in this order: external storage mounted, playlist present, index valid, item
     * found, not a live stream, and for ringtones a telephony radio. Each failing check shows its
     * own toast. When all pass, SetRingtoneService is started with the item, the playlist folder
     * and the type. typeFlag must be one of the three RingtoneManager types, because
     * getRingtoneTypeName throws for anything else on the toast paths.
     */
    private void setAsRingtone(int trackIndex, int typeFlag) {
        AudioItem item = null;

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                if (playlist.isValidIndex(trackIndex)) {
                    item = playlist.getItem(trackIndex);
                }

                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(typeFlag)),
                                Toast.LENGTH_LONG).show();
                    } else {
                        // Defaults to true, so a device without a TelephonyManager is not blocked
                        // from setting a ringtone.
                        boolean connectedToCell = true;
                        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                        if (tm != null) {
                            connectedToCell = tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
                        }

                        // Only TYPE_RINGTONE needs a phone radio. Notification and alarm sounds
                        // are still allowed on devices with PHONE_TYPE_NONE.
                        if (!connectedToCell && typeFlag == RingtoneManager.TYPE_RINGTONE) {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        } else {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_TYPE", typeFlag);
                            this.startService(intent);
                        }
                    }
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(typeFlag)),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager service to load Podcast9270_playlist.json, passing durationMillis
     * as the MAX_AGE_MILLISECS extra. onCreate passes 0 while restoring track info and ONE_DAY
     * otherwise, and onRestart passes ONE_DAY. The outcome arrives later as PLAYLIST_LOADED or
     * PLAYLIST_NOT_LOADED in PlaylistManagerReceiver.
     */
    private void loadPlaylistFromFile(long durationMillis) {
        Intent intent = new Intent("com.mivorio.dev232445.app387456.Podcast9270.PlaylistManager.action.LOAD", null, this,
                Podcast9270_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", "Podcast9270_playlist.json");
        intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.MAX_AGE_MILLISECS", durationMillis);
        startService(intent);
    }

    /**
     * Creates the adapter on first use, or else updates its playlist and, when the cache service
     * is bound, its cache store. It then restores the scroll position and runs the one-time
     * playback sync. playTrack reads items through getListAdapter(), so the adapter must exist
     * before that sync.
     */
    private void refreshListAdapter(ListView listView) {
        if (listView != null) {
            PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
            if (listAdapter == null) {
                listAdapter = new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast9270);
                setListAdapter(listAdapter);
            } else {
                if (listAdapter != null) {
                    listAdapter.setPlaylist(playlist);
                    if (audioCacheService != null) {
                        listAdapter.setCacheStore(audioCacheService);
                    }
                }
            }

            // listIndex and listTop are written by savePlaybackPosition. The defaults 0/0 scroll
            // to the top on first run.
            final SharedPreferences settings = getPreferences(MODE_PRIVATE);
            if (settings != null) {
                int listIndex = settings.getInt("listIndex", 0);
                int listTop = settings.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }

            // Runs once per fresh launch. If the service is stopped, or paused on a different
            // playlist, track 0 of this playlist starts. For example, with the service paused on
            // another list, isCurrentPlaylist is false and playTrack(0) runs. A service paused on
            // this same list is left as it is.
            if (needsSync && playlist != null && audioService != null) {
                boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !isCurrentPlaylist)) {
                    playTrack(0);
                }
                needsSync = false;
            }
        }
    }

    /**
     * Applies the mode to the bound service and to the playlist, then stores its enum name under
     * "REPEAT_MODE" in the "SoundBoardActivity" preferences file. A toast follows only for a
     * non-empty message, so the options-menu paths pass null to change the mode silently.
     */
    private void setRepeatMode(RepeatMode mode, String toastMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(mode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences settings = getSharedPreferences("com.mivorio.dev232445.app387456.SoundBoardActivity", Context.MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor prefEditor = settings.edit();
            if (prefEditor != null) {
                prefEditor.putString("REPEAT_MODE", mode.name());
                prefEditor.commit();
            }
        }

        if (toastMessage != null && toastMessage.length() > 0 && toastMessage != null && toastMessage.length() > 0) {
            // Created once with empty text. Later calls only swap the text and show it again.
            if (statusToast == null) {
                statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (statusToast != null) {
                statusToast.setText(toastMessage);
                statusToast.show();
            }
        }
    }

    private AudioServiceReceiver audioServiceReceiver;

    /**
     * Static nested receiver that holds its activity explicitly. onStart registers it for the
     * AudioService broadcasts, and onStop unregisters it.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Podcast9270 activity;

        public AudioServiceReceiver(Podcast9270 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Every action is ignored unless the activity's playlist is the one the service is
            // playing, so broadcasts about another playlist leave this screen alone.
            if (this.activity.isPlayingCurrentPlaylist()) {
                if ("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED".equals(action)) {
                    intent.getStringExtra("com.mivorio.dev232445.app387456.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 0);

                    // A state change redraws the rows so the per-track playing and paused
                    // indicators update.
                    BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }

                } else if ("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED".equals(action)) {
                    // Skipped when seekBar is null, which is the case after onStop clears it. The
                    // SEEK_POSITION extra drives both the bar and the elapsed-time text.
                    if (this.activity.seekBar != null) {
                        int position = intent.getIntExtra("com.mivorio.dev232445.app387456.extra.SEEK_POSITION", 0);
                        this.activity.seekBar.setProgress(position);

                        // The position is formatted as milliseconds by TimeFormatter.formatMillis.
                        String timeString = TimeFormatter.formatMillis(position);
                        this.activity.setCurrentTimeText(timeString);
                    }

                } else if ("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    // The text is read from the service, not from the intent. audioService is
                    // non-null here because the isPlayingCurrentPlaylist check above requires it.
                    this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                } else if ("com.mivorio.dev232445.app387456.broadcast.ERROR".equals(action)) {
                    String errorMsg = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
                    // The error message is shown in place of the track title. An intent without
                    // the extra changes nothing.
                    if (errorMsg != null) {
                        this.activity.setTrackTitle(errorMsg);
                    }
                }
            }
        }
    }

    private AudioCacheServiceReceiver audioCacheReceiver;

    /**
     * Static nested receiver for AudioCacheService broadcasts, holding its activity explicitly. It
     * redraws rows on status changes, starts playback after an autoplay download, and restarts the
     * cache load when the cache file is reloaded.
     */
    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        final Podcast9270 activity;

        public AudioCacheServiceReceiver(Podcast9270 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }

            } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
                if (fromUri != null && fromUri.length() > 0) {
                    // indexOfUri gives -1 when the URI is not in this playlist, and -1 is also
                    // used when there is no playlist. In both cases autoplay is skipped.
                    int startAt = this.activity.playlist != null ? this.activity.playlist.indexOfUri(fromUri) : -1;
                    // AUTOPLAY is set true by the download-and-play request (context group 11)
                    // when the cache service was not bound, so the finished download starts
                    // playback here.
                    if (startAt != -1 && intent.getBooleanExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false)) {
                        if (this.activity.audioService != null) {
                            // When the service is bound it first receives this playlist, so that
                            // TRACK_INDEX in the play intent refers to the right list.
                            this.activity.audioService.setPlaylist(this.activity.playlist);
                            this.activity.audioService.syncPlaylist();
                            this.activity.audioService.setUserInitiated(true);
                        }

                        // The play intent goes to AudioService even when it is not bound, with
                        // PLAYER_TYPE 2. startPlaybackService then binds if no bind is active or
                        // pending.
                        Intent playIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.PLAY", null, this.activity,
                                AudioService.class);
                        playIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", startAt);
                        playIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
                        this.activity.startService(playIntent);
                        this.activity.startPlaybackService();
                    }
                }

            } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED".equals(action)) {
                String fromUri = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FROM_URI");
                // The toast is shown only when the deleted URI belongs to this playlist, so
                // deletions for other lists stay silent.
                if (fromUri != null && fromUri.length() > 0 && this.activity.playlist != null) {
                    int trackIndex = this.activity.playlist.indexOfUri(fromUri);
                    if (trackIndex != -1) {
                        Toast.makeText(this.activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }

            } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.FILENAME");
                // Only the reload of "Podcast9270_cache.dat" is handled. It starts a fresh
                // CacheRefreshTask3 and redraws the rows.
                if (fileName != null && fileName.equals("Podcast9270_cache.dat")) {
                    this.activity.startCacheLoad();
                    BaseAdapter listAdapter = (BaseAdapter) this.activity.getListAdapter();
                    if (listAdapter != null) {
                        listAdapter.notifyDataSetChanged();
                    }
                }

            } else if ("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR".equals(action)) {
                String message = intent.getStringExtra("com.mivorio.dev232445.app387456.extra.ERROR_MESSAGE");
                if (message != null && message.length() > 0) {
                    Toast.makeText(this.activity, message, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private SetRingtoneReceiver ringtoneReceiver;

    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Podcast9270 activity;

        public SetRingtoneReceiver(Podcast9270 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if ("com.mivorio.dev232445.app387456.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }

    private PlaylistManagerReceiver playlistReceiver;

    /**
     * Static nested receiver for the playlist manager's broadcasts, holding its activity
     * explicitly. A loaded or expanded playlist replaces the activity's one. A not-loaded result
     * starts an expansion. An expansion error stops the refresh spinner.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Podcast9270 activity;

        public PlaylistManagerReceiver(Podcast9270 activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.mivorio.dev232445.app387456.Podcast9270.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Computed before the playlist field is replaced, because it compares the
                // service's playlist with the old activity playlist. It is true when the service
                // has no playlist or holds the same one.
                boolean isSameAsServicePlaylist = this.activity.audioService != null
                        && (this.activity.audioService.getPlaylist() == null
                                || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));

                // The playlist from the file or the expansion comes with its own settings, so the
                // activity's repeat mode and play order are applied on top.
                RepeatMode repeatMode = this.activity.getRepeatMode();
                PlayOrder playOrder = this.activity.getPlayOrder();

                // The result is handed over through the manager's static current playlist, not
                // through intent extras. A null value leaves the current list and menu untouched.
                Playlist livePlaylist = Podcast9270_PlaylistManager.getCurrentPlaylist();
                if (livePlaylist != null) {
                    this.activity.playlist = livePlaylist;
                    this.activity.playlist.setRepeatMode(repeatMode);
                    this.activity.playlist.setPlayOrder(playOrder);

                    // The order is sync into the service, then rebuild the adapter (which may
                    // auto-start track 0 on a fresh launch), then write the list back to the file.
                    this.activity.syncServicePlaylist(this.activity.playlist);

                    this.activity.refreshListAdapter(this.activity.getListView());

                    this.activity.savePlaylist();

                    if (isSameAsServicePlaylist) {
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.syncPlaylist();
                    }

                    // Makes onPrepareOptionsMenu run again, so "go to current track" visibility
                    // matches the new playlist.
                    this.activity.invalidateOptionsMenu();
                }

            } else if ("com.mivorio.dev232445.app387456.Podcast9270.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No saved list was usable, so the playlist is rebuilt from resources.
                // expandPlaylist also shows the spinner.
                this.activity.expandPlaylist();

            } else if ("com.mivorio.dev232445.app387456.Podcast9270.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                // Same handling as PLAYLIST_LOADED, but without savePlaylist. expandPlaylist
                // already asks the manager to save after expanding.
                boolean isSameAsServicePlaylist = this.activity.audioService != null
                        && (this.activity.audioService.getPlaylist() == null
                                || this.activity.audioService.getPlaylist().isSamePlaylist(this.activity.playlist));

                RepeatMode repeatMode = this.activity.getRepeatMode();
                PlayOrder playOrder = this.activity.getPlayOrder();

                Playlist livePlaylist = Podcast9270_PlaylistManager.getCurrentPlaylist();
                if (livePlaylist != null) {
                    this.activity.playlist = livePlaylist;
                    this.activity.playlist.setRepeatMode(repeatMode);
                    this.activity.playlist.setPlayOrder(playOrder);

                    this.activity.syncServicePlaylist(this.activity.playlist);

                    this.activity.refreshListAdapter(this.activity.getListView());

                    if (isSameAsServicePlaylist) {
                        this.activity.audioService.setPlaylist(this.activity.playlist);
                        this.activity.audioService.syncPlaylist();
                    }

                    this.activity.invalidateOptionsMenu();
                }

                // The spinner is hidden even when no playlist was delivered, so it does not keep
                // turning after a finished expansion.
                this.activity.hideRefreshProgress();

            } else if ("com.mivorio.dev232445.app387456.Podcast9270.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if ("com.mivorio.dev232445.app387456.Podcast9270.PlaylistManager.broadcast.ERROR".equals(action)) {
                // The status travels as an enum name. valueOf throws IllegalArgumentException for
                // a name that PlaylistStatus does not define.
                String statusValue = intent.getStringExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.STATUS");
                PlaylistStatus status = null;
                if (statusValue != null) {
                    status = PlaylistStatus.valueOf(statusValue);
                }

                if (status != null) {
                    // Only ERROR_EXPANDING stops the spinner. Other statuses are ignored here.
                    switch (status) {
                        case ERROR_EXPANDING:
                            this.activity.hideRefreshProgress();
                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Looks up the title view lazily and caches it. playTrack and onStop null the cache, so the
     * next call finds the view again. The text is stored in statusText even when no view is found.
     */
    private void setTrackTitle(String title) {
        statusText = title;

        if (trackTitleView == null) {
            trackTitleView = (TextView) this.findViewById(R.id.track_title);
        }

        if (trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * Requires a bound cache service and a non-empty URI, then checks on disk whether the file at
     * the cache service's path for that URI exists.
     */
    boolean isCachedFileAvailable(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Sets the playlist's current index first, then reads the item through the list adapter, so
     * the adapter must already be set. Without a bound service only the index changes and nothing
     * plays. Otherwise the playlist is pushed to the service and a play intent with TRACK_INDEX,
     * plus SEEK_TO when a stored position exists, is started. A bind is then requested if none is
     * active.
     */
    final void playTrack(int index) {
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(index);
        if (item != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                audioService.setUserInitiated(true);

                Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                playIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", index);

                if (audioCacheService != null) {
                    // Resumes from the cached position. A stored 0, for example after a rewind
                    // from the context menu, is still sent as SEEK_TO 0. Negative values are not
                    // forwarded.
                    int seekTo = audioCacheService.getPosition(item.getUri());
                    if (seekTo >= 0) {
                        playIntent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", seekTo);
                    }
                }

                startService(playIntent);

                // Dropping the cached view makes setTrackTitle look the view up again.
                this.trackTitleView = null;

                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(playIntent, audioServiceConnection, BIND_AUTO_CREATE);
                }
            }
        }
    }

    // Hands the new playlist to the service, carrying over its current track and player state
    private void syncServicePlaylist(Playlist newPlaylist) {
        // When the service has no playlist yet, the new one is handed over without any index or
        // state carried across.
        if (audioService != null && newPlaylist != null) {
            Playlist servicePlaylist = audioService.getPlaylist();
            if (servicePlaylist != null) {
                // If the service already holds the activity's current playlist, only the player
                // state is copied. A different list that isSamePlaylist rejects is left alone, and
                // the method returns without touching the service.
                if (!servicePlaylist.equals((Object) playlist)) {
                    if (!servicePlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    // The service's index is kept when it still points at the service's current
                    // item. Otherwise the item is looked up in the new list, first by identity and
                    // then by URI. For example, if the service index is 4 but its current item is
                    // now at index 6 in the new list, index 6 is set.
                    int trackIndex = servicePlaylist.getCurrentIndex();
                    if (trackIndex == -1
                            || !AudioItem.isSameItem(servicePlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            trackIndex = newPlaylist.indexOfItem(currentItem);
                            if (trackIndex == -1) {
                                trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            trackIndex = -1;
                        }
                    }
                    // An index that was not found (-1) or is out of range is not applied, so the
                    // new list keeps its own current index.
                    if (newPlaylist.isValidIndex(trackIndex)) {
                        newPlaylist.setCurrentIndex(trackIndex);
                    }
                }
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }

    private ProgressTicker trackInfoLoader = new ProgressTicker(new BlinkIndicator(this));

    /**
     * Updated only by POSITION_CHANGED broadcasts. onStop sets it to null.
     */
    SeekBar seekBar;
    TextView currentTimeView;

    void setCurrentTimeText(String timeString) {
        if (currentTimeView == null) {
            currentTimeView = (TextView) this.findViewById(R.id.time_current);
        }

        if (currentTimeView != null) {
            currentTimeView.setText(timeString);
        }
    }

    /**
     * Used by onPrepareDialog to post failure handling to the main thread, so it runs after dialog
     * preparation instead of inside it.
     */
    private final Handler handler = new Handler();
    AudioService audioService;
    /**
     * serviceBinding marks a bind request in flight. Together with serviceBound it stops a second
     * bindService call, and onStop unbinds when either flag is set.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    /**
     * Same pairing for AudioCacheService. onStart sets audioCacheBinding before bindService, and
     * onStop clears both after unbinding.
     */
    boolean audioCacheBound;
    private boolean audioCacheBinding;
    AudioCacheService audioCacheService;

    /**
     * Both connections get this activity so they can fill in the service fields once binding
     * completes.
     */
    private ServiceConnection audioServiceConnection = new PlaylistServiceConnection4(this);

    private ServiceConnection audioCacheConnection = new CacheServiceConnection6(this);

    /**
     * Feature switches. Context groups 1–3 are consumed but do nothing while their flag is false.
     * shareEnabled adds the per-track share entry. shareMenuEnabled chooses between a
     * ShareActionProvider and removing the share action.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;

    /**
     * True only when the service is bound, this activity has a playlist, and isSamePlaylist
     * matches it with the service's playlist. The receivers and the prev/next buttons use this
     * check.
     */
    final boolean isPlayingCurrentPlaylist() {
        return (audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist()));
    }

    /**
     * Picks share text in this order of priority. First, for an active service, its now-playing
     * text (unless it is the no_track placeholder) followed by the current item's URI. Second, the
     * playlist's current item through buildNowPlayingText. Third, "listening to" plus the activity
     * title. The result is a plain-text ACTION_SEND intent.
     */
    private Intent buildShareIntent() {
        String status = "";

        if (this.audioService != null && this.audioService.isActive()) {
            String title = this.audioService.getNowPlayingText();
            if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
                status = getString(R.string.listening_to, title);
            }

            AudioItem item = this.audioService.getCurrentItem();
            if (item != null) {
                if (status.length() > 0) {
                    status += " ";
                }
                status += item.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            status = buildNowPlayingText(playlist.getCurrentItem());
        }
        if (status.length() == 0) {
            status = getString(R.string.listening_to, UiHelper.getActivityTitle(this, this.themeId));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, status);
        return shareIntent;
    }

    Runnable pendingRunnable = new ProgressUpdater3(this);

    /**
     * If the refresh item exists, its action view is replaced by the indeterminate progress
     * layout. Otherwise refreshing is set so onCreateOptionsMenu calls this again once the item is
     * created, which covers calls from onCreate that run before the menu exists.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshing = false;
        } else {
            refreshing = true;
        }
    }

    /**
     * Restores the normal refresh icon and clears the pending flag. It is safe to call before the
     * menu exists.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshing = false;
    }

    /**
     * Starts a new CacheRefreshTask3 each time and keeps only the latest reference, which onStop
     * cancels.
     */
    void startCacheLoad() {
        cacheLoadTask = new CacheRefreshTask3(this);
        if (cacheLoadTask != null) {
            cacheLoadTask.execute(new Void[0]);
        }
    }

    boolean loadingPending = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onBackPressed() {
        // The hook runs before super, so it happens before the activity finishes.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            int viewId = view.getId();

            // Play sends the playlist to the service and asks it to start at the playlist's
            // current index, or at 0 when there is no playlist, with PLAYER_TYPE 2.
            if (viewId == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();

                    Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    playIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    playIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
                    startService(playIntent);
                }

            } else if (viewId == R.id.pause) {
                if (audioService != null) {
                    Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(pauseIntent);
                }

            } else if (viewId == R.id.stop) {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }

            } else if (viewId == R.id.prev) {
                // While the service plays this playlist, prev and next are delegated to it.
                // Otherwise only the local playlist cursor moves and the rows are redrawn, without
                // starting playback.
                if (isPlayingCurrentPlaylist()) {
                    Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(prevIntent);

                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }

                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }

            } else if (viewId == R.id.next) {
                if (isPlayingCurrentPlaylist()) {
                    Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(nextIntent);

                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
                        if (listAdapter != null) {
                            listAdapter.notifyDataSetChanged();
                        }

                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }

            } else if (viewId == R.id.indicator_shuffle_box) {
                PlayOrder order = this.getPlayOrder() == PlayOrder.SEQUENTIAL ? PlayOrder.SHUFFLE : PlayOrder.SEQUENTIAL;

            } else if (viewId == R.id.indicator_repeat_box) {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast each time.
                // With no playlist the cycle starts from the OFF default, so the first tap selects
                // ONE_TRACK.
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : repeatDefault;

                switch (repeatMode) {
                    case OFF: {
                        setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                        break;
                    }

                    case ONE_TRACK: {
                        setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                        break;
                    }

                    case ALL_TRACKS: {
                        setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                        break;
                    }

                    default:
                        // Do nothing
                }
            }
        }
    }

    /**
     * The item id holds the adapter position set in onCreateContextMenu, and trackOffset is added
     * back to get the playlist index. The group id selects the action. Each handled group returns
     * true even when its action is disabled. Unknown groups fall through to super.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean processed = false;
        int itemIndex = item.getItemId();
        if (itemIndex != -1) {
            itemIndex += trackOffset;
            int menuGroupId = item.getGroupId();
            switch (menuGroupId) {
                case 1: {
                    if (ringtoneEnabled) {
                        setAsRingtone(itemIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    processed = true;
                    break;
                }
                case 2: {
                    if (notificationEnabled) {
                        setAsRingtone(itemIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    processed = true;
                    break;
                }
                case 3: {
                    if (alarmEnabled) {
                        setAsRingtone(itemIndex, RingtoneManager.TYPE_ALARM);
                    }
                    processed = true;
                    break;
                }
                case 4: {
                    if (shareEnabled) {
                        if (playlist != null) {
                            // The index comes from the adapter position and is not checked here,
                            // so a null item leads to the error toast.
                            AudioItem audioItem = playlist.getItem(itemIndex);
                            if (audioItem != null) {
                                String nowPlaying = buildNowPlayingText(audioItem);
                                if (nowPlaying.length() == 0) {
                                    nowPlaying = getString(R.string.listening_to, UiHelper.getActivityTitle(Podcast9270.this, this.themeId));
                                }
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlaying);
                                startActivity(shareIntent);

                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                    }

                    processed = true;
                    break;
                }

                // Records the item and shows dialog 3. Its onPrepareDialog starts the metadata
                // lookup.
                case 6: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemIndex);
                        if (audioItem != null) {
                            audioItem.getTrackType().isLiveStream();
                            trackInfoItem = audioItem;
                            showDialog(3);
                        }
                    }
                    processed = true;
                    break;
                }

                // Download and play. Only remote tracks that are not live streams qualify. A bound
                // cache service is called directly. Otherwise a DOWNLOAD intent with AUTOPLAY true
                // is started, and playback later begins in AudioCacheServiceReceiver. Group 12
                // differs only in passing false in both places.
                case 11: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemIndex);
                        if (audioItem != null && audioItem.isRemote() && !audioItem.getTrackType().isLiveStream()) {
                            String downloadUri = audioItem.getUri();
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(downloadUri, false, true);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", downloadUri);
                                downloadIntent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", true);
                                this.startService(downloadIntent);
                            }
                        }
                    }

                    processed = true;
                    break;
                }

                case 12: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemIndex);
                        if (audioItem != null && audioItem.isRemote() && !audioItem.getTrackType().isLiveStream()) {
                            String downloadUri = audioItem.getUri();
                            if (this.audioCacheService != null) {
                                this.audioCacheService.download(downloadUri, false, false);
                            } else {
                                Intent downloadIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                downloadIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", downloadUri);
                                downloadIntent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
                                this.startService(downloadIntent);
                            }
                        }
                    }

                    processed = true;
                    break;
                }

                // Cancelling needs a bound cache service. Without one the choice is swallowed.
                case 13: {
                    if (playlist != null && audioCacheService != null) {
                        AudioItem audioItem = playlist.getItem(itemIndex);
                        if (audioItem != null) {
                            audioCacheService.cancelDownload(audioItem.getUri());
                        }
                    }

                    processed = true;
                    break;
                }

                // Stream (14) and play (15) both go through playTrack, which resumes from any
                // cached position.
                case 14: {
                    playTrack(itemIndex);
                    processed = true;
                    break;
                }

                case 15: {
                    playTrack(itemIndex);
                    processed = true;
                    break;
                }

                // Pause acts only when the chosen row is the current track of the playlist the
                // service is playing. Otherwise the choice is swallowed.
                case 16: {
                    boolean isCurrentPlaylist = this.audioService != null
                            && (this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
                    if (isCurrentPlaylist && this.playlist.isCurrentIndex(itemIndex)) {
                        this.audioService.syncPlaylist();
                        this.audioService.setUserInitiated(true);
                        Intent pauseIntent = new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass());
                        startService(pauseIntent);
                    }
                    processed = true;
                    break;
                }

                case 17: {
                    boolean isCurrentPlaylist = this.audioService != null
                            && (this.playlist != null && this.playlist.isSamePlaylist(this.audioService.getPlaylist()));
                    if (isCurrentPlaylist && this.playlist.isCurrentIndex(itemIndex)) {
                        this.audioService.syncPlaylist();
                        this.audioService.setUserInitiated(true);
                        Intent stopIntent = new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass());
                        startService(stopIntent);
                    }
                    processed = true;
                    break;
                }

                // Rewind. For the track the service is playing it seeks to 0 and resets the stored
                // position. For any other track only the stored position is reset, so a later
                // playTrack sends SEEK_TO 0. Rows are redrawn only if something changed, and
                // nothing changes without a bound cache service.
                case 18: {
                    if (this.audioService != null && this.playlist != null) {
                        boolean refreshAdapter = false;

                        if (this.playlist.isSamePlaylist(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(itemIndex)) {
                            this.audioService.syncPlaylist();
                            this.audioService.setUserInitiated(true);
                            this.audioService.seekTo(0);

                            if (audioCacheService != null) {
                                audioCacheService.setPosition(this.playlist.getUri(itemIndex), 0);
                            }

                            refreshAdapter = true;

                        } else if (audioCacheService != null) {
                            audioCacheService.setPosition(this.playlist.getUri(itemIndex), 0);
                            refreshAdapter = true;
                        }

                        if (refreshAdapter) {
                            BaseAdapter listAdapter = (BaseAdapter) this.getListAdapter();
                            if (listAdapter != null) {
                                listAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    processed = true;
                    break;
                }

                // Delete goes through the bound cache service or a DELETE intent. The DELETED
                // broadcast then shows a toast through AudioCacheServiceReceiver.
                case 19: {
                    if (playlist != null) {
                        AudioItem audioItem = playlist.getItem(itemIndex);
                        if (audioItem != null) {
                            String fileUri = audioItem.getUri();
                            if (this.audioCacheService != null) {
                                this.audioCacheService.delete(fileUri);
                            } else {
                                Intent deleteIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE", null,
                                        this.getApplicationContext(), AudioCacheService.class);
                                deleteIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", fileUri);
                                this.startService(deleteIntent);
                            }
                        }
                    }

                    processed = true;
                    break;
                }
            }

        }
        return processed || super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before getListView and findViewById below.
        setContentView(R.layout.audio_list);

        if (themeId == -1) {
            themeId = UiHelper.getActivityIndex((Context) this);
        }

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            UiHelper.setupActionBar(supportActionBar, false, themeHelper.getResourceId(this, "button_grid"));
            UiHelper.applyActionBarStyle(supportActionBar, this.themeId);
        }

        final ListView listView = getListView();
        registerForContextMenu(listView);

        View view = findViewById(R.id.background_frosting);
        if (view != null) {
            // ARGB color: alpha 0x7f (127 of 255, about half opacity) over grey 0x333333.
            view.setBackgroundColor(0x7f333333);
        }

        boolean trackInfoPending = false;

        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            // True when a metadata lookup was pending or the dialog was open. It makes the
            // playlist load below use a maximum age of 0 instead of ONE_DAY.
            trackInfoPending = trackInfoItem != null || showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            refreshing = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Only a fresh launch may auto-start track 0 in refreshListAdapter. A recreated activity
        // leaves playback as it was.
        this.needsSync = savedInstanceState == null;

        // When the manager is idle, the playlist source is decided now. An expandable list is
        // loaded from the saved JSON and arrives later by broadcast. Any other list is built from
        // the four resource arrays and shown at once.
        if (!Podcast9270_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast9270_track_types, R.array.Podcast9270_track_files);
            if (playlistExpandable) {
                this.needRefreshAction = true;
                this.loadPlaylistFromFile(!this.showingTrackInfo && !trackInfoPending ? ONE_DAY : 0);

            } else {
                playlist = new PlaylistExpander(this).setFolder("Podcast9270/podcast_playlist_387456_232445_9270")
                        .setTrackResources(this, R.array.Podcast9270_track_files, R.array.Podcast9270_track_titles, R.array.Podcast9270_track_descriptions, R.array.Podcast9270_track_types)
                        .setMode(PlaylistMode.MANUAL).setPlayOrder(getPlayOrder()).setRepeatMode(getRepeatMode())
                        .setDetailActivity("com.mivorio.dev232445.app387456.Podcast9270_Episode").build();
                refreshListAdapter(listView);
            }
        } else {
            // The manager is still loading or expanding, for example when the activity was
            // recreated mid-load. The result comes by broadcast, so only the menu flags are
            // recomputed on a fresh launch, and the spinner is shown while expanding.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast9270_track_types, R.array.Podcast9270_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Podcast9270_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        ActivityHooks.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout));

        StartupHelper.init(this);
    }

    /**
     * Builds entries from the track's cache and playback state. Each entry's item id is the
     * adapter position, which onContextItemSelected maps back with trackOffset. Without a bound
     * cache service only the share entry can appear.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

        int trackIndex = trackOffset + info.position;
        if (playlist != null && playlist.isValidIndex(trackIndex)) {
            AudioItem selectedTrack = playlist.getItem(trackIndex);

            if (selectedTrack != null) {
                menu.setHeaderTitle(selectedTrack.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if (audioCacheService != null) {
                boolean isCurrentPlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist());
                boolean isCurrentTrack = isCurrentPlaylist && playlist.isCurrentIndex(trackIndex);

                // Remote, non-live, uncached tracks get download, cancel, stream, pause, stop and
                // rewind choices. Every other track gets play, pause, stop, rewind and delete
                // choices.
                if (selectedTrack != null && selectedTrack.isRemote() && !selectedTrack.isLiveStream()
                        && !audioCacheService.isCached(selectedTrack.getUri())) {
                    if (downloadMenuEnabled) {
                        boolean canDownload = true;
                        String trackUri = selectedTrack.getUri();
                        CacheStatus cacheStatus;
                        // Download entries are hidden while the track is queued, downloading,
                        // downloaded or playing. Download-and-play is also hidden while it is
                        // streaming.
                        if (audioCacheService != null
                                && ((cacheStatus = audioCacheService.getStatus(trackUri)) == CacheStatus.QUEUED || cacheStatus == CacheStatus.DOWNLOADING
                                        || cacheStatus == CacheStatus.DOWNLOADED || cacheStatus == CacheStatus.PLAYING)) {
                            canDownload = false;
                        }
                        if (canDownload) {
                            if (audioCacheService.getStatus(selectedTrack.getUri()) != CacheStatus.STREAMING) {
                                menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }

                    boolean isDownloading = false;
                    String trackUri = selectedTrack.getUri();
                    if (audioCacheService != null && audioCacheService.getStatus(trackUri) == CacheStatus.DOWNLOADING) {
                        isDownloading = true;
                    }

                    if (isDownloading) {
                        menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    // Stream is hidden while the track is already streaming, downloading,
                    // downloaded or playing.
                    boolean canStream = true;
                    String trackUri2 = selectedTrack.getUri();
                    CacheStatus cacheStatus2;
                    if (audioCacheService != null
                            && ((cacheStatus2 = audioCacheService.getStatus(trackUri2)) == CacheStatus.STREAMING || cacheStatus2 == CacheStatus.DOWNLOADING
                                    || cacheStatus2 == CacheStatus.DOWNLOADED || cacheStatus2 == CacheStatus.PLAYING)) {
                        canStream = false;
                    }
                    if (canStream) {
                        menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
                    }

                    if (isCurrentTrack && audioService.isPlaying()) {
                        menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                    }
                    // For the current track, stop appears while it is playing or paused, and
                    // rewind appears when the service position is above 0. For other tracks,
                    // rewind appears when a stored cache position is above 0.
                    if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if (audioCacheService.getPosition(selectedTrack.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }

                } else {
                    // This branch reads the playlist's player state, which syncServicePlaylist
                    // copies from the service, rather than asking the service.
                    PlayerState playerState = playlist.getPlayerState();

                    // Play is offered unless this row is the current track and it is already
                    // playing.
                    if (!isCurrentTrack || playerState != PlayerState.Playing) {
                        menu.add(15, info.position, 0, R.string.audio_context_menu_play);
                    }

                    if (isCurrentTrack) {
                        if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing) {
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (playerState != PlayerState.Stopped) {
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        }

                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }

                    } else if (audioCacheService.getPosition(selectedTrack.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }

                    // Delete is offered only for tracks in the cache.
                    if (selectedTrack != null && audioCacheService.isCached(selectedTrack.getUri())) {
                        menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            if (shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Dialog 0 comes from DialogFactory. Dialog 3 is the cancellable "getting track info" spinner.
     * Dialog 2 is the track-info alert, whose inflated view is kept in trackInfoView for
     * onPrepareDialog and onSaveInstanceState. Android calls this once per id per activity
     * instance and calls onPrepareDialog on every show.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 0: {
                return DialogFactory.create(this);
            }

            case 3: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new CancelTaskListener3(this));
                return progressDialog;
            }

            case 2: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new DialogOkListener(this)).setOnCancelListener(new DialogCancelListener5(this));
                AlertDialog dlg = builder.create();
                dialog = dlg;

            }
                break;

            default: {
                dialog = super.onCreateDialog(id);
            }
        }

        return dialog;
    }

    /**
     * The share action uses a ShareActionProvider only when shareMenuEnabled is set. Otherwise it
     * is removed and handled as a plain menu item.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareMenuEnabled) {
            MenuItem item = menu.findItem(R.id.share);
            if (item != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) item.getActionProvider();
                shareActionProvider.setShareHistoryFileName("share_history.xml");
                shareActionProvider.setShareIntent(buildShareIntent());
            }
        } else {
            menu.removeItem(R.id.share);
        }

        UiHelper.addCommonMenuItems(inflater, menu, true);

        // The refresh item is kept only for expandable playlists. A spinner requested before the
        // menu existed is started here.
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshing) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any metadata task with interruption, drops the service reference, and clears the
     * album-art drawables so their images are released with the activity.
     */
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);

        super.onDestroy();

        AudioService prevAudioService = this.audioService;

        if (infoTask != null) {
            infoTask.cancel(true);
            infoTask = null;
        }

        trackInfoItem = null;

        this.audioService = null;

        if (artView != null) {
            artView.setImageDrawable(null);
            artView.setBackgroundDrawable(null);
            artView = null;
        }
    }


    /**
     * Opens the episode screen for the tapped track. The playlist is published through the
     * manager's static current playlist before the start, and CLEAR_TOP brings an existing episode
     * screen in the task forward instead of stacking another.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int trackIndex = trackOffset + position;

        if (trackIndex >= 0) {
            Intent intent = new Intent(this, Podcast9270_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", trackIndex);
            Podcast9270_PlaylistManager.setCurrentPlaylist(playlist);
            startActivity(intent);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;

        switch (item.getItemId()) {
            case R.id.stop: {
                if (audioService != null) {
                    Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(stopIntent);
                }
                processed = true;
                break;
            }

            case R.id.preferences: {
                Intent intent = new Intent(this, PodcastPreferences.class);
                startActivity(intent);
                processed = true;
                break;
            }

            // The scroll position is saved before expanding, so the rebuilt list can scroll back
            // to where the user was.
            case R.id.refresh: {
                this.savePlaybackPosition();
                this.expandPlaylist();
                processed = true;
                break;
            }

            case R.id.share: {
                Intent intent = this.buildShareIntent();
                startActivity(intent);
                processed = true;
                break;
            }

            case R.id.shuffle_mode_on: {
                PlayOrder order = PlayOrder.SHUFFLE;

                break;
            }

            case R.id.shuffle_mode_off: {
                PlayOrder order = PlayOrder.SEQUENTIAL;

                break;
            }

            // The repeat entries count as handled only when a playlist exists. Otherwise they fall
            // through to UiHelper.handleMenuItem and super.
            case R.id.repeat_mode_off: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    processed = true;
                }
                break;
            }

            case R.id.repeat_mode_single: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    processed = true;
                }
                break;
            }

            case R.id.repeat_mode_all: {
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    processed = true;
                }
                break;
            }

            // Opens the current episode only when the service is playing this playlist and it has
            // a current index. Otherwise a "no current track" toast is shown.
            case R.id.goto_current_track: {
                boolean serviceAvailable = playlist != null && audioService != null;

                if (serviceAvailable) {
                    boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int trackIndex = playlist.getCurrentIndex();
                    if (isCurrentPlaylist && trackIndex != -1) {
                        Intent intent = new Intent(this, Podcast9270_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", trackIndex);
                        Podcast9270_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);

                    } else {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    }

                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }

                processed = true;
                break;
            }
        }

        // Items not handled here go to the shared UiHelper handler before the default handling.
        return processed || UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        ActivityHooks.pauseSession();

        ActivityHooks.onPause(this);

        super.onPause();

        // Stores the scroll position and player state, which refreshListAdapter reads back later.
        this.savePlaybackPosition();

        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Each section (artist, album, year, shoutcast, description) is shown with its heading and
        // divider when its text is non-empty, and otherwise all three views are GONE. A missing
        // title shows R.string.track_has_no_title instead.
        if (id == 2) {
            if (showingTrackInfo && trackInfoView != null) {
                TextView titleTextView = (TextView) trackInfoView.findViewById(R.id.title_text);
                if (titleTextView != null) {
                    if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                        titleTextView.setText(trackInfoTitle);
                    } else {
                        titleTextView.setText(getString(R.string.track_has_no_title));
                    }
                }

                View artistHeading = (View) trackInfoView.findViewById(R.id.artist_heading);
                View artistLine = (View) trackInfoView.findViewById(R.id.artist_line);
                TextView artistTextView = (TextView) trackInfoView.findViewById(R.id.artist_text);
                if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.VISIBLE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.VISIBLE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setText(trackInfoArtist);
                        artistTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (artistHeading != null) {
                        artistHeading.setVisibility(View.GONE);
                    }
                    if (artistLine != null) {
                        artistLine.setVisibility(View.GONE);
                    }
                    if (artistTextView != null) {
                        artistTextView.setVisibility(View.GONE);
                    }
                }

                View albumHeading = (View) trackInfoView.findViewById(R.id.album_heading);
                View albumLine = (View) trackInfoView.findViewById(R.id.album_line);
                TextView albumTextView = (TextView) trackInfoView.findViewById(R.id.album_text);
                if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.VISIBLE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.VISIBLE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setText(trackInfoAlbum);
                        albumTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (albumHeading != null) {
                        albumHeading.setVisibility(View.GONE);
                    }
                    if (albumLine != null) {
                        albumLine.setVisibility(View.GONE);
                    }
                    if (albumTextView != null) {
                        albumTextView.setVisibility(View.GONE);
                    }
                }

                View yearHeading = (View) trackInfoView.findViewById(R.id.year_heading);
                View yearLine = (View) trackInfoView.findViewById(R.id.year_line);
                TextView yearTextView = (TextView) trackInfoView.findViewById(R.id.year_text);
                if (trackInfoYear != null && trackInfoYear.length() > 0) {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.VISIBLE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.VISIBLE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setText(trackInfoYear);
                        yearTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (yearHeading != null) {
                        yearHeading.setVisibility(View.GONE);
                    }
                    if (yearLine != null) {
                        yearLine.setVisibility(View.GONE);
                    }
                    if (yearTextView != null) {
                        yearTextView.setVisibility(View.GONE);
                    }
                }

                View shoutcastHeading = (View) trackInfoView.findViewById(R.id.shoutcast_heading);
                View shoutcastLine = (View) trackInfoView.findViewById(R.id.shoutcast_line);
                TextView shoutcastTextView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.VISIBLE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setText(trackInfoShoutcast);
                        shoutcastTextView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (shoutcastHeading != null) {
                        shoutcastHeading.setVisibility(View.GONE);
                    }
                    if (shoutcastLine != null) {
                        shoutcastLine.setVisibility(View.GONE);
                    }
                    if (shoutcastTextView != null) {
                        shoutcastTextView.setVisibility(View.GONE);
                    }
                }

                View descriptionHeading = (View) trackInfoView.findViewById(R.id.description_heading);
                View descriptionLine = (View) trackInfoView.findViewById(R.id.description_line);
                TextView descriptionTextView = (TextView) trackInfoView.findViewById(R.id.description_text);
                if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.VISIBLE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.VISIBLE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setText(trackInfoDescription);
                        descriptionTextView.setVisibility(View.VISIBLE);

                        ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                        if (scrollView != null) {
                            // Posted so it runs after the dialog lays out the new description
                            // text.
                            scrollView.post(new ScrollToPositionRunnable3(this, scrollView));
                        }
                    }
                } else {
                    if (descriptionHeading != null) {
                        descriptionHeading.setVisibility(View.GONE);
                    }
                    if (descriptionLine != null) {
                        descriptionLine.setVisibility(View.GONE);
                    }
                    if (descriptionTextView != null) {
                        descriptionTextView.setVisibility(View.GONE);
                    }
                }
            }

        } else if (id == 3) {
            // Live streams are queried through StreamLoadTask, bundled assets through
            // MetadataTask on an AssetFileDescriptor, and other items through UrlLoadTask.
            AudioItem item = trackInfoItem;
            if (item != null) {
                if (item.getTrackType().isLiveStream()) {
                    trackInfoItem = item;

                    TrackMetadataCallback callback = new TrackMetadataCallback(this, item);

                    StreamLoadTask trackInfoTask = new StreamLoadTask(callback);
                    infoTask = trackInfoTask;
                    trackInfoTask.execute(new String[]{item.getUri()});

                } else {
                    trackInfoItem = item;

                    TrackInfoCallback4 callback = new TrackInfoCallback4(this, item);

                    if (item.isAsset()) {
                        MetadataTask task = new MetadataTask(callback);
                        infoTask = task;

                        try {
                            String path = item.getUri();
                            // Asset paths are the folder plus "/" plus the item URI. For example,
                            // the default folder and "ep1.mp3" give
                            // "Podcast9270/podcast_playlist_387456_232445_9270/ep1.mp3". An empty
                            // folder leaves the URI unchanged.
                            String audioFolder = playlist != null ? playlist.getFolder() : "Podcast9270/podcast_playlist_387456_232445_9270";
                            if (audioFolder != null && !"".equals(audioFolder)) {
                                path = audioFolder + "/" + path;
                            }

                            AssetFileDescriptor afd = getAssets().openFd(path);
                            task.execute(new AssetFileDescriptor[]{afd});

                        } catch (IOException e) {
                            e.printStackTrace();
                            infoTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new ResetMetadataRunnable(this, item));
                            }
                        }

                    } else {
                        UrlLoadTask remoteInfoLoader = new UrlLoadTask(callback);
                        infoTask = remoteInfoLoader;
                        remoteInfoLoader.execute(new String[]{item.getUri()});
                    }
                }
            } else {
                // With no item, for example after recreation without "GettingTrackInfo", the
                // failure runnable is posted instead of starting a task.
                if (handler != null) {
                    handler.post(new UnableToGetTrackInfoRunnable2(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // "Go to current track" is visible only when the service plays this playlist and it has a
        // current index, the same test used by onOptionsItemSelected.
        MenuItem item = menu.findItem(R.id.goto_current_track);
        if (item != null) {
            if (playlist != null && audioService != null) {
                boolean isCurrentPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int trackIndex = playlist.getCurrentIndex();
                item.setVisible(isCurrentPlaylist && trackIndex != -1);
            } else {
                item.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // On return to an expandable playlist, the manager's stored status decides the next step.
        // EXPANDED expands again, SAVED reloads the file with a one-day maximum age, and any other
        // status does nothing.
        if (playlistExpandable) {
            ActivityHooks.restartSession();
            PlaylistStatus status = Podcast9270_PlaylistManager.getStoredStatus(this);
            if (status == PlaylistStatus.EXPANDED) {
                this.expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                this.loadPlaylistFromFile(ONE_DAY);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume, when the list view exists, and restored there.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll, the track-info fields and the menu flags. The dialog's scroll offset
     * is captured only while the dialog is shown. Otherwise no "TrackInfoScrollY" is written, and
     * onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = (View) trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                int scrollY = scrollView.getScrollY();
                trackInfoScrollY = scrollY;
                outState.putInt("TrackInfoScrollY", scrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", refreshing);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();

        ActivityHooks.onStart(this);

        UiHelper.applyActionBarStyle(getSupportActionBar(), this.themeId);

        // Read on every start, so a preference change takes effect when the user returns.
        this.playbackSource = PodcastPreferences.getDefaultPlayMode(this);

        this.startPlaybackService();

        // The cache service is bound only when no bind is active or pending. The flag is set
        // before bindService so a second onStart does not bind twice.
        if (!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;
            Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(intent, audioCacheConnection, BIND_AUTO_CREATE);
        }

        // Each receiver is registered only while its field is null. onStop unregisters and nulls
        // all four, which keeps registration paired one-to-one with unregistration.
        if (audioCacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioCacheReceiver = new AudioCacheServiceReceiver(this);
            if (audioCacheReceiver != null) {
                registerReceiver(audioCacheReceiver, filter);
            }
        }

        if (audioServiceReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev232445.app387456.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioServiceReceiver = new AudioServiceReceiver(this);
            if (audioServiceReceiver != null) {
                registerReceiver(audioServiceReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev232445.app387456.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.Podcast9270.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev232445.app387456.Podcast9270.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev232445.app387456.Podcast9270.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev232445.app387456.Podcast9270.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev232445.app387456.Podcast9270.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
    }

    /**
     * Binds with the START action and PLAYER_TYPE 2 when neither a bind nor a pending bind exists.
     * serviceBinding is set before the call, so callers such as the cache receiver and playTrack
     * cannot stack binds.
     */
    final void startPlaybackService() {
        if (!this.serviceBound && !this.serviceBinding) {
            serviceBinding = true;

            Intent startIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.START", null, this, AudioService.class);
            startIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
            bindService(startIntent, audioServiceConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The playlist is saved only for expandable lists, and not while the manager reports it is
        // saving or expanding.
        if (playlistExpandable) {
            if (!Podcast9270_PlaylistManager.isSavingOrExpanding(this)) {
                this.savePlaylist();
            }
        }

        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        // Unbinds even when the bind is only pending. Both flags are then cleared so onStart can
        // bind again.
        if (serviceBound || serviceBinding) {
            unbindService(audioServiceConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        // The cache store is detached from the adapter before the cache service is unbound below,
        // so rows stop using it.
        PlaylistAdapter listAdapter = (PlaylistAdapter) getListAdapter();
        if (listAdapter != null) {
            listAdapter.setCacheStore((CacheStore) null);
        }

        if (audioCacheBound || audioCacheBinding) {
            unbindService(audioCacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
        }

        if (audioCacheReceiver != null) {
            unregisterReceiver(audioCacheReceiver);
            audioCacheReceiver = null;
        }

        if (audioServiceReceiver != null) {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // The cached views are dropped, so later updates look them up again.
        trackTitleView = null;
        seekBar = null;

        hideRefreshProgress();

        ActivityHooks.stopSession();
    }

    /**
     * The intent carries only the filename. The playlist is published through setCurrentPlaylist
     * just before the manager service is started.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev232445.app387456.Podcast9270.PlaylistManager.action.SAVE", null, this,
                Podcast9270_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", "Podcast9270_playlist.json");
        Podcast9270_PlaylistManager.setCurrentPlaylist(playlist);
        this.startService(intent);
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService service = this.audioService;
    }

    /**
     * Builds an empty template playlist (folder, mode, order, repeat) and publishes it. The
     * manager receives the four resource-array ids to fill it, plus SAVE_AFTER_EXPANDING. If the
     * build returns null, a toast is shown and the adapter is refreshed with the existing
     * playlist, and no spinner starts.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev232445.app387456.Podcast9270.PlaylistManager.action.EXPAND", null,
                getApplicationContext(), Podcast9270_PlaylistManager.class);
        Playlist expansion = new PlaylistExpander(this).setFolder("Podcast9270/podcast_playlist_387456_232445_9270")
                .setMode(PlaylistMode.MANUAL).setPlayOrder(getPlayOrder()).setRepeatMode(getRepeatMode())
                .setDetailActivity("com.mivorio.dev232445.app387456.Podcast9270_Episode").build();
        if (expansion != null) {
            Podcast9270_PlaylistManager.setCurrentPlaylist(expansion);
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast9270_track_files);
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast9270_track_titles);
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast9270_track_descriptions);
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast9270_track_types);
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", "Podcast9270_playlist.json");
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            this.startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshListAdapter(getListView());
        }
    }

    /**
     * Returns the fixed RepeatMode.OFF default. PlaylistManagerReceiver and expandPlaylist use it
     * to configure new playlists.
     */
    private RepeatMode getRepeatMode() {
        return repeatDefault;
    }

    /**
     * playOrderDefault is a non-null constant, so the first branch is taken and SEQUENTIAL is
     * returned.
     */
    final PlayOrder getPlayOrder() {
        PlayOrder order = playOrderDefault;

        boolean isDefined = null != playOrderDefault;
        if (isDefined) {
            order = playOrderDefault;
        } else {
            if (playlist != null) {
                order = playlist.getPlayOrder();
            } else if (audioService != null) {
                order = audioService.getPlayOrder();
            } else {
                order = playOrderDefault;
            }
        }

        return order;
    }

    /**
     * Stores the first visible row and its pixel offset. For example, row 5 scrolled 12 px above
     * the top gives listIndex 5 and listTop -12, which setSelectionFromTop(5, -12) reproduces.
     * With a playlist, its player state name and current index are stored too, in this activity's
     * private preferences.
     */
    private void savePlaybackPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View view = getListView().getChildAt(0);
        int listTop = view == null ? 0 : view.getTop();
        final SharedPreferences settings = getPreferences(MODE_PRIVATE);
        if (settings != null) {
            SharedPreferences.Editor editor = settings.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);

                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }

                editor.commit();
            }
        }
    }

    /**
     * Maps the three RingtoneManager types to display names for toasts. Any other type throws
     * IllegalArgumentException.
     */
    private String getRingtoneTypeName(int type) {
        String name = null;
        switch (type) {
            case RingtoneManager.TYPE_RINGTONE: {
                name = getString(R.string.ringtone);
                break;
            }

            case RingtoneManager.TYPE_NOTIFICATION: {
                name = getString(R.string.notification_sound);
                break;
            }

            case RingtoneManager.TYPE_ALARM: {
                name = getString(R.string.alarm_sound);
                break;
            }

            default: {
                throw new IllegalArgumentException("Invalid type: " + type);
            }
        }

        return name;
    }
}
