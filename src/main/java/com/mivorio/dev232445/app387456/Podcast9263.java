/*
 * Shows a podcast playlist as a list and drives three services: playback through a bound
 * AudioService, downloads through a bound AudioCacheService, and playlist loading and expansion
 * through Podcast9263_PlaylistManager. onStart binds both services and registers four broadcast
 * receivers; onStop unbinds and unregisters them. Because of that, every service-dependent path
 * checks audioService or audioCache for null. Results come back asynchronously: the receivers
 * replace the playlist, refresh the adapter, and update the title, seek bar and spinner. Row taps
 * open the episode screen, and context-menu actions start services. The info dialog's metadata is
 * fetched by a background task chosen in onPrepareDialog and is saved across recreation in
 * onSaveInstanceState.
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

public class Podcast9263 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Static, so it is shared by every instance of the screen. It gates the download entries in
     * the context menu.
     */
    private static boolean cacheActionsEnabled = true;
    
    /**
     * Each flag gates one context-menu action in onContextItemSelected. shareMenuEnabled also
     * decides whether onCreateContextMenu adds the Share entry.
     */
    private boolean ringtoneMenuEnabled = false;
    private boolean notificationMenuEnabled = false;
    private boolean alarmMenuEnabled = false;
    private boolean shareMenuEnabled = true;    
    /**
     * When false, onCreateOptionsMenu removes the share action from the bar.
     */
    private boolean shareActionEnabled = false;
    
    /**
     * Decides whether the refresh item stays in the options menu. It is set for expandable
     * playlists and kept across recreation.
     */
    private boolean needRefreshAction;
    /**
     * Null until the options menu is built, and null when the refresh item was removed.
     * showRefreshProgress and hideRefreshProgress check it.
     */
    private MenuItem refreshMenuItem;
    /**
     * Records a spinner request made before refreshMenuItem existed. onCreateOptionsMenu replays
     * it, and it survives recreation through the saved state.
     */
    private boolean refreshInProgress;
    
    /**
     * True when the track resources describe a playlist the manager must expand. It enables saving
     * in onStop and refreshing in onRestart.
     */
    private boolean playlistExpandable;
    private final Handler handler = new Handler();
    Podcast9263CacheLoadTask cacheLoadTask;    
    /**
     * Added to each list position to get a playlist index. It starts at 0, so list position 3 maps
     * to track 3.
     */
    private int listOffset;
    /**
     * List scroll state taken in onRestoreInstanceState and applied once in onResume, then
     * cleared.
     */
    private Parcelable listState;
    private static ResourceLookup styles = new ResourceLookup();
    Playlist playlist;
    CacheStore playlistListener;
    /**
     * Default play mode, re-read from preferences on each onStart.
     */
    private PlayMode playbackSource = PlayMode.STREAM;
    
    /**
     * Last text passed to showTrackTitle. It is saved and restored so the title survives
     * recreation.
     */
    private String statusText;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    /**
     * -1 means not yet resolved. onCreate fills it from UiHelper, and it selects the action-bar
     * style and the fallback share title.
     */
    int themeId = -1;

    /**
     * Null while unbound and after onDestroy. Every caller checks it before use.
     */
    AudioService audioService;
    /**
     * serviceBinding marks a bind request in flight, so bindAudioService won't bind twice. onStop
     * unbinds when either flag is set.
     */
    boolean serviceBound = false;
    private boolean serviceBinding = false;
    
    /**
     * Bound cache service, tracked with audioCacheBound and audioCacheBinding the same way as the
     * audio service.
     */
    AudioCacheService audioCache;
    boolean audioCacheBound;
    private boolean audioCacheBinding;
    
    /**
     * Package-visible so the audio receiver can update them. seekBar is cleared in onStop.
     */
    SeekBar seekBar;    
    TextView timeCurrentView;
    
    /**
     * True only when onCreate had no saved state. bindListAdapter uses it once to decide on
     * autoplay.
     */
    boolean firstLoad;
    
    Runnable refreshRunnable = new ProgressUpdateRunnable2(this);
    private ProgressTicker changeNotifier = new ProgressTicker(new ControlBlinkRunnable2(this));

    private Podcast9263$AudioCacheServiceReceiver cacheReceiver;
    private Podcast9263$AudioServiceReceiver audioReceiver;
    private Podcast9263$SetRingtoneReceiver ringtoneReceiver;
    private Podcast9263$PlaylistManagerReceiver playlistReceiver;
    
    /**
     * Set in onRetainNonConfigurationInstance and cleared in onPause.
     */
    private boolean retainingConfig;
    
    /**
     * One Toast is reused, so quick repeat-mode changes replace its text instead of stacking
     * toasts.
     */
    private Toast toast = null;
    
    //   Track info dialog support
    AudioItem trackInfoItem;
    /**
     * The running metadata task, kept so onDestroy can cancel it.
     */
    TrackLoadTask currentTask;
    /**
     * Metadata strings shown by the track info dialog. They are written into and read from the
     * instance-state bundle.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    /**
     * True while the info dialog is shown. Together with trackInfoItem, it forces a zero max-age
     * playlist load on recreation.
     */
    boolean showingTrackInfo;
    boolean trackInfoShown = false;
    private View trackInfoView;
    /**
     * Info dialog scroll offset, saved in onSaveInstanceState; a Podcast9263ScrollRunnable posted
     * in onPrepareDialog receives this activity.
     */
    int trackInfoScrollY;

    /**
     * Builds the listening_to sentence for an item. With a title: the title, then an optional
     * parenthesised artist/album/date group, a space, and the URI. For title Ep1, artist Ann,
     * album Talks and a readable date, the argument becomes "Ep1 (Ann, Talks, <date>) <uri>".
     * Without a title it is the URI alone. A null item or empty URI still passes an empty argument
     * to listening_to.
     */
    private String describeTrack(AudioItem current) {
        String playing = "";
        if (current != null) {
            String title = current.getTitle();
            if (title != null && title.length() > 0) {
                String artist = current.getArtist();
                String album = current.getAlbum();
                String year = current.getDate();
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveAlbum = album != null && album.length() > 0;
                // A date counts only when DateParser can read it; unreadable text is left out
                // entirely.
                boolean haveYear = year != null && year.length() > 0 && DateParser.parse(year) != null;

                if (haveArtist || haveAlbum || haveYear) {
                    title += " (";

                    // Parts appear in the order artist, album, date, joined by ", ". Without an
                    // artist, the group starts at the album or the date.
                    if (haveArtist) {
                        title += artist;
                        if (haveAlbum) {
                            title += ", " + album;
                        }
                        if (haveYear) {
                            // haveYear holds only for a date DateParser can read; it is shown
                            // as a locale-formatted abbreviated date, not as the raw text.
                            title += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }

                    } else if (haveAlbum) {
                        title += album;
                        if (haveYear) {
                            title += ", " + DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                        }

                    } else if (haveYear) {
                        title += DateUtils.formatDateTime(this, DateParser.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                    }

                    title += ")";
                }
                // title is non-empty at this point, so a space always separates it from the URI.
                if (title.length() > 0) {
                    title += " ";
                }
                title += current.getUri();
                playing = title;
            } else {
                // No title: the URI alone is used, and an empty URI leaves playing empty.
                String name = current.getUri();
                if (name != null && name.length() > 0) {
                    playing = current.getUri();
                }
            }
        }

        playing = getString(R.string.listening_to, playing);
        return playing;
    }

    /**
     * Checks, in order, that external storage is mounted, a playlist exists, the index is valid
     * and the item is not a live stream. Each failed check shows its own toast. When all pass, it
     * asks SetRingtoneService to install the item, passing the item, the playlist folder and the
     * RingtoneManager type.
     */
    private void setAsRingtone(int index, int type) {
        
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (playlist != null) {
                AudioItem item = null;
                if (playlist.isValidIndex(index)) {
                    item = playlist.getItem(index);
                }
                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        // live streams can't be used as a ringtone
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
                    } else {
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // Without a TelephonyManager the device is treated as having a radio, so
                        // the ringtone request is not blocked.
                        boolean haveCellular = telephonyManager != null ? telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE : true;
                        // Only the ringtone type needs a phone radio; notification and alarm
                        // sounds go ahead on any device.
                        if (haveCellular || type != RingtoneManager.TYPE_RINGTONE) {
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_TYPE", type);
                            startService(intent);
                        } else {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                    
                } else {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }                
        } else {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeLabel(type)), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Hooks run before the default handling, which finishes the activity.
        ActivityHooks.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            if (id == R.id.play) {
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.syncPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                    intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // Prev and next go through the service only when it is playing this playlist.
                // Otherwise they just move the playlist's cursor and redraw, without starting
                // playback.
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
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
                if (isPlayingPlaylist()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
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
                PlayOrder currentOrder = currentPlayOrder();
                PlayOrder newOrder = currentOrder == PlayOrder.SEQUENTIAL ? PlayOrder.SHUFFLE : PlayOrder.SEQUENTIAL;
            } else if (id == R.id.indicator_repeat_box) {
                // The repeat button cycles OFF, ONE_TRACK, ALL_TRACKS, back to OFF. With no
                // playlist it starts from OFF, so the first press selects ONE_TRACK.
                RepeatMode repeatMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
                switch (repeatMode) {
                case OFF:
                    setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                    break;
                case ONE_TRACK:
                    setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                    break;
                case ALL_TRACKS:
                    setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                    break;
                }
            }
        }        
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean result = true;

        int itemId = item.getItemId();
        if (itemId != AdapterView.INVALID_POSITION) {
            int index = itemId + listOffset;
            
            Intent intent;
            switch (item.getGroupId()) {
                case RINGTONE_MENU_ID:
                    if (ringtoneMenuEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                case NOTIFICATION_MENU_ID:
                    if (notificationMenuEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case ALARM_MENU_ID:
                    if (alarmMenuEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                case SHARE_MENU_ID:
                    if (shareMenuEnabled) {
                        intent = null;
                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(index);
                            if (selectedItem != null) {
                                String playing = describeTrack(selectedItem);
                                // describeTrack's text is shared; the activity title is used when
                                // that text is empty.
                                if (playing.length() == 0) {
                                    playing = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeId));
                                }
                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, playing);
                            } else {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case TRACK_INFO_MENU_ID:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            selectedItem.getTrackType().isLiveStream();
                            trackInfoItem = selectedItem;
                            // onPrepareDialog reads trackInfoItem to choose the metadata loader,
                            // so the item must be set before showDialog.
                            this.showDialog(DIALOG_TRACK_INFO_PROGRESS);
                        }
                    }
                    break;
                case CACHE_DOWNLOAD_START_PLAY:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        // Only remote, non-live items can be downloaded.
                        if (selectedItem != null && selectedItem.isRemote() && !selectedItem.getTrackType().isLiveStream()) {
                            // A bound cache service downloads directly. Otherwise the request goes
                            // by intent, which also starts the service. The cache receiver then
                            // plays the track when a DOWNLOADED or ALREADY_IN_CACHE broadcast
                            // carries AUTOPLAY true.
                            if (audioCache != null) {
                                audioCache.download(selectedItem.getUri(), false, true);
                            } else {
                                intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", true);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case CACHE_DOWNLOAD:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null && selectedItem.isRemote() && !selectedItem.getTrackType().isLiveStream()) {
                            if (audioCache != null) {
                                audioCache.download(selectedItem.getUri(), false, false);
                            } else {
                                intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", selectedItem.getUri());
                                intent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
                                startService(intent);
                            }
                        }
                    }
                    break;
                case CACHE_CANCEL:
                    // Cancelling needs the bound cache service; there is no intent fallback.
                    if (playlist != null && audioCache != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            audioCache.cancelDownload(selectedItem.getUri());
                        }
                        
                    }
                    break;
                case CACHE_START_STREAM:
                    // Stream and play both go through playTrack, which uses the index for both the
                    // playlist and the adapter.
                    playTrack(index);
                    break;
                case PLAYLIST_PLAY:
                    playTrack(index);
                    break;
                case PAUSE_MENU_ID:
                    if (audioService != null && playlist != null) {
                        // Pause and stop act only on the row that is the service's current track
                        // in this same playlist. Other rows do nothing.
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.syncPlaylist();
                            audioService.setUserInitiated(true);
                            intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case STOP_MENU_ID:
                    if (audioService != null && playlist != null) {
                        if (playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index)) {
                            audioService.syncPlaylist();
                            audioService.setUserInitiated(true);
                            intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }
                    break;
                case REWIND_MENU_ID:
                    if (audioService != null && playlist != null) {
                        boolean changed;
                        // For the playing track, the player seeks to 0 and the stored bookmark
                        // resets. For any other row only the bookmark resets, which needs the
                        // cache service. The list redraws only if something changed.
                        boolean playing = playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                        if (playing) {
                            audioService.syncPlaylist();
                            audioService.setUserInitiated(true);
                            audioService.seekTo(0);
                            if (audioCache != null) {
                                audioCache.setPosition(playlist.getUri(index), 0);
                            }
                            changed = true;
                        } else if (audioCache != null) {
                            audioCache.setPosition(playlist.getUri(index), 0);
                            changed = true;
                        } else {
                            changed = false;
                        }
                        if (changed) {
                            BaseAdapter adapter = (BaseAdapter) getListAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case CACHE_DELETE:
                    if (playlist != null) {
                        AudioItem selectedItem = playlist.getItem(index);
                        if (selectedItem != null) {
                            // Deletion falls back to a DELETE intent when the cache service is not
                            // bound.
                            if (audioCache != null) {
                                audioCache.delete(selectedItem.getUri());
                            } else {
                                intent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", selectedItem.getUri());
                                startService(intent);
                            }
                        }
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
            }
        } else {
            result = super.onContextItemSelected(item);
        }
                
        return result;
    }                


    /**
     * Builds the text/plain share intent. While the service is active, the text is listening_to
     * with its now-playing text, followed by the current item's URI; the now-playing part is
     * skipped if empty or equal to the no_track string. Otherwise the text is describeTrack of the
     * playlist's current item. The activity title is the last resort when the text is still empty.
     */
    private Intent buildShareIntent() {
        String playing = "";
        if (audioService != null && audioService.isActive()) {
            String currentTrack = audioService.getNowPlayingText();
            if (currentTrack != null && currentTrack.length() > 0 && !currentTrack.equals(getString(R.string.no_track))) {
                playing = getString(R.string.listening_to, currentTrack);
            }
            AudioItem current = audioService.getCurrentItem();
            if (current != null) {
                if (playing.length() > 0) {
                    playing += " ";
                }
                playing += current.getUri();
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            AudioItem current = playlist.getCurrentItem();
            playing = describeTrack(current);
        }
        if (playing.length() == 0) {
            playing = getString(R.string.listening_to, UiHelper.getActivityTitle(this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, playing);
        return intent;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);

        // themeId is -1 only on the first creation of this instance.
        if (themeId == -1) {
            themeId = UiHelper.getActivityIndex(this);
        }
        
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
           UiHelper.setupActionBar(actionBar, false, styles.getResourceId(this, "button_grid"));
           UiHelper.applyActionBarStyle(actionBar, themeId);
        }
        
        ListView listView = getListView();
        registerForContextMenu(listView);
        
        View frostingView = findViewById(R.id.background_frosting);
        if (frostingView != null) {
            frostingView.setBackgroundColor(0x7f333333);
        }

        boolean forceRefreshPlaylist;
        // Restores the info dialog state and refresh flags written by onSaveInstanceState; the
        // keys must match that method.
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
            // A pending or visible track info request forces a zero max age on the playlist load
            // below.
            forceRefreshPlaylist = trackInfoItem != null ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if (statusText != null) {
                this.showTrackTitle(statusText);
            }
            refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
            
        } else {
            forceRefreshPlaylist = false;
        }
        
        firstLoad = savedInstanceState == null;   //  If app really starting, may autoplay selected, otherwise not.
        if (!Podcast9263_PlaylistManager.isLoading(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast9263_track_types, R.array.Podcast9263_track_files);
            if (playlistExpandable) {
                needRefreshAction = true;
                loadPlaylist(!showingTrackInfo && !forceRefreshPlaylist ? 86400000L : 0L);
            } else {
                //  Not expandable: build the playlist directly from the track resources
                playlist = new PlaylistExpander(this).setFolder("Podcast9263/podcast_playlist_387456_232445_9263").setTrackResources(this, 
                        R.array.Podcast9263_track_files, 
                        R.array.Podcast9263_track_titles, 
                        R.array.Podcast9263_track_descriptions, 
                        R.array.Podcast9263_track_types).
                        setMode(PlaylistMode.MANUAL).
                        setPlayOrder(currentPlayOrder()).
                        setRepeatMode(RepeatMode.OFF).
                        setDetailActivity("com.mivorio.dev232445.app387456.Podcast9263_Episode").
                        build();

                // The list is bound right away here, since no manager broadcast will deliver this
                // playlist.
                bindListAdapter(listView);
            }
        } else {
            // A fresh start during a load still needs the refresh action. After recreation, the
            // saved flags are kept.
            if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast9263_track_types, R.array.Podcast9263_track_files);
                needRefreshAction = playlistExpandable;
            }
            if (Podcast9263_PlaylistManager.isExpanding(this)) {
                showRefreshProgress();
            }
        }

        // Volume controls should control media, not ringer
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.contentLayout);
        ActivityHooks.onCreate(this, mainLayout);
        
        StartupHelper.init(this);        
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        
        AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // Lookups use position plus listOffset, while entries keep the raw position as their item
        // id.
        int index = acmi.position + listOffset;
        
        if (playlist != null && playlist.isValidIndex(index)) {
            AudioItem item = playlist.getItem(index);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            
            if (audioCache != null) {
                // The download branch covers remote, non-live items not yet cached. Cached, local
                // or live items take the playback branch below.
                if (item != null && item.isRemote() && !item.isLiveStream() && !audioCache.isCached(item.getUri())) {
                    if (cacheActionsEnabled) {
                        boolean enableDownload = false;
                        if (audioCache != null) {
                            CacheStatus cacheState = audioCache.getStatus(item.getUri());
                            enableDownload = cacheState != CacheStatus.QUEUED &&             //If the file is queued for download, disable
                                    cacheState != CacheStatus.DOWNLOADING &&     //     or if the file is downloading, disable
                                    cacheState != CacheStatus.DOWNLOADED &&      //     or the file is already downloaded, disable
                                    cacheState != CacheStatus.PLAYING;           //     or the file is playing, disable
                        }
                        if (enableDownload) {
                            // Download-and-play is withheld while the item is streaming, but a
                            // plain download is still offered.
                            if (audioCache.getStatus(item.getUri()) != CacheStatus.STREAMING) {
                                menu.add(CACHE_DOWNLOAD_START_PLAY, acmi.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(CACHE_DOWNLOAD, acmi.position, 0, R.string.audio_context_menu_download);
                        }
                    }
                    
                    // Cancel appears only while a download is running.
                    if (audioCache != null && audioCache.getStatus(item.getUri()) == CacheStatus.DOWNLOADING) {
                        menu.add(CACHE_CANCEL, acmi.position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    boolean enableStream = false;
                    if (audioCache != null) {
                        CacheStatus cacheState = audioCache.getStatus(item.getUri());
                        enableStream = cacheState != CacheStatus.STREAMING &&            //If the file is currently streaming, disable
                                cacheState != CacheStatus.DOWNLOADING &&     //     or the file is downloading, disable
                                cacheState != CacheStatus.DOWNLOADED &&      //     or the file is already downloaded, disable
                                cacheState != CacheStatus.PLAYING;           //     or the file is playing, disable
                    }
                    if (enableStream) {
                        menu.add(CACHE_START_STREAM, acmi.position, 0, R.string.audio_context_menu_stream);
                    }

                    //   See if this is the current track
                    boolean currentTrack = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    if (currentTrack && audioService.isPlaying()) {
                        menu.add(PAUSE_MENU_ID, acmi.position, 0, R.string.audio_context_menu_pause);
                    }
                    if (currentTrack && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(STOP_MENU_ID, acmi.position, 0, R.string.audio_context_menu_stop);
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(REWIND_MENU_ID, acmi.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        // For a non-current track, rewind appears only when the cache holds a
                        // bookmark past 0.
                        int bookmarkPosition = audioCache.getPosition(item.getUri());
                        if (bookmarkPosition > 0) {
                            menu.add(REWIND_MENU_ID, acmi.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                } else {
                    boolean currentPlaylist = audioService != null && playlist.isSamePlaylist(audioService.getPlaylist()) && playlist.isCurrentIndex(index);
                    PlayerState playbackState = playlist.getPlayerState();
                    
                    // Play is offered unless this row is the service's current track and the
                    // playlist reports Playing.
                    if (!currentPlaylist || playbackState != PlayerState.Playing) {
                        menu.add(PLAYLIST_PLAY, acmi.position, 0, R.string.audio_context_menu_play);
                    }
                    if (currentPlaylist) {
                        if (playbackState == PlayerState.Playing || playbackState == PlayerState.Preparing) {
                            menu.add(PAUSE_MENU_ID, acmi.position, 0, R.string.audio_context_menu_pause);
                        }
                        if (playbackState != PlayerState.Stopped) {
                            menu.add(STOP_MENU_ID, acmi.position, 0, R.string.audio_context_menu_stop);
                        }
                        if (audioService != null && audioService.getPosition() > 0) {
                            menu.add(REWIND_MENU_ID, acmi.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        int bookmarkPosition = audioCache.getPosition(item.getUri());
                        if (bookmarkPosition > 0) {
                            menu.add(REWIND_MENU_ID, acmi.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }
                    
                    // Delete appears only for items the cache reports as cached.
                    if (item != null && audioCache.isCached(item.getUri())) {
                        menu.add(CACHE_DELETE, acmi.position, 0, R.string.audio_context_menu_delete);
                    }

                }
            }
            
            if (shareMenuEnabled) {
                menu.add(SHARE_MENU_ID, acmi.position, 0, R.string.audio_context_menu_share);
            }
        }
    }                 

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        AlertDialog.Builder builder;
        switch(id) {
        case PROGRESS_CHANGE_DIALOG:
            dialog = DialogFactory.create(this);
            break;

        case DIALOG_TRACK_INFO:
            LayoutInflater inflater = LayoutInflater.from(this);
            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
            builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.track_info_dialog_title).
                setView(trackInfoView).
                setPositiveButton(android.R.string.ok, new DialogClickListener2(this)).
                setOnCancelListener(new DialogCancelListener22(this));
            dialog = builder.create();            
            break;
            
        case DIALOG_TRACK_INFO_PROGRESS:
            ProgressDialog progress = new ProgressDialog(this);
            dialog = progress;
            progress.setMessage(getString(R.string.getting_track_info));
            progress.setIndeterminate(true);
            progress.setOnCancelListener(new Podcast9263CancelListener(this));
            break;
            
        default:
            dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.podcast_list_options_menu, menu);
        
        if (shareActionEnabled) {
            MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
                ShareActionProvider actionProvider = (ShareActionProvider)shareItem.getActionProvider();
                actionProvider.setShareHistoryFileName("share_history.xml");
                // The share provider gets buildShareIntent's text as it stands when the menu is
                // built.
                Intent intent = buildShareIntent();
                actionProvider.setShareIntent(intent);
            }
        } else {
            menu.removeItem(R.id.share);
        }
        
        UiHelper.addCommonMenuItems(inflater, menu, true);
        
        if (needRefreshAction) {
            refreshMenuItem = menu.findItem(R.id.refresh);
            if (refreshInProgress) {
                showRefreshProgress();
            }
        } else {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        
        return super.onCreateOptionsMenu(menu);
    }        

    @Override
    protected void onDestroy() {
        ActivityHooks.onDestroy(this);
        super.onDestroy();
        
        AudioService currentService = audioService;
        
        if (currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }
        trackInfoItem = null;
        audioService = null;

        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int index = position + listOffset;
        if (index >= 0) {
            //   Open the episode screen for the clicked track
            Intent intent = new Intent(this, Podcast9263_Episode.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", index);
            Podcast9263_PlaylistManager.setCurrentPlaylist(playlist);
            startActivity(intent);
        }
        
        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;

        switch (item.getItemId()) {
        case R.id.stop:
            if (audioService != null) {
                startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
            }
            // Stop counts as handled even when no service is bound.
            result = true;
            break;
            
        case R.id.preferences:
            startActivity(new Intent(this, PodcastPreferences.class));
            result = true;
            break;

        case R.id.refresh:
            // Saves the scroll position first, so bindListAdapter can restore it when the
            // refreshed list arrives.
            saveListPosition();
            expandPlaylist();
            result = true;
            break;

        case R.id.share:
            Intent intent = buildShareIntent();
            startActivity(intent);
            result = true;
            break;
            
        case R.id.shuffle_mode_on:  
            break;
            
        case R.id.shuffle_mode_off:
            break;

        case R.id.repeat_mode_off:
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
            // Opens the current track only when the service is playing this playlist and the
            // playlist has a current index; this is the same test onPrepareOptionsMenu uses to
            // show the item.
            if (playlist != null && audioService != null) {
                boolean onTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                if (onTrack && currentTrack != -1) {
                    Intent gotoIntent = new Intent(this, Podcast9263_Episode.class);
                    gotoIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    gotoIntent.putExtra("TRACK_INDEX", currentTrack);
                    Podcast9263_PlaylistManager.setCurrentPlaylist(playlist);
                    startActivity(gotoIntent);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
            result = true;
            break;
        }
        
        if (!result) {
            if (UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item)) {
                result = true;
            }
        }
        return result;
    }
    
    @Override
    protected void onPause() {
        ActivityHooks.pauseSession();
        ActivityHooks.onPause(this);
        super.onPause();
        
        saveListPosition();
        retainingConfig = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        if (id == DIALOG_TRACK_INFO) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleView = (TextView)trackInfoView.findViewById(R.id.title_text);
                    if (titleView != null) {
                        String title;
                        // An empty title shows the track_has_no_title string instead of hiding the
                        // section.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            title = trackInfoTitle;
                        } else {
                            title = getString(R.string.track_has_no_title);
                        }
                        titleView.setText(title);
                    }
                    
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistView = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistView != null) {
                            artistView.setText(trackInfoArtist);
                            artistView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistView != null) {
                            artistView.setVisibility(View.GONE);
                        }
                    }
                    
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumView = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumView != null) {
                            albumView.setText(trackInfoAlbum);
                            albumView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumView != null) {
                            albumView.setVisibility(View.GONE);
                        }
                    }
                    
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearView = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearView != null) {
                            yearView.setText(trackInfoYear);
                            yearView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearView != null) {
                            yearView.setVisibility(View.GONE);
                        }
                    }
                    
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setText(trackInfoShoutcast);
                            shoutcastView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastView != null) {
                            shoutcastView.setVisibility(View.GONE);
                        }
                    }
                    
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionView = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionView != null) {
                            descriptionView.setText(trackInfoDescription);
                            descriptionView.setVisibility(View.VISIBLE);

                            ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null) {
                                // The scroll restore is posted, so it runs after the text has been
                                // set and the view has had a chance to lay out.
                                scrollView.post(new Podcast9263ScrollRunnable(this, scrollView));
                            }
                        }
                    } else {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionView != null) {
                            descriptionView.setVisibility(View.GONE);
                        }
                    }
                }
            }
        } else if (id == DIALOG_TRACK_INFO_PROGRESS) {
            AudioItem item = trackInfoItem;
            if (item != null) {
                // Live streams go to StreamLoadTask with the URI, assets are read through an
                // AssetFileDescriptor, and anything else goes to UrlLoadTask. Each task reports to
                // a callback holding this activity and the item, and is kept in currentTask so
                // onDestroy can cancel it.
                if (item.getTrackType().isLiveStream()) {
                    trackInfoItem = item;
                    MetadataCallback2 loadCallback = new MetadataCallback2(this, item);
                    StreamLoadTask streamTask = new StreamLoadTask(loadCallback);
                    currentTask = streamTask;
                    streamTask.execute(new String[]{item.getUri()});
                } else {
                    trackInfoItem = item;
                    MetadataLoadedCallback loadCallback = new MetadataLoadedCallback(this, item);
                    if (item.isAsset()) {
                        MetadataTask metadataTask = new MetadataTask(loadCallback);
                        currentTask = metadataTask;
                        try {
                            String fileName = item.getUri();
                            // Asset paths are prefixed with the playlist folder, or the default
                            // folder without a playlist. For example, ep1.mp3 opens
                            // Podcast9263/podcast_playlist_387456_232445_9263/ep1.mp3; an empty
                            // folder leaves the name bare.
                            String folder = playlist != null ? playlist.getFolder() : "Podcast9263/podcast_playlist_387456_232445_9263";
                            if (folder != null && !"".equals(folder)) {
                                fileName = folder + "/" + fileName;
                            }

                            AssetFileDescriptor afd = getAssets().openFd(fileName);
                            metadataTask.execute(new AssetFileDescriptor[]{afd});
                        } catch (IOException e) {
                            // If the asset cannot be opened, the request state is cleared and
                            // TrackInfoLoader2 is posted to the main thread.
                            e.printStackTrace();
                            currentTask = null;
                            trackInfoItem = null;
                            if (handler != null) {
                                handler.post(new TrackInfoLoader2(this, item));
                            }
                        }
                    } else {
                        UrlLoadTask urlTask = new UrlLoadTask(loadCallback);
                        currentTask = urlTask;
                        urlTask.execute(new String[]{item.getUri()});
                    }
                }                
            } else {
                // With no item to look up, an error toast is posted instead.
                if (handler != null) {
                    handler.post(new TrackInfoErrorToast2(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem currentTrackItem = menu.findItem(R.id.goto_current_track);
        if (currentTrackItem != null) {
            if (playlist != null && audioService != null) {
                boolean onTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                int currentTrack = playlist.getCurrentIndex();
                currentTrackItem.setVisible(onTrack && currentTrack != -1);
            } else {
                currentTrackItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (playlistExpandable) {
            ActivityHooks.restartSession();

            PlaylistStatus storedStatus = Podcast9263_PlaylistManager.getStoredStatus(this);
            if (storedStatus == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (storedStatus == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held until onResume rather than applied here.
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
        // Marks a configuration-change recreation; onPause resets the flag.
        retainingConfig = true;
        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //   Save list position
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null) {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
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
        
        outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);        
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
        
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        
        ActivityHooks.onStart(this);
        
        ActionBar actionBar = this.getSupportActionBar();
        UiHelper.applyActionBarStyle(actionBar, themeId);

        // Re-read on each start, so a preference change takes effect on return.
        playbackSource = PodcastPreferences.getDefaultPlayMode(this);
        
        // Skipped when a bind is already active or pending.
        bindAudioService();
        
        //      Connect to the AudioCacheService
        if (!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;
            bindService(new Intent("com.mivorio.dev232445.app387456.AudioCache.action.START", null, this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }
        //      Register broadcast receiver for AudioCacheService
        if (cacheReceiver == null) {
            IntentFilter cacheIntentFilter = new IntentFilter("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED");
            cacheIntentFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE");
            cacheIntentFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE");
            cacheIntentFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED");
            cacheIntentFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED");
            cacheIntentFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED");
            cacheIntentFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR");
            cacheIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            cacheReceiver = new Podcast9263$AudioCacheServiceReceiver(this);
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, cacheIntentFilter);
            }
        }

        //      Register broadcast receiver for AudioService
        if (audioReceiver == null) {
            IntentFilter audioIntentFilter = new IntentFilter("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED");
            audioIntentFilter.addAction("com.mivorio.dev232445.app387456.broadcast.ERROR");
            audioIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            audioReceiver = new Podcast9263$AudioServiceReceiver(this);
            if (audioReceiver != null) {
                registerReceiver(audioReceiver, audioIntentFilter);
            }
        }
        
        //      Register broadcast receiver for SetRingtoneService
        if (ringtoneReceiver == null) {
            IntentFilter ringtoneIntentFilter = new IntentFilter("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_SET");
            ringtoneIntentFilter.addAction("com.mivorio.dev232445.app387456.SetRingtoneService.ERROR");
            ringtoneIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            ringtoneReceiver = new Podcast9263$SetRingtoneReceiver(this);
            if (ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, ringtoneIntentFilter);
            }
        }
        
        //      Register broadcast receiver for the playlist manager
        if (playlistReceiver == null) {
            IntentFilter playlistIntentFilter = new IntentFilter("com.mivorio.dev232445.app387456.Podcast9263.PlaylistManager.broadcast.PLAYLIST_LOADED");
            playlistIntentFilter.addAction("com.mivorio.dev232445.app387456.Podcast9263.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            playlistIntentFilter.addAction("com.mivorio.dev232445.app387456.Podcast9263.PlaylistManager.broadcast.PLAYLIST_SAVED");
            playlistIntentFilter.addAction("com.mivorio.dev232445.app387456.Podcast9263.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            playlistIntentFilter.addAction("com.mivorio.dev232445.app387456.Podcast9263.PlaylistManager.broadcast.ERROR");
            playlistIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistReceiver = new Podcast9263$PlaylistManagerReceiver(this);
            if (playlistReceiver != null) {
                registerReceiver(playlistReceiver, playlistIntentFilter);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        
        if (playlistExpandable && !Podcast9263_PlaylistManager.isSaving(this)) {
            savePlaylist();
        }
        
        if (cacheLoadTask != null) {
            cacheLoadTask.cancel(true);
            cacheLoadTask = null;
        }

        if (serviceBound || serviceBinding) {
            unbindService(audioConnection);
            serviceBound = false;
            serviceBinding = false;
        }
        
        PlaylistAdapter adapter = (PlaylistAdapter)this.getListAdapter();
        if (adapter != null) {
            // Detached before unbindService, so the adapter holds no cache store once the cache
            // service is released.
            adapter.setCacheStore((CacheStore)null);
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
        
        // Dropped views are looked up again on demand by showTrackTitle and the audio receiver.
        trackTitleView = null;
        seekBar = null;
        
        hideRefreshProgress();

        ActivityHooks.stopSession();
    }

    @Override
    protected void onUserLeaveHint() {
        AudioService currentService = audioService;
    }

    /**
     * True when a bound service reports the same playlist as this screen. It gates the audio
     * receiver and the routing of prev and next.
     */
    final boolean isPlayingPlaylist() {
        return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist());
    }
    
    /**
     * Applies the mode to both the service and the playlist, and persists its enum name under
     * REPEAT_MODE in the SOUNDBOARD_ACTIVITY preferences. When description is non-empty it shows
     * it in the shared toast; menu callers pass null to stay silent.
     */
    private void setRepeatMode(RepeatMode repeatMode, String description) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
        
        SharedPreferences prefs = this.getSharedPreferences(SOUNDBOARD_ACTIVITY, MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(REPEAT_MODE, repeatMode.name());
                editor.commit();
            }
        }
        
        if (description != null && description.length() > 0) {
            if (description != null && description.length() > 0) {
                if (toast == null) {
                    toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
                }                    
                if (toast != null) {
                    toast.setText(description);
                    toast.show();
                }
            }
        }
    }
    
    /**
     * statusText is recorded even when the view is missing, so the text is saved and shown again
     * after recreation. The view is looked up lazily because onStop and playTrack clear it.
     */
    void showTrackTitle(String title) {
        statusText = title;
        if (trackTitleView == null) {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if (trackTitleView != null) {
            trackTitleView.setText(title);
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
     * Maps a RingtoneManager type to its label string. Any other value throws
     * IllegalArgumentException, so callers pass only the alarm, notification or ringtone type.
     */
    private String ringtoneTypeLabel(int type) {
        String result;
        switch (type) {
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }
        return result;
    }
   
    //   Connect to the AudioCacheService
    private ServiceConnection cacheConnection = new CacheServiceConnection2(this);
    
    //  Load the playlist into the ListView
    void bindListAdapter(ListView list) {
        if (list != null) {

            if (getListAdapter() == null) {
                setListAdapter(new PlaylistAdapter(this, playlist, audioCache, R.layout.podcast_list_row_podcast9263));
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                    if (audioCache != null) {
                        adapter.setCacheStore(audioCache);
                    }
                }
            }
            
            //   Restore view scroll position
            SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
            if (prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(index, top);               
            }
            
            // firstLoad stays set until a call finds both the playlist and the service, so a later
            // call can still autoplay.
            if (firstLoad && playlist != null && audioService != null) {
                boolean onTrack = playlist.isSamePlaylist(audioService.getPlaylist());
                if (audioService.isStopped() || audioService.isPaused() && !onTrack) {
                    playTrack(0);
                }
                firstLoad = false;
            }
        }
    }
    
    /**
     * Selects index in the playlist, hands the playlist to the service, and starts PLAY with
     * TRACK_INDEX. SEEK_TO is added when the cache reports a bookmark of 0 or more. The index is
     * also used as an adapter position, so the list adapter must already be set. Without a bound
     * service nothing plays, though the playlist's current index has already moved.
     */
    final void playTrack(int index) {        
        if (playlist != null) {
            playlist.setCurrentIndex(index);
        }
        AudioItem item = (AudioItem)getListAdapter().getItem(index);
        if (item != null && audioService != null) {
            //   Bind the playlist for the selected track to the audio service
            audioService.setPlaylist(playlist);
            audioService.syncPlaylist();
            audioService.setUserInitiated(true);

            //Launch the audio 
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", index);
            if (audioCache != null) {
                int lastPosition = audioCache.getPosition(item.getUri());
                if (lastPosition >= 0) {
                    intent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", lastPosition);
                }
            }
            startService(intent);
            // Cleared, so the next showTrackTitle looks the view up again.
            trackTitleView = null;
            // Binds with the play intent when not yet bound, and marks the bind pending for onStop
            // and bindAudioService.
            if (!serviceBound) {
                serviceBinding = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }
    
    /**
     * The one ServiceConnection used by bindAudioService, playTrack and onStop's unbindService.
     */
    private ServiceConnection audioConnection = new PlaylistServiceConnection(this);
    
    /**
     * Binds with the START action unless a bind is active or pending; BIND_AUTO_CREATE creates the
     * service if needed.
     */
    final void bindAudioService() {        
        if (!serviceBound && !serviceBinding) {
            serviceBinding = true;
            Intent intent = new Intent("com.mivorio.dev232445.app387456.audio.action.START", null, this, AudioService.class);
            intent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
            bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }
         
    /**
     * Asks the manager to load Podcast9263_playlist.json, passing maxAge in milliseconds under
     * MAX_AGE_MILLISECS. The playlist receiver handles the PLAYLIST_LOADED and PLAYLIST_NOT_LOADED
     * answers.
     */
    private void loadPlaylist(long maxAge) {
        Intent intent = new Intent("com.mivorio.dev232445.app387456.Podcast9263.PlaylistManager.action.LOAD", null, this, Podcast9263_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", "Podcast9263_playlist.json");
        intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(intent);
    }    

    /**
     * Swaps the refresh item for an indeterminate spinner. If the menu is not built yet, it sets
     * refreshInProgress instead, so onCreateOptionsMenu does the swap later.
     */
    private void showRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        } else {
            refreshInProgress = true;
        }
    }
    
    /**
     * Restores the refresh icon and clears any pending request, so a spinner asked for before the
     * menu existed is not shown later.
     */
    final void hideRefreshProgress() {
        if (refreshMenuItem != null) {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }
    
    /**
     * Publishes the current playlist through the manager's static before starting SAVE, because
     * the intent carries only the file name.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev232445.app387456.Podcast9263.PlaylistManager.action.SAVE", null, this, Podcast9263_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", "Podcast9263_playlist.json");
        Podcast9263_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }

    /**
     * Builds a playlist with this screen's folder, mode, order and repeat setting and publishes it
     * through the manager. It then asks the manager to expand it from the four resource arrays and
     * to save it afterwards. The spinner stays until the receiver sees PLAYLIST_EXPANDED or
     * ERROR_EXPANDING. If build returns null, a toast shows and the current list is rebound.
     */
    final void expandPlaylist() {
        Intent intent = new Intent("com.mivorio.dev232445.app387456.Podcast9263.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Podcast9263_PlaylistManager.class);

        final Playlist newPlaylist = new PlaylistExpander(this).
            setFolder("Podcast9263/podcast_playlist_387456_232445_9263").
            setMode(PlaylistMode.MANUAL).
            setPlayOrder(currentPlayOrder()).
            setRepeatMode(RepeatMode.OFF).
            setDetailActivity("com.mivorio.dev232445.app387456.Podcast9263_Episode").build();
        
        if (newPlaylist != null) {
            Podcast9263_PlaylistManager.setCurrentPlaylist(newPlaylist);
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast9263_track_files);
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast9263_track_titles);
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast9263_track_descriptions);
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast9263_track_types);
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", "Podcast9263_playlist.json");
            intent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            bindListAdapter(getListView());
        }
    }

    /**
     * Returns SEQUENTIAL. The playlist's and the service's orders are consulted only when
     * playOrder is null.
     */
    final PlayOrder currentPlayOrder() {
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
     * Stores the first visible row and its pixel offset, which setSelectionFromTop restores: row 7
     * scrolled 12 px up gives listIndex 7 and listTop -12. It also records the player state and
     * the current index, and commit writes them synchronously.
     */
    private void saveListPosition() {
        int listIndex = getListView().getFirstVisiblePosition();
        View listFirstItem = getListView().getChildAt(0);
        int top = (listFirstItem == null ? 0 : listFirstItem.getTop());

        SharedPreferences prefs = this.getPreferences(Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", top);
                if (playlist != null) {
                    editor.putString("playerState", playlist.getPlayerState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    //  True if the given uri has a cached file on disk
    boolean isCachedFileAvailable(String uri) {
        // Needs the bound cache service and a non-empty URI. It checks for the file at the cache's
        // path on disk, not the cache's status.
        return audioCache != null && uri != null && uri.length() > 0 && new File(audioCache.getFilePath(uri)).exists();
    }

    //  Starts loading the cache state for the playlist in the background
    void startCacheLoad() {
        cacheLoadTask = new Podcast9263CacheLoadTask(this);
        if (cacheLoadTask != null) {
            cacheLoadTask.execute(new Void[0]);
        }
    }

    //  Hands a new playlist to the audio service, keeping its current track selected
    void syncServicePlaylist(Playlist newPlaylist) {
        if (audioService != null && newPlaylist != null) {
            Playlist lastPlaylist = audioService.getPlaylist();
            if (lastPlaylist != null) {
                if (!lastPlaylist.equals(playlist)) {
                    if (!lastPlaylist.isSamePlaylist(newPlaylist)) {
                        return;
                    }
                    int currentTrack = lastPlaylist.getCurrentIndex();
                    if (currentTrack == -1 || !AudioItem.isSameItem(lastPlaylist.getItem(currentTrack), audioService.getCurrentItem())) {
                        //  The saved track doesn't match; look the current item up by item, then by uri
                        AudioItem currentItem = audioService.getCurrentItem();
                        if (currentItem != null) {
                            currentTrack = newPlaylist.indexOfItem(currentItem);
                            if (currentTrack == -1) {
                                currentTrack = newPlaylist.indexOfUri(currentItem.getUri());
                            }
                        } else {
                            currentTrack = -1;
                        }
                    }
                    if (newPlaylist.isValidIndex(currentTrack)) {
                        newPlaylist.setCurrentIndex(currentTrack);
                    }
                }
                // Copied, so the new list reports the same player state as the service. With no
                // service playlist, the new list is set as is.
                newPlaylist.setPlayerState(audioService.getPlayerState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.syncPlaylist();
        }
    }
    
    /**
     * Preferences file that holds the repeat mode.
     */
    private static final String SOUNDBOARD_ACTIVITY = "com.mivorio.dev232445.app387456.SoundBoardActivity";
    
    private static final String REPEAT_MODE = "REPEAT_MODE";
    /**
     * Dialog ids shared by showDialog, onCreateDialog and onPrepareDialog; each must be distinct.
     */
    private static final int PROGRESS_CHANGE_DIALOG = 0;
    private static final int DIALOG_TRACK_INFO_PROGRESS = 3;
    private static final int DIALOG_TRACK_INFO = 2;

    /**
     * Context-menu group ids. onCreateContextMenu adds entries under them and
     * onContextItemSelected switches on them, so each must be unique.
     */
    private static final int RINGTONE_MENU_ID = 1;
    private static final int NOTIFICATION_MENU_ID = 2;
    private static final int ALARM_MENU_ID = 3;
    private static final int SHARE_MENU_ID = 4;
    private static final int TRACK_INFO_MENU_ID = 6;
    private static final int CACHE_DOWNLOAD_START_PLAY = 11;
    private static final int CACHE_DOWNLOAD = 12;
    private static final int CACHE_CANCEL = 13;
    private static final int CACHE_START_STREAM = 14;
    private static final int PLAYLIST_PLAY = 15;
    private static final int PAUSE_MENU_ID = 16;
    private static final int STOP_MENU_ID = 17;
    private static final int REWIND_MENU_ID = 18;
    private static final int CACHE_DELETE = 19;
}
