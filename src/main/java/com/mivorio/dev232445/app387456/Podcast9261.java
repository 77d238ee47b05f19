/*
 * Lists the podcast's episodes and drives playback through AudioService and downloads through
 * AudioCacheService, binding both in onStart and unbinding them in onStop together with four
 * broadcast receivers that write results back into the package-private fields. On create the
 * playlist is either requested from the playlist manager service, arriving later through the
 * playlist receiver, or built at once from resource arrays. Per-track commands come from a context
 * menu whose group id names the action and whose item id carries the list position. Transport
 * buttons command the service when it plays this playlist and otherwise move the playlist's own
 * cursor.
 */
package com.mivorio.dev232445.app387456;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import java.util.Date;

public class Podcast9261 extends SherlockListActivity implements View.OnClickListener {

    //
    // Member variables
    //
    private static boolean downloadAndPlayEnabled = true;
    /**
     * Content of track-info dialog 2, inflated in onCreateDialog; onPrepareDialog fills it and
     * onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfiguration;
    /**
     * List scroll state from onRestoreInstanceState, held until onResume applies it and clears it.
     */
    private Parcelable savedListState;
    /**
     * The refresh item exists only after onCreateOptionsMenu; until then a spinner request is
     * remembered in refreshPending and replayed when the menu is built.
     */
    private MenuItem refreshMenuItem;
    private boolean refreshPending;
    /**
     * Whether the options menu keeps its refresh item; set for expandable playlists and carried
     * across recreation in the bundle.
     */
    private boolean needRefreshAction;
    /**
     * The same offset is applied in onCreateContextMenu, onContextItemSelected and
     * onListItemClick, so all three agree on which track a row means.
     */
    private int headerCount;            // offset from list position to track index
    /**
     * Decides in onCreate between asking the manager for the playlist and building it from
     * resources, and enables saving in onStop and reloading in onRestart.
     */
    private boolean playlistExpandable;
    /**
     * Resolves resource ids by name, used for the action bar's button_grid resource.
     */
    private static ResourceLookup styleHelper = new ResourceLookup();

    /**
     * True only for a launch without saved state; updateListAdapter may auto-play track 0 once and
     * then clears it.
     */
    boolean firstStart;
    TextView timeCurrentView;
    /**
     * Saved under GettingTrackInfo and restored in onCreate, where a non-null value also sets the
     * playlist age limit to 0.
     */
    AudioItem pendingInfoItem;                 // track whose info is being fetched (can be null)
    /**
     * Created by the cache receiver when the cache data file finishes loading; onStop cancels it
     * and clears the field.
     */
    CacheLoadTask cacheLoadTask;
    CacheStore playlistListener;
    /**
     * Null while no cache service is available; several context actions then start
     * AudioCacheService with an intent instead of calling it.
     */
    AudioCacheService cacheService;
    /**
     * Updated by the audio receiver on position changes and set to null in onStop.
     */
    SeekBar progressBar;
    /**
     * The list's playlist, replaced by the playlist receiver and published as the manager's static
     * current playlist by saves, expands and episode launches.
     */
    Playlist playlist;
    /**
     * Checked for null before most uses; onDestroy clears it.
     */
    AudioService audioService;
    /**
     * Each bound/binding pair lets onStart skip a second bind request and lets onStop unbind
     * exactly when a bind was requested.
     */
    boolean audioCacheBound;
    boolean serviceBound = false;
    /**
     * Metadata task started for progress dialog 3; onDestroy cancels it with interruption.
     */
    TrackLoadTask trackLoadTask;
    /**
     * Whether dialog 2 should be filled; saved in the bundle, and on recreation it also zeroes the
     * playlist age limit.
     */
    boolean showingTrackInfo;
    boolean playbackDisabled = false;

    /**
     * Metadata shown in the track-info dialog; a null or empty value hides its section, and all
     * are saved and restored through the bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * Scroll offset of the info dialog, captured only while it is showing.
     */
    int trackInfoScrollY;

    /**
     * Posts error runnables from onPrepareDialog so they run after that callback returns.
     */
    private final Handler mainHandler = new Handler();
    /**
     * Each receiver field is non-null exactly while its receiver is registered: onStart creates
     * and registers, onStop unregisters and clears.
     */
    private Podcast9261$AudioServiceReceiver audioReceiver;
    private Podcast9261$AudioCacheServiceReceiver cacheReceiver;
    private Podcast9261$SetRingtoneReceiver ringtoneReceiver;
    private Podcast9261$PlaylistManagerReceiver playlistReceiver;
    /**
     * Flags gating the ringtone, notification, alarm and share context menu items and the share
     * action provider.
     */
    private boolean alarmMenuEnabled = false;
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean shareMenuEnabled = true;
    private boolean shareActionEnabled = false;
    /**
     * Looked up lazily by setTrackTitle; playTrack and onStop set it to null so the next title
     * update finds the view again.
     */
    private TextView trackTitleView;
    /**
     * One Toast is reused so repeated repeat-mode taps replace the shown text instead of queuing
     * several toasts.
     */
    private Toast toast = null;
    /**
     * Computed once in onCreate while still -1 and used for action bar styling and the share
     * fallback title.
     */
    int themeIndex = -1;
    /**
     * Re-read from the preferences in each onStart.
     */
    private PlayMode sourceType = PlayMode.STREAM;
    private boolean serviceBinding = false;
    private boolean audioCacheBinding;
    /**
     * Released in onDestroy by clearing both of its drawables.
     */
    private ImageView backgroundImage;
    /**
     * Last text passed to setTrackTitle, saved in the bundle and shown again in onCreate.
     */
    private String statusText;
    /**
     * Connection used for every AudioService bind and unbind.
     */
    private ServiceConnection audioConnection = new Podcast9261ServiceConnection(this);

    /**
     * Connection used for the cache service bind in onStart and its unbind in onStop.
     */
    private ServiceConnection cacheConnection = new Podcast9261CacheConnection(this);

    private ProgressTicker progressHandler = new ProgressTicker(new Podcast9261VisibilityToggle(this));
    Runnable refreshRunnable = new Podcast9261ProgressUpdater(this);

    /**
     * Builds share text: the title, then album, artist and date in parentheses as far as present,
     * then the URI, all wrapped by R.string.listening_to. For example title "Ep 1", artist "Solo",
     * no album, an unreadable date and URI "ep1.mp3" give "Ep 1 (Solo) ep1.mp3". Without a title
     * the label is the URI alone, and a null item or missing URI leaves an empty label that is
     * still wrapped.
     */
    private String buildTrackLabel(AudioItem audioItem) {
        String trackLabel = "";

        if (audioItem != null) {
            String trackName = audioItem.getTitle();
            if (trackName != null && trackName.length() > 0) {
                trackLabel = trackName;

                String album = audioItem.getAlbum();
                String artist = audioItem.getArtist();
                String year = audioItem.getDate();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                // A date counts only if DateParser reads it, so an unreadable date is left out
                // rather than reaching formatDateTime.
                boolean hasYear = year != null && year.length() > 0 && DateParser.parse(year) != null;

                if (hasAlbum || hasArtist || hasYear) {
                    trackLabel += " (";
                    if (hasAlbum) {
                        trackLabel += album;
                        if (hasArtist) {
                            trackLabel += ", " + artist;
                        }
                        if (hasYear) {
                            // hasYear holds only for a date DateParser can read.
                            Date yearDate = DateParser.parse(year);
                            // DateUtils renders the date in the locale's abbreviated date format.
                            trackLabel += ", " + DateUtils.formatDateTime(this, yearDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasArtist) {
                        trackLabel += artist;
                        if (hasYear) {
                            Date yearDate = DateParser.parse(year);
                            trackLabel += ", " + DateUtils.formatDateTime(this, yearDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }
                    } else if (hasYear) {
                        Date yearDate = DateParser.parse(year);
                        trackLabel += DateUtils.formatDateTime(this, yearDate.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }
                    trackLabel += ")";
                }
                if (trackLabel.length() > 0) {
                    trackLabel += " ";
                }
                trackLabel += audioItem.getUri();
            } else {
                String audioFile = audioItem.getUri();
                if (audioFile != null && audioFile.length() > 0) {
                    trackLabel = audioItem.getUri();
                }
            }
        }
        String listeningTo = this.getString(R.string.listening_to, trackLabel);
        return listeningTo;
    }

    /**
     * Checks the request and hands it to SetRingtoneService, which reports back through broadcasts
     * to the ringtone receiver. Each refusal shows a long toast: external storage not mounted, no
     * playlist, an index outside the playlist, a live stream, or a plain ringtone on a device
     * without a phone radio.
     */
    private void setRingtone(int trackIndex, int ringtoneType) {
        // check external storage
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // get item
            AudioItem audioItem = null;
            Playlist currentPlaylist = playlist;
            if (currentPlaylist != null) {
                if (currentPlaylist.isValidIndex(trackIndex)) {
                    audioItem = currentPlaylist.getItem(trackIndex);
                }
                if (audioItem == null) {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                } else {
                    if (audioItem.getTrackType().isLiveStream()) {
                        // getRingtoneTypeName throws IllegalArgumentException for anything but the
                        // three RingtoneManager types, so callers must pass one of those.
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
                    } else {
                        // a device without a phone radio can't set a ringtone
                        boolean setRingtoneOptionSupported = true;
                        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
                        if (tm != null) {
                            if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
                                setRingtoneOptionSupported = false;
                            }
                        }

                        // Only TYPE_RINGTONE needs a phone radio; a device reporting
                        // PHONE_TYPE_NONE can still set a notification or alarm sound, and a null
                        // TelephonyManager counts as supported.
                        if (setRingtoneOptionSupported || ringtoneType != RingtoneManager.TYPE_RINGTONE) {
                            // the ringtone is set by a background service
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.AUDIO_ITEM", audioItem);
                            intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.AUDIO_FOLDER", currentPlaylist.getFolder());
                            intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file; the answer arrives at the
     * playlist receiver as PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, the latter falling back to
     * expandPlaylist. The age limit is passed through unchanged: onCreate sends 0 or one day,
     * onRestart one day.
     */
    private void loadPlaylist(long maxAgeMillis) {
        Intent loaderIntent = new Intent("com.mivorio.dev232445.app387456.Podcast9261.PlaylistManager.action.LOAD", null, this, Podcast9261_PlaylistManager.class);
        loaderIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", "Podcast9261_playlist.json");
        loaderIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(loaderIntent);
    }

    /**
     * Creates the adapter on first use, otherwise swaps in the current playlist and, when
     * available, the cache service; a null cacheService leaves the adapter's existing cache store
     * in place. It then restores the scroll position saved by savePlaybackState and, on a fresh
     * launch, may start track 0.
     */
    void updateListAdapter(ListView listView) {
        if (listView != null) {
            if (getListAdapter() == null) {
                // A new adapter receives the current cacheService, which may still be null; later
                // calls pass it in once it is set.
                setListAdapter(new PlaylistAdapter(this, playlist, cacheService, R.layout.podcast_list_row_podcast9261));
            } else {
                // reuse the existing adapter
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (cacheService != null) {
                        adapter.setCacheStore(cacheService);
                    }
                }
            }

            // restore saved scroll position
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            // Reads the pair savePlaybackState wrote under listIndex and listTop; with nothing
            // stored the list scrolls to row 0 at offset 0.
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);
            }

            // start automatically on first run
            if (firstStart && playlist != null && audioService != null) {
                // Autoplay happens only if the service is stopped, or paused on another playlist;
                // a service paused on this same playlist is left paused. firstStart is cleared
                // whenever this check runs, so it fires at most once, but it stays set until both
                // playlist and service exist.
                boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || (audioService.isPaused() && !playingPlaylist)) {
                    playTrack(0);
                }
                firstStart = false;
            }
        }
    }

    /**
     * Applies a repeat mode to the service and the playlist, stores its name under REPEAT_MODE in
     * a separate preferences file, and shows scanMessage when it is non-empty; the options menu
     * passes null and stays silent. commit writes synchronously before returning.
     */
    private void setRepeatMode(RepeatMode repeatMode, String scanMessage) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev232445.app387456.SoundBoardActivity", Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }

        if (scanMessage != null && scanMessage.length() > 0) {
            if (scanMessage != null && scanMessage.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }
                if (toast != null) {
                    toast.setText(scanMessage);
                    toast.show();
                }
            }
        }
    }

    /**
     * The text is stored before the view update so the title survives recreation even when the
     * view is not found.
     */
    void setTrackTitle(String text) {
        statusText = text;

        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(text);
        }
    }

    /**
     * Shows text in the current-time view, looked up on first use.
     */
    void setTimeText(String text) {
        if (timeCurrentView == null) {
            timeCurrentView = (TextView) findViewById(R.id.time_current);
        }
        if (timeCurrentView != null) {
            timeCurrentView.setText(text);
        }
    }

    /**
     * True only with a non-null cache service, a non-empty URI and an existing file at the path
     * the cache service gives for that URI.
     */
    boolean hasCachedFile(String uri) {
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Makes trackIndex current and asks the service to play the adapter's item at that index,
     * resuming at the cache's saved position when one is stored. Requires the list adapter to be
     * installed; with no audio service only the playlist cursor moves.
     */
    final void playTrack(int trackIndex) {
        if (playlist != null) {
            playlist.setCurrentIndex(trackIndex);
        }

        AudioItem audioItem = (AudioItem) getListAdapter().getItem(trackIndex);
        if (audioItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.syncPlaylist();
                audioService.setUserInitiated(true);
                Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                intent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", trackIndex);

                // resume from the saved position if there is one
                if (cacheService != null) {
                    int seekTo = cacheService.getPosition(audioItem.getUri());
                    // Any position of 0 or more is sent, so a stored 0 starts the track from the
                    // beginning; a negative value adds no SEEK_TO.
                    if (seekTo >= 0) {
                        intent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", seekTo);
                    }
                }
                startService(intent);

                trackTitleView = null;

                // Starts the service, then binds only if no binding exists; serviceBinding is set
                // first so startAudioService will not bind a second time.
                if (!serviceBound) {
                    serviceBinding = true;
                    bindService(intent, audioConnection, BIND_AUTO_CREATE);
                }

            }
        }
    }

    private String getRingtoneTypeName(int ringtoneType) {
        String result;
        switch (ringtoneType) {
            case RingtoneManager.TYPE_RINGTONE:
                result = this.getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = this.getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                result = this.getString(R.string.alarm_sound);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
        }
        return result;
    }

    /**
     * Builds a playlist with the fixed asset folder, manual mode, the current play order, repeat
     * off and the episode detail activity, publishes it as the manager's current playlist, and
     * asks the manager to expand it using the ids of the four track resource arrays. The spinner
     * shown here is hidden by the playlist receiver on PLAYLIST_EXPANDED or an ERROR_EXPANDING
     * status. If the builder returns null, a toast appears and the list is refreshed with the
     * existing playlist.
     */
    final void expandPlaylist() {
        Intent expandIntent = new Intent("com.mivorio.dev232445.app387456.Podcast9261.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Podcast9261_PlaylistManager.class);
        Playlist newPlaylist = new PlaylistExpander(this).setFolder("Podcast9261/podcast_playlist_387456_232445_9261")
                .setMode(PlaylistMode.MANUAL).setPlayOrder(currentShuffleMode())
                .setRepeatMode(RepeatMode.OFF).setDetailActivity("com.mivorio.dev232445.app387456.Podcast9261_Episode").build();

        if (newPlaylist != null) {
            Podcast9261_PlaylistManager.setCurrentPlaylist(newPlaylist);
            expandIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast9261_track_files);
            expandIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast9261_track_titles);
            expandIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast9261_track_descriptions);
            expandIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast9261_track_types);
            expandIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", "Podcast9261_playlist.json");
            // SAVE_AFTER_EXPANDING asks the manager to write the expanded playlist to the same
            // file loadPlaylist reads; the playlist receiver passes false to applyCurrentPlaylist
            // for the expanded case.
            expandIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(expandIntent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            updateListAdapter(getListView());
        }
    }

    /**
     * Play order used when expandPlaylist, onCreate and the playlist receiver build or install a
     * playlist.
     */
    final PlayOrder currentShuffleMode() {
        PlayOrder playOrder = PlayOrder.SEQUENTIAL;

        if (playOrder == null) {
            if (playlist != null) {
                playOrder = playlist.getPlayOrder();
            } else if (audioService != null) {
                playOrder = audioService.getPlayOrder();
            } else {
                playOrder = PlayOrder.SEQUENTIAL;
            }
        }

        return playOrder;
    }

    /**
     * Saves the first visible row and the pixel offset of its top edge, the pair updateListAdapter
     * passes to setSelectionFromTop; e.g. row 5 scrolled 40 pixels off the top is stored as 5 and
     * -40. With a playlist it also stores the player state name and current index. Called from
     * onPause and before a refresh.
     */
    private void savePlaybackState() {
        int selectedIndex = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        // An empty list has no child 0, so the offset defaults to 0.
        int top = (v == null) ? 0 : v.getTop();
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", selectedIndex);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    String playState = playlist.getPlayerState().name();
                    editor.putString("playerState", playState);
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * True only when both the service and the playlist exist and isSamePlaylist matches them;
     * receivers and the prev/next buttons use it to choose between commanding the service and
     * moving the local cursor.
     */
    final boolean isCurrentPlaylistPlaying() {
        boolean result;
        if (audioService == null || playlist == null) {
            result = false;
        } else {
            result = playlist.isSamePlaylist(audioService.getPlaylist());
        }
        return result;
    }

    /**
     * While the service is active, the text is the now-playing line followed by the current item's
     * URI; otherwise it comes from the playlist's current item through buildTrackLabel. An empty
     * result falls back to the listening-to text with the activity title, sent as plain-text
     * ACTION_SEND.
     */
    private Intent buildShareIntent() {
        String trackLabel = "";
        if (audioService != null && audioService.isActive()) {
            String trackName = audioService.getNowPlayingText();
            // A now-playing text equal to the no_track string is skipped, leaving at most the URI.
            if (trackName != null && trackName.length() > 0 && !trackName.equals(getString(R.string.no_track))) {
                trackLabel = getString(R.string.listening_to, trackName);
            }
            AudioItem audioItem = audioService.getCurrentItem();
            if (audioItem != null) {
                if (trackLabel.length() > 0) {
                    trackLabel += " ";
                }
                trackLabel += audioItem.getUri();
            }
        } else {
            // Without an active service, a label is built only when the playlist has a current
            // index.
            if (playlist != null && playlist.getCurrentIndex() != -1) {
                AudioItem audioItem = playlist.getCurrentItem();
                trackLabel = buildTrackLabel(audioItem);
            }
        }

        if (trackLabel.length() == 0) {
            trackLabel = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeIndex));
        }

        // create intent
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, trackLabel);
        return shareIntent;
    }

    /**
     * Before the options menu exists the request is only recorded; onCreateOptionsMenu calls this
     * again once the refresh item is found.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshPending = false;
        } else {
            refreshPending = true;
        }
    }

    /**
     * Clears the pending flag too, so a spinner requested before the menu existed is not shown
     * after the work has already finished.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshPending = false;
    }

    /**
     * The intent carries only the file name, so the playlist is published as the manager's static
     * current playlist before the service starts.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev232445.app387456.Podcast9261.PlaylistManager.action.SAVE", null, this, Podcast9261_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", "Podcast9261_playlist.json");
        Podcast9261_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Binds without an explicit start; serviceBinding is set before bindService so repeated calls
     * from onStart or the download receiver do not issue a second bind.
     */
    final void startAudioService() {
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent serviceIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
            bindService(serviceIntent, audioConnection, BIND_AUTO_CREATE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Hooks run before the superclass handles back, which by default finishes the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Handles the transport and indicator buttons. Play hands the playlist to the service and
     * starts its current index, or index 0 without a playlist; pause and stop just send actions.
     * Prev and next command the service only when it plays this playlist, otherwise they move the
     * playlist cursor and redraw. The repeat indicator cycles OFF, ONE_TRACK, ALL_TRACKS and back
     * to OFF, with a toast at each step.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            int id = view.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", (playlist != null) ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            } else if (id == R.id.prev) {
                // if we're not playing, go back one track before playback starts
                if (isCurrentPlaylistPlaying()) {
                    // isCurrentPlaylistPlaying being true guarantees audioService is non-null
                    // here.
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToPrevious();
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.next) {
                // if audioService is handling Next command, just send command. otherwise, simulate it on playlist.
                if (isCurrentPlaylistPlaying()) {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                } else {
                    if (playlist != null) {
                        playlist.moveToNext(AdvanceReason.MANUAL);
                        BaseAdapter adapter = (BaseAdapter) getListAdapter();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (id == R.id.indicator_shuffle_box) {
                if (currentShuffleMode() == PlayOrder.SEQUENTIAL) {
                    PlayOrder playOrder = PlayOrder.SHUFFLE;
                } else {
                    PlayOrder playOrder = PlayOrder.SEQUENTIAL;
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Without a playlist the mode reads as OFF, so the tap sets ONE_TRACK, though
                // setRepeatMode can then only update the service, the stored preference and the
                // toast.
                RepeatMode currentRepeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (currentRepeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }

            }
        }
    }

    /**
     * Runs the context action chosen in onCreateContextMenu: the group id selects the action and
     * the item id is the row's list position. Known groups report handled even when a flag or null
     * check made them do nothing; unknown groups return the superclass result directly.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem) {
        boolean result;

        Intent sendIntent = null;
        int menuId = menuItem.getItemId();

        if (menuId == -1) {
            result = super.onContextItemSelected(menuItem);
        } else {
            // Reverses the row-to-track mapping used when the menu was built; e.g. position 3 with
            // headerCount 0 is track 3.
            int trackIndex = menuId + headerCount;
            int menuGroup = menuItem.getGroupId();

            switch (menuGroup) {
                case 1:
                    // Ringtone, notification and alarm items are acted on only while their flag is
                    // enabled.
                    if (ringtoneMenuEnabled) {
                        setRingtone(trackIndex, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case 2:
                    if (notificationMenuEnabled) {
                        setRingtone(trackIndex, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmMenuEnabled) {
                        setRingtone(trackIndex, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case 4:
                    if (shareMenuEnabled) {
                        AudioItem curTrack;
                        if (playlist != null) {
                            // Labels the chosen row rather than the current track, then starts a
                            // plain-text ACTION_SEND with that label.
                            curTrack = playlist.getItem(trackIndex);
                            if (curTrack != null) {
                                String trackLabel = buildTrackLabel(curTrack);

                                if (trackLabel.length() == 0) {
                                    trackLabel = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeIndex));
                                }

                                // create intent
                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, trackLabel);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                case 6:
                    if (playlist != null) {
                        AudioItem curTrack = playlist.getItem(trackIndex);
                        if (curTrack != null) {
                            curTrack.getTrackType().isLiveStream();
                            // Remembers the row's item and opens progress dialog 3, whose
                            // onPrepareDialog starts loading its metadata.
                            pendingInfoItem = curTrack;
                            this.showDialog(3);
                        }
                    }
                    break;
                case 11:    // download and play
                    if (playlist != null) {
                        AudioItem curTrack = playlist.getItem(trackIndex);
                        // Only remote, non-live tracks are downloaded. A non-null cache service is
                        // called directly; otherwise AudioCacheService is started with AUTOPLAY
                        // true, so the cache receiver starts playback when DOWNLOADED or
                        // ALREADY_IN_CACHE arrives.
                        if (curTrack != null && curTrack.isRemote() && !curTrack.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(curTrack.getUri(), false, true);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", curTrack.getUri());
                                intent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", true);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                case 12:    // download
                    if (playlist != null) {
                        AudioItem curTrack = playlist.getItem(trackIndex);
                        // Same as download and play but with AUTOPLAY false, so completion only
                        // updates the list.
                        if (curTrack != null && curTrack.isRemote() && !curTrack.getTrackType().isLiveStream()) {
                            if (cacheService != null) {
                                cacheService.download(curTrack.getUri(), false, false);
                            } else {
                                Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", curTrack.getUri());
                                intent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                case 13:    // cancel download
                    // Cancelling needs a non-null cache service; without one nothing happens.
                    if (playlist != null && cacheService != null) {
                        AudioItem curTrack = playlist.getItem(trackIndex);
                        if (curTrack != null) {
                            cacheService.cancelDownload(curTrack.getUri());
                        }
                    }
                    break;
                case 14:    // stream
                    // Streaming and playing take the same path through playTrack.
                    playTrack(trackIndex);
                    break;
                case 15:    // play
                    playTrack(trackIndex);
                    break;
                case 16:    // pause
                    boolean pause = false;
                    // Pause and stop act only when the row is the current track of the playlist
                    // the service is playing; otherwise they do nothing.
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(trackIndex)) {
                                pause = true;
                            }
                        }
                    }
                    if (pause) {
                        audioService.syncPlaylist();
                        audioService.setUserInitiated(true);
                        Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 17:    // stop
                    boolean stop = false;
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(trackIndex)) {
                                stop = true;
                            }
                        }
                    }
                    if (stop) {
                        audioService.syncPlaylist();
                        audioService.setUserInitiated(true);
                        Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                        startService(intent);
                    }
                    break;
                case 18:    // rewind
                    // Rewinding the current track seeks the service to 0 and resets the cached
                    // position; any other row only has its cached position reset, which needs the
                    // cache service. The list is redrawn only when something changed.
                    if (audioService != null && playlist != null) {
                        boolean rewindCurrent = false;
                        if (playlist.isSamePlaylist(audioService.getPlaylist())) {
                            if (playlist.isCurrentIndex(trackIndex)) {
                                rewindCurrent = true;
                            }
                        }
                        boolean processed = false;
                        if (rewindCurrent) {
                            audioService.syncPlaylist();
                            audioService.setUserInitiated(true);
                            audioService.seekTo(0);
                            if (cacheService != null) {
                                cacheService.setPosition(playlist.getUri(trackIndex), 0);
                            }
                            processed = true;
                        } else {
                            if (cacheService != null) {
                                cacheService.setPosition(playlist.getUri(trackIndex), 0);
                                processed = true;
                            }
                        }
                        if (processed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 19:    // delete
                    if (playlist != null) {
                        AudioItem curTrack = playlist.getItem(trackIndex);
                        if (curTrack != null) {
                            if (cacheService != null) {
                                // Deleting goes to the cache service directly or by intent; the
                                // later DELETED broadcast makes the cache receiver show a toast.
                                cacheService.delete(curTrack.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", curTrack.getUri());
                                this.startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
            result = true;
        }
        return result;
    }

    /**
     * Sets up the list screen, restores dialog and spinner state from the bundle, and gets the
     * playlist: an expandable one is requested from the playlist manager unless it is already
     * loading or expanding, a fixed one is built at once from resources. The restore has to
     * precede the playlist decision, which reads showingTrackInfo, the pending info item and
     * playlistExpandable.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.audio_list);

        if (themeIndex == -1) {
            themeIndex = UiHelper.getActivityIndex(this);
        }

        // set up action bar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The action bar's button resource is found by name through ResourceLookup, then
            // themed with the same index onStart uses.
            UiHelper.setupActionBar(actionBar, false, styleHelper.getResourceId(this, "button_grid"));
            UiHelper.applyActionBarStyle(actionBar, themeIndex);
        }

        ListView listView = getListView();
        // Long presses on rows open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        // set background frosting color
        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null) {
            frosting.setBackgroundColor(0x7f333333);
        }

        boolean gettingTrackInfo = false;

        // Restores what onSaveInstanceState wrote so an open info dialog, a pending fetch, the
        // status line and the refresh spinner carry over recreation.
        if (bundle != null) {
            showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
            pendingInfoItem = (AudioItem) bundle.getParcelable("GettingTrackInfo");

            trackInfoTitle = bundle.getString("TrackInfoTitle");
            trackInfoAlbum = bundle.getString("TrackInfoAlbum");
            trackInfoArtist = bundle.getString("TrackInfoArtist");
            trackInfoYear = bundle.getString("TrackInfoYear");
            trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
            trackInfoDescription = bundle.getString("TrackInfoDescription");
            trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);

            gettingTrackInfo = gettingTrackInfo || pendingInfoItem != null;
            statusText = bundle.getString("StatusText");
            if (statusText != null) {
                setTrackTitle(statusText);
            }
            // A spinner requested before saving is replayed once the new options menu exists.
            refreshPending = bundle.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = bundle.getBoolean("NeedRefreshAction");
            playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
        }
        // True only without a bundle, so a rotation never repeats the autoplay in
        // updateListAdapter.
        firstStart = bundle == null;

        // If the manager is already loading or expanding, no new request is sent and its result
        // arrives through the playlist receiver; only a fresh launch recomputes expandability, and
        // the spinner is shown again while expanding.
        if (!Podcast9261_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast9261_track_types, R.array.Podcast9261_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                // The age limit is 0 while track info is showing or being fetched, otherwise
                // 24*60*60*1000 = 86,400,000 ms, one day.
                long maxAgeMillis = showingTrackInfo || gettingTrackInfo ? 0 : 24 * 60 * 60 * 1000;
                loadPlaylist(maxAgeMillis);
            } else {
                // Non-expandable tracks are read straight from the four resource arrays and shown
                // at once, without a manager round trip.
                playlist = new PlaylistExpander(this).setFolder("Podcast9261/podcast_playlist_387456_232445_9261")
                        .setTrackResources(this, R.array.Podcast9261_track_files, R.array.Podcast9261_track_titles,
                                R.array.Podcast9261_track_descriptions, R.array.Podcast9261_track_types)
                        .setMode(PlaylistMode.MANUAL).setPlayOrder(currentShuffleMode()).setRepeatMode(RepeatMode.OFF)
                        .setDetailActivity("com.mivorio.dev232445.app387456.Podcast9261_Episode").build();

                updateListAdapter(listView);
            }
        } else {
            if (bundle == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast9261_track_types, R.array.Podcast9261_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Podcast9261_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout rootView = (LinearLayout) findViewById(R.id.contentLayout);
        ActivityHooks.onCreate(this, rootView);

        StartupHelper.init(this);
    }

    /**
     * Builds the per-row menu; rows outside the playlist get no items. Cache and playback items
     * need a non-null cache service: a remote, non-live, uncached track gets download, cancel,
     * stream, pause, stop and rewind options, while any other track gets play, pause, stop, rewind
     * and delete. Share is added whenever enabled. Item ids are list positions so
     * onContextItemSelected can map back to the track.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int trackIndex = headerCount + info.position;

        boolean playablePlaylist = playlist != null;
        if (playablePlaylist && playlist.isValidIndex(trackIndex)) {
            AudioItem curTrack = playlist.getItem(trackIndex);
            if (curTrack != null) {
                menu.setHeaderTitle(curTrack.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // playback and cache options need the cache service
            if (cacheService != null) {
                AudioItem audioItem = curTrack;
                if (audioItem != null && audioItem.isRemote() && !audioItem.isLiveStream() && !cacheService.isCached(audioItem.getUri())) {
                    // add "download" and "download and play" options
                    if (downloadAndPlayEnabled) {
                        //  if it's not already being downloaded or in cache, user can request download
                        boolean addDownloadButtons = false;
                        String fromUri = curTrack.getUri();
                        if (cacheService != null) {
                            CacheStatus status = cacheService.getStatus(fromUri);
                            // Download is offered unless the track is queued, downloading,
                            // downloaded or playing; download-and-play is also hidden while it
                            // streams.
                            if (status != CacheStatus.QUEUED && status != CacheStatus.DOWNLOADING
                                    && status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING) {
                                addDownloadButtons = true;
                            }
                        }
                        if (addDownloadButtons) {
                            if (cacheService.getStatus(curTrack.getUri()) != CacheStatus.STREAMING) {
                                menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }

                    // add "Cancel download" button
                    String fromUri = curTrack.getUri();
                    boolean downloading = cacheService != null && cacheService.getStatus(fromUri) == CacheStatus.DOWNLOADING;
                    if (downloading) {
                        menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    // if audio isn't downloaded or downloading, provide option to play from stream
                    fromUri = curTrack.getUri();
                    boolean canStream = false;
                    if (cacheService != null) {
                        CacheStatus status = cacheService.getStatus(fromUri);
                        // Stream is offered unless the track is streaming, downloading, downloaded
                        // or playing, so a queued track can still be streamed.
                        canStream = status != CacheStatus.STREAMING && status != CacheStatus.DOWNLOADING &&
                                status != CacheStatus.DOWNLOADED && status != CacheStatus.PLAYING;
                    }
                    if (canStream) {
                        menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
                    }

                    // show "Pause" if this track is playing
                    boolean currentTrack = false;
                    // A row is current only if the service plays this playlist and the row is its
                    // current index; this branch then reads play state from the service itself.
                    if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(trackIndex)) {
                            currentTrack = true;
                        }
                    }
                    if (currentTrack && audioService.isPlaying()) {
                        menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                    }

                    // show "Stop" whenever we're playing or paused
                    if (currentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, info.position, 0, R.string.audio_context_menu_stop);

                        // show Rewind whenever user can change the position
                        if (audioService != null && audioService.getPosition() > 0) {
                            // Rewind appears only once the service's position is past 0.
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        // For other rows rewind depends on a saved cache position above 0.
                        if (cacheService.getPosition(curTrack.getUri()) > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                } else {
                    boolean currentTrack = false;
                    if (audioService != null && playlist.isSamePlaylist(audioService.getPlaylist())) {
                        if (playlist.isCurrentIndex(trackIndex)) {
                            currentTrack = true;
                        }
                    }
                    // Here play state comes from the playlist rather than the service; e.g. a
                    // current track that is paused gets Play and Stop but not Pause.
                    PlayerState playerState = playlist.getPlayerState();
                    boolean itemIsPlaying = currentTrack && playerState == PlayerState.Playing;
                    if (!currentTrack || !itemIsPlaying) {
                        menu.add(15, info.position, 0, R.string.audio_context_menu_play);
                    }

                    if (currentTrack) {
                        // show Pause button if we're playing or preparing to play
                        if (playerState == PlayerState.Playing || playerState == PlayerState.Preparing) {
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }

                        // show Stop whenever we aren't stopped, e.g. when we're paused
                        if (playerState != PlayerState.Stopped) {
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        }

                        // show Rewind whenever user can change the position
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if (cacheService.getPosition(curTrack.getUri()) > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }

                    // Delete only appears for a track the cache holds.
                    if (audioItem != null && cacheService.isCached(audioItem.getUri())) {
                        menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            if (shareMenuEnabled) {
                // add "Share" option
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates dialogs by id: 0 from DialogFactory, 3 an indeterminate progress dialog shown while
     * track info loads, and 2 the track-info dialog whose inflated view is kept in trackInfoView.
     * Managed dialogs are created once and reused, so their content is filled in onPrepareDialog
     * each time they are shown.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new ProgressCancelListener(this));
                dialog = progressDialog;
                break;
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new OkClickListener(this))
                        .setOnCancelListener(new DialogCancelListener(this))
                        .create();
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Inflates the options menu, attaching a share provider or removing the share item, adding the
     * common items, and keeping the refresh item only when needRefreshAction is set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider sap = (ShareActionProvider) shareItem.getActionProvider();
                sap.setShareHistoryFileName("share_history.xml");
                // The share text is fixed when the menu is built; invalidateOptionsMenu, called
                // after a playlist change, rebuilds it.
                Intent shareIntent = buildShareIntent();
                sap.setShareIntent(shareIntent);
            }
        } else {
            menu.removeItem(R.id.share);
        }

        UiHelper.addCommonMenuItems(inflater, menu, true);

        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            // Replays a spinner request made before the menu existed.
            if (refreshPending) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels the metadata task with interruption, drops the pending info item and the service
     * reference, and clears the background image's drawables.
     */
    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);

        super.onDestroy();

        AudioService savedAudioService = audioService;

        if (trackLoadTask != null) {
            trackLoadTask.cancel(true);
            trackLoadTask = null;
        }

        pendingInfoItem = null;

        audioService = null;

        // release the background image
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Opens the episode screen for the row; the playlist travels as the manager's static current
     * playlist and only the index goes in the intent.
     */
    @Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
        // launch episodeactivity for position
        int trackIndex = position + headerCount;

        if (trackIndex >= 0) {
            // launch episodeactivity
            Intent intent = new Intent(this, Podcast9261_Episode.class);
            // CLEAR_TOP closes any activities above an existing episode screen in this task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", trackIndex);
            Podcast9261_PlaylistManager.setCurrentPlaylist(playlist);
            startActivity(intent);
        }

        super.onListItemClick(listView, view, position, id);
    }

    /**
     * Handles the action bar items; anything left unhandled goes to UiHelper.handleMenuItem and
     * then to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                result = true;
                break;
            case R.id.preferences:
                startActivity(new Intent(this, PodcastPreferences.class));
                result = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before expanding so the rebuilt list can return to
                // it.
                savePlaybackState();
                expandPlaylist();
                result = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                result = true;
                break;
            case R.id.shuffle_mode_on:
                PlayOrder playOrder = PlayOrder.SHUFFLE;
                break;
            case R.id.shuffle_mode_off:
                playOrder = PlayOrder.SEQUENTIAL;
                break;
            case R.id.repeat_mode_off:
                // Repeat items count as handled only when a playlist exists.
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    result = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    result = true;
                }
                break;
            case R.id.goto_current_track:
                // Opens the current track only when the service plays this playlist and it has a
                // current index, the same test onPrepareOptionsMenu uses to show the item.
                if (playlist != null && audioService != null) {
                    boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                    int trackIndex = playlist.getCurrentIndex();
                    if (!playingPlaylist || trackIndex == -1) {
                        Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(this, Podcast9261_Episode.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", trackIndex);
                        Podcast9261_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
                result = true;
                break;
        }

        if (!result) {
            if (UiHelper.handleMenuItem(this, item)) {
                result = true;
            } else {
                result = super.onOptionsItemSelected(item);
            }
        }
        return result;
    }

    /**
     * Saves the list position and player state so updateListAdapter can restore the position
     * later.
     */
    @Override
    protected void onPause() {
        ActivityHooks.pauseSession();
        ActivityHooks.onPause(this);
        super.onPause();

        savePlaybackState();

        retainingConfiguration = false;
    }

    /**
     * Fills dialog 2 from the trackInfo fields and starts the metadata load for dialog 3, choosing
     * a stream task for live streams, an asset task for asset items and a URL task otherwise. Each
     * task is stored in trackLoadTask so onDestroy can cancel it, and reports through a callback
     * tied to this activity and item.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (titleText != null) {
                        // An empty title shows the no-title string instead.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            titleText.setText(trackInfoTitle);
                        } else {
                            String notitle = getString(R.string.track_has_no_title);
                            titleText.setText(notitle);
                        }
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

                    // Each section's heading, line and text appear only when its value is
                    // non-empty; otherwise all three are GONE so no empty section takes space.
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null) {
                            artistText.setText(trackInfoArtist);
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

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null) {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null) {
                            albumText.setVisibility(View.GONE);
                        }
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null) {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null) {
                            yearText.setVisibility(View.GONE);
                        }
                    }

                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null) {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);

                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);

                            ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // scroll once the view has been laid out
                                scrollView.post(new ScrollToEndTask(this, scrollView));
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null) {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
            }

        } else if (id == 3) {
            AudioItem audioItem = pendingInfoItem;
            if (audioItem != null) {
                // Live streams are queried by URI with a stream task whose result returns through
                // a metadata callback bound to this activity and item.
                if (audioItem.getTrackType().isLiveStream()) {
                    pendingInfoItem = audioItem;
                    Podcast9261MetadataCallback streamInfoCallback = new Podcast9261MetadataCallback(this, audioItem);
                    StreamLoadTask streamInfoTask = new StreamLoadTask(streamInfoCallback);
                    trackLoadTask = streamInfoTask;
                    streamInfoTask.execute(new String[]{audioItem.getUri()});
                } else {
                    pendingInfoItem = audioItem;
                    TrackInfoCallback trackInfoCallback = new TrackInfoCallback2(this, audioItem);
                    if (audioItem.isAsset()) {
                        MetadataTask metadataTask = new MetadataTask(trackInfoCallback);
                        trackLoadTask = metadataTask;
                        try {
                            String fromSource = audioItem.getUri();
                            // The asset path is the playlist folder joined with the item URI, or
                            // the fixed folder when there is no playlist; e.g. folder "F" and URI
                            // "a.mp3" give "F/a.mp3", and an empty folder gives "a.mp3".
                            String assetDirectory = playlist != null ? playlist.getFolder() : "Podcast9261/podcast_playlist_387456_232445_9261";
                            String path;
                            if (assetDirectory != null && !"".equals(assetDirectory)) {
                                path = assetDirectory + "/" + fromSource;
                            } else {
                                path = fromSource;
                            }
                            AssetFileDescriptor fd = this.getAssets().openFd(path);
                            metadataTask.execute(new AssetFileDescriptor[]{fd});
                        } catch (IOException ex) {
                            ex.printStackTrace();
                            trackLoadTask = null;
                            pendingInfoItem = null;
                            if (mainHandler != null) {
                                mainHandler.post(new ItemErrorRunnable(this, audioItem));
                            }
                        }
                    } else {
                        // Items that are neither assets nor live streams are loaded from their
                        // URI.
                        UrlLoadTask urlLoadTask = new UrlLoadTask(trackInfoCallback);
                        trackLoadTask = urlLoadTask;
                        String uriString = audioItem.getUri();
                        urlLoadTask.execute(new String[]{uriString});
                    }
                }
            } else {
                // With no pending item, a runnable is posted to the main handler instead of
                // starting a load.
                if (mainHandler != null) {
                    mainHandler.post(new NoItemRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean result;
        MenuItem currentItem = menu.findItem(R.id.goto_current_track);
        // The go-to-current-track item is visible under the same condition its handler checks.
        if (currentItem != null) {
            // show "Goto current track" only while audioService is playing this playlist
            boolean playingPlaylist = false;
            if (playlist != null && audioService != null) {
                playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
                int trackIndex = playlist.getCurrentIndex();
                currentItem.setVisible(playingPlaylist && trackIndex != -1);
            } else {
                currentItem.setVisible(false);
            }
        }
        result = super.onPrepareOptionsMenu(menu);
        return result;
    }

    /**
     * For expandable playlists, refreshes from the manager's stored status: EXPANDED re-expands,
     * SAVED reloads with a one-day age limit, and any other status does nothing.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityHooks.restartSession();

            PlaylistStatus playlistStatus = Podcast9261_PlaylistManager.readStoredStatus(this);
            if (playlistStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (playlistStatus == PlaylistStatus.SAVED) {
                final long ONE_DAY_MILLISECONDS = 24 * 60 * 60 * 1000;
                loadPlaylist(ONE_DAY_MILLISECONDS);
            }
        }
    }

    /**
     * The restored list state is held until onResume, which runs afterwards and applies it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        savedListState = state.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (savedListState != null) {
            getListView().onRestoreInstanceState(savedListState);
            savedListState = null;
        }

        ActivityHooks.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingConfiguration = true;
        Object result = super.onRetainNonConfigurationInstance();
        return result;
    }

    /**
     * Writes the keys onCreate reads back. GettingTrackInfo is written only when an item is
     * pending, so onCreate otherwise reads null; the info dialog's scroll offset is captured only
     * while it is showing.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        savedListState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", savedListState);

        if (pendingInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingInfoItem);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);
            if (scrollView != null) {
                trackInfoScrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", refreshPending);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds the audio and cache services and registers the four receivers. Each step is guarded by
     * a flag or a null field, so onStart can run again after onStop and each registration happens
     * at most once per start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        ActivityHooks.onStart(this);

        ActionBar actionBar = getSupportActionBar();
        UiHelper.applyActionBarStyle(actionBar, themeIndex);

        sourceType = PodcastPreferences.getDefaultPlayMode(this);

        startAudioService();

        // bind to the cache service
        if (!audioCacheBound && !audioCacheBinding) {
            // audioCacheBinding is set before binding so a second onStart before the connection
            // completes does not bind again.
            audioCacheBinding = true;
            Intent cacheIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.START", null, this, AudioCacheService.class);
            bindService(cacheIntent, cacheConnection, BIND_AUTO_CREATE);
        }

        if (cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED");
            filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new Podcast9261$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, filter);
            }
        }

        if (audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev232445.app387456.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new Podcast9261$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if (ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev232445.app387456.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new Podcast9261$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if (playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev232445.app387456.Podcast9261.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev232445.app387456.Podcast9261.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev232445.app387456.Podcast9261.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev232445.app387456.Podcast9261.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev232445.app387456.Podcast9261.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new Podcast9261$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Saves an expandable playlist unless the manager is already saving or expanding.
        if (playlistExpandable && !Podcast9261_PlaylistManager.isSavingOrExpanding(this)) {
            savePlaylist();
        }

        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        // unbind from AudioService
        if (serviceBound || serviceBinding) {
            // Unbinds whenever a bind was requested, even if the connection has not completed,
            // then clears both flags so the next onStart binds afresh.
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }

        // detach the cache store from the adapter
        PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
        // The adapter's cache store is detached before the cache service is unbound.
        if (adapter != null) {
            adapter.setCacheStore(null);
        }

        if (audioCacheBound || audioCacheBinding) {
            unbindService(cacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
        }

        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        if (audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if (ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if (playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        // Clearing these makes setTrackTitle look the title view up again and makes position
        // broadcasts skip the bar until it is reassigned.
        trackTitleView = null;
        progressBar = null;

        // Hides the spinner and drops any pending request; if expansion is still running when a
        // new instance is created, onCreate shows it again.
        hideRefreshProgress();

        ActivityHooks.stopSession();
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService currentService = audioService;
    }
}
