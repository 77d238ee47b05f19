/*
 * Runs the podcast episode list: it builds or loads a Playlist, shows it through a
 * PlaylistAdapter, and lets the user play, download, share or set tracks as sounds. Playback and
 * downloads run in AudioService and AudioCacheService, which are bound in onStart and unbound in
 * onStop. Commands reach them through direct calls on the bound instances and through startService
 * intents. Podcast9265_PlaylistManager loads, expands and saves playlists, hands them over through
 * its static current playlist, and reports back through broadcast receivers that onStart
 * registers.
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

public class Podcast9265 extends SherlockListActivity implements View.OnClickListener
{
	// Audio controls
	private PlayMode playbackMode = PlayMode.STREAM;
	/**
	 * The bound player service, or null while none is bound. Callers check it before use.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	/**
	 * The list shown on screen. Playlist-manager broadcasts replace it whole, and it can be null
	 * until a load or expansion finishes.
	 */
	Playlist playlist;
	private Toast toast = null;
	/**
	 * serviceBound and bindPending together stop a second bindService call while one is in flight.
	 * onStop unbinds if either flag is set.
	 */
	boolean serviceBound = false;
	boolean audioCacheBound;
	private boolean bindPending = false;
	private boolean audioCacheBindPending;
	/**
	 * True only on a fresh creation. refreshList clears it after its single auto-play check.
	 */
	boolean firstLaunch;
	boolean showingTrackInfo;
	private ProgressTicker playbackListener = new ProgressTicker(new BlinkRunnable22(this));
	CacheStore adapterListener;
	
	// Resources
	private boolean canSetRingtone = false;
	private boolean canSetNotification = false;
	private boolean canSetAlarm = false;
	private boolean canShare = true;
	/**
	 * Chooses between a share action provider and a plain share item in the options menu.
	 */
	private boolean hasShareAction = false;
	SeekBar seekBar;
	
	
	// Playlist loading and saving
	Podcast9265CacheLoadTask loadTask;
	/**
	 * Remembers a spinner request made before the refresh menu item existed. onCreateOptionsMenu
	 * applies it, and it survives recreation through saved state.
	 */
	private boolean progressRequested;
	private boolean retainingConfig;
	/**
	 * Text for the track-info dialog. It is saved and restored with instance state so the dialog
	 * can be filled again after recreation.
	 */
	String trackInfoTitle, trackInfoAlbum, trackInfoArtist, trackInfoYear, trackInfoShoutcast, trackInfoDescription;
	int trackInfoScrollY;
	AudioItem trackInfoItem; // Only used during showing track info; will be null otherwise 
	TrackLoadTask trackInfoTask; // Only used during showing track info; will be null otherwise
	/**
	 * Whether the options menu keeps its refresh item. onCreate sets it from whether the playlist
	 * is expandable.
	 */
	private boolean needRefreshAction;
	private boolean playlistExpandable;
	/**
	 * List scroll state from onRestoreInstanceState. onResume applies it once and then clears it.
	 */
	private Parcelable listState;
	private MenuItem refreshItem;
	/**
	 * Added to list row positions to get playlist indexes in the click and context-menu handlers.
	 */
	private int playlistOffset;
	/**
	 * Last status line text, kept so onSaveInstanceState can store it.
	 */
	private String statusText;
	private TextView titleView;
	private ImageView albumArtView;
	TextView timeCurrentView;

	/**
	 * Builds share text in the form "title (artist, album, date) uri", dropping any missing part,
	 * and wraps it in the listening_to string. For example, title "Ep 1", artist "Host", no album
	 * and a parseable date give "Ep 1 (Host, <formatted date>) <uri>". A track without a title
	 * falls back to its URI alone. A null item yields the wrapper around an empty string, so the
	 * result is never empty.
	 */
	private String buildTrackTitle(AudioItem item)
	{
		String trackTitle = "";
		if (item != null)
		{
			String title = item.getTitle();
			if ((title != null) && (title.length() > 0))
			{
				String artist = item.getArtist();
				String album = item.getAlbum();
				String year = item.getDate();
		        
				boolean haveArtist = (artist != null) && (artist.length() > 0);
				boolean haveAlbum = (album != null) && (album.length() > 0);
				// A date counts only when DateParser can parse it; the later parse calls rely on
				// this check.
				boolean haveYear = (year != null) && (year.length() > 0) && (DateParser.parse(year) != null);
					
				// Parentheses are added only when at least one of artist, album or date is
				// present, so a bare title stays as it is.
				if (haveArtist || haveAlbum || haveYear)
				{
					title += " (";
					if (haveArtist)
					{
						title += artist;
						if (haveAlbum)
						{
							title += ", " + album;
						}
						if (haveYear)
						{
							Date d = DateParser.parse(year);
							String dateString = DateUtils.formatDateTime(this, d.getTime(), 
									DateUtils.FORMAT_ABBREV_MONTH | 
									DateUtils.FORMAT_SHOW_DATE);
							title += ", " + dateString;
						}
					}
					else if (haveAlbum)
					{
						title += album;
						if (haveYear)
						{
							Date d = DateParser.parse(year);
							String dateString = DateUtils.formatDateTime(this, d.getTime(), 
									DateUtils.FORMAT_ABBREV_MONTH | 
									DateUtils.FORMAT_SHOW_DATE);
							title += ", " + dateString;
						}
					}
					else if (haveYear)
					{
						Date d = DateParser.parse(year);
						String dateString = DateUtils.formatDateTime(this, d.getTime(), 
								DateUtils.FORMAT_ABBREV_MONTH | 
								DateUtils.FORMAT_SHOW_DATE);						
						title += dateString;
					}
					title += ")";
				}
				trackTitle = title;
				if (trackTitle.length() > 0)
				{
					trackTitle += " ";
				}
				
				// Append the track's URI
				trackTitle += item.getUri();
			}
			else
			{
				// Without a title only the URI is used. A null or empty URI leaves the text empty.
				title = item.getUri();
				if ((title != null) && (title.length() > 0))
				{
					trackTitle = item.getUri();
				}
			}
		}
		trackTitle = getString(R.string.listening_to, trackTitle);
		return(trackTitle);
	}

	/**
	 * Asks SetRingtoneService to install the track at position as a ringtone, notification or
	 * alarm sound, or shows a toast saying why it cannot. This needs mounted external storage, a
	 * playlist, a valid index and a track that is not a live stream; the ringtone type also needs
	 * a phone. The outcome arrives later through SetRingtoneReceiver.
	 */
	private void setRingtone(int position, int ringtoneType)
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			if (playlist != null)
			{
				AudioItem item = null;
				if (playlist.isValidIndex(position))
				{
					item = playlist.getItem(position);
				}
				if (item != null)
				{
					// Live-stream tracks are refused with a toast that names the requested sound
					// type.
					if (item.getTrackType().isLiveStream())
					{
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
					else
					{
						TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						// A missing TelephonyManager counts as a phone. Only a device that reports
						// PHONE_TYPE_NONE is treated as having no phone.
						boolean isPhone = (tm == null) || (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE);
						
						// Devices without a phone can still set notification and alarm sounds;
						// only the ringtone type is refused.
						if (isPhone || (ringtoneType != RingtoneManager.TYPE_RINGTONE))
						{
							Intent serviceIntent = new Intent(this, SetRingtoneService.class);
							serviceIntent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.AUDIO_ITEM", item);
							serviceIntent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							serviceIntent.putExtra("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
							startService(serviceIntent);
						}
						else
						{
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						}
					}					
				}
				else
				{
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();					
				}
			}
			else
			{
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, ringtoneTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}

	}
	
	/**
	 * Created in an instance initializer, so it uses the looper of the thread that constructs the
	 * activity. onPrepareDialog posts its follow-up runnables through it.
	 */
	private final Handler handler;
	
	{
		handler = new Handler();		
	}
	
    private ServiceConnection audioServiceConnection = new PlaylistServiceConnection2(this);

    boolean playingPlaylist = false;
    private Podcast9265$AudioCacheServiceReceiver audioCacheServiceReceiver;
    private Podcast9265$AudioServiceReceiver audioServiceReceiver;
    private Podcast9265$SetRingtoneReceiver setRingtoneReceiver;
    private Podcast9265$PlaylistManagerReceiver playlistManagerReceiver;
	private ServiceConnection audioCacheConnection = new CacheServiceConnection4(this);
	Runnable refreshRunnable = new PlaylistProgressRunnable(this);
	
	/**
	 * Asks the playlist manager service to load the saved playlist file, accepting it only if it
	 * is no older than maxAgeMillis. PlaylistManagerReceiver handles the LOADED or NOT_LOADED
	 * broadcast that follows.
	 */
	private void loadPlaylist(long maxAgeMillis)
	{
		Intent loadIntent = new Intent("com.mivorio.dev232445.app387456.Podcast9265.PlaylistManager.action.LOAD", null, this, Podcast9265_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", "Podcast9265_playlist.json");
		loadIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
		startService(loadIntent);		

	}
	
	/**
	 * Shows the current playlist, creating the PlaylistAdapter on the first call and otherwise
	 * swapping in the playlist and cache service. It then restores the scroll position that
	 * savePosition stored. A null list view makes it do nothing.
	 */
	void refreshList(ListView listView)
	{
		if (listView != null)
		{
			if (getListAdapter() == null)
			{
				PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast9265);
				setListAdapter(adapter);
			}
			else
			{
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
				if (playlistAdapter != null)
				{
					playlistAdapter.setPlaylist(playlist);
					// A null cache service is not passed on, so the adapter keeps its previous
					// store until onStop clears it.
					if (audioCacheService != null)
					{
						playlistAdapter.setCacheStore(audioCacheService);
					}
				}
			}
			
			SharedPreferences sp = getPreferences(MODE_PRIVATE);
			if (sp != null)
			{
				// Both values default to 0, so an unsaved position scrolls to the top of the list.
				final int listIndex = sp.getInt("listIndex", 0);
				final int listTop = sp.getInt("listTop", 0);
				getListView().setSelectionFromTop(listIndex, listTop);
			}
			
			// Runs once per fresh creation, because firstLaunch is cleared here. Track 0
			// auto-plays when the service is stopped, or when it is paused on a different
			// playlist.
			if (firstLaunch && (playlist != null) && (audioService != null))
			{
				boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				boolean continuePlaying = audioService.isStopped();
				if (continuePlaying || (audioService.isPaused() && !playingPlaylist))
				{
					playTrack(0);
				}
				firstLaunch = false;
			}			
		}			
	}
		
	/**
	 * Applies a repeat mode to the service and the playlist and stores its name under REPEAT_MODE
	 * in shared preferences. It then shows the message in a single reused toast, so quick repeated
	 * taps replace the text instead of stacking toasts. A null or empty message shows nothing.
	 */
	private void setRepeatMode(RepeatMode newMode, String message)
	{
		if (audioService != null)
		{
			audioService.setRepeatMode(newMode);
		}
		if (playlist != null)
		{
			playlist.setRepeatMode(newMode);
		}
		SharedPreferences sp = getSharedPreferences("com.mivorio.dev232445.app387456.SoundBoardActivity", Context.MODE_PRIVATE);
		if (sp != null)
		{
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null)
			{
				editor.putString("REPEAT_MODE", newMode.name());
				// commit writes synchronously on the calling thread and returns only when the
				// write is done.
				editor.commit();
			}
		}
		if ((message != null) && (message.length() > 0))
		{
			if ((message != null) && (message.length() > 0))
			{
				if (toast == null)
				{
					toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
				}
				if (toast != null)
				{
					toast.setText(message);
					toast.show();
				}
			}
		}
	}
	
	/**
	 * Stores the text for saved state and shows it in the track title view. The view is looked up
	 * lazily because playTrack and onStop clear the cached reference.
	 */
	void setStatusText(String status)
	{
		statusText = status;
		if (titleView == null)
		{
			titleView = (TextView)findViewById(R.id.track_title);
		}
		if (titleView != null)
		{
			titleView.setText(status);
		}
	}

	/**
	 * Shows the text in the current-time view, looked up on first use.
	 */
	void setTimeText(String text)
	{
		if (timeCurrentView == null)
		{
			timeCurrentView = (TextView)findViewById(R.id.time_current);
		}
		if (timeCurrentView != null)
		{
			timeCurrentView.setText(text);
		}
	}

	// True when the given URI has a downloaded file in the audio cache
	boolean cachedFileExists(String uri)
	{
		// Checks the file at the cache service's path for this URI. The result is false when no
		// cache service is bound or the URI is null or empty.
		return (audioCacheService != null) && (uri != null) && (uri.length() > 0) && new File(audioCacheService.getFilePath(uri)).exists();
	}

	// Hands a new playlist to the audio service, keeping the service's current track where possible
	void syncServicePlaylist(Playlist newPlaylist)
	{
		if ((audioService != null) && (newPlaylist != null))
		{
			// With no service playlist, the new one is simply handed over.
			Playlist servicePlaylist = audioService.getPlaylist();
			if (servicePlaylist != null)
			{
				// If the service already holds this activity's playlist object, only the player
				// state is copied before the handover.
				if (!servicePlaylist.equals(playlist))
				{
					// A service playing some other playlist is left alone: the method returns
					// without touching it.
					if (!servicePlaylist.isSamePlaylist(newPlaylist))
					{
						return;
					}
					int serviceTrack = servicePlaylist.getCurrentIndex();
					// The service's stored index is trusted only if it still points at the item
					// actually playing. Otherwise the playing item is looked up in the new list,
					// first as the same item and then by URI, and -1 means it was not found.
					if ((serviceTrack == -1) || !AudioItem.isSameItem(servicePlaylist.getItem(serviceTrack), audioService.getCurrentItem()))
					{
						AudioItem oldTrack = audioService.getCurrentItem();
						if (oldTrack != null)
						{
							serviceTrack = newPlaylist.indexOfItem(oldTrack);
							if (serviceTrack == -1)
							{
								serviceTrack = newPlaylist.indexOfUri(oldTrack.getUri());
							}
						}
						else
						{
							serviceTrack = -1;
						}
					}
					// An index of -1 or out of range leaves the new playlist's current index as it
					// was.
					if (newPlaylist.isValidIndex(serviceTrack))
					{
						newPlaylist.setCurrentIndex(serviceTrack);
					}
				}
				// Copies the service's player state so the new list shows the same playing or
				// paused state.
				newPlaylist.setPlayerState(audioService.getPlayerState());
			}
			audioService.setPlaylist(newPlaylist);
			audioService.syncPlaylist();
		}
	}

	/**
	 * Makes position the current track and starts it in the service. Playback resumes from the
	 * cache service's saved position for that URI when one is stored (0 or more). Nothing is sent
	 * unless a service instance is present.
	 */
	final void playTrack(int position)
	{
		if (playlist != null)
		{
			playlist.setCurrentIndex(position);
		}
		// Reads the item through the list adapter, so the adapter must already be set.
		AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null)
		{
			if (audioService != null)
			{
				audioService.setPlaylist(playlist);
				audioService.syncPlaylist();
				audioService.setUserInitiated(true);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", position);
				if (audioCacheService != null)
				{
					String uri = item.getUri();
					int progress = audioCacheService.getPosition(uri);
					if (progress >= 0)
					{
						intent.putExtra("com.mivorio.dev232445.app387456.extra.SEEK_TO", progress);
					}
				}
				startService(intent);
				// Clearing the cached title view makes the next setStatusText look it up again.
				titleView = null;
				
				// Marks the bind as pending so bindAudioService does not start a second one while
				// this one completes.
				if (!serviceBound)
				{
					bindPending = true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
			}
		}
	}

	/**
	 * Maps a RingtoneManager type to its display word. Any other type throws
	 * IllegalArgumentException, so callers pass only these three types.
	 */
	private String ringtoneTypeName(int type)
	{
		String typeName = "";
		switch (type)
		{
			case RingtoneManager.TYPE_RINGTONE:
				typeName = getString(R.string.ringtone);
				break;
		
			case RingtoneManager.TYPE_NOTIFICATION:
				typeName = getString(R.string.notification_sound);
				break;
				
			case RingtoneManager.TYPE_ALARM:
				typeName = getString(R.string.alarm_sound);
				break;

			default:
				throw new IllegalArgumentException("Invalid type: " + type);
		}
		return(typeName);
	}

	/**
	 * Builds a playlist with this screen's folder, mode, play order and detail screen but no track
	 * resources, and publishes it as the manager's current playlist. It then asks the manager to
	 * fill it from the four track resource arrays and save it afterwards. The spinner runs until
	 * PLAYLIST_EXPANDED or an expansion error arrives. If the build fails, a toast appears and the
	 * list is redrawn with the old playlist.
	 */
	final void expandPlaylist()
	{
		Intent expandIntent = new Intent("com.mivorio.dev232445.app387456.Podcast9265.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Podcast9265_PlaylistManager.class);
		
		PlaylistExpander expander = new PlaylistExpander(this);
		
		Playlist expanded = expander
					.setFolder("Podcast9265/podcast_playlist_387456_232445_9265")
					.setMode(PlaylistMode.MANUAL)
					.setPlayOrder(getPlayOrder())
					.setRepeatMode(RepeatMode.OFF)
					.setDetailActivity("com.mivorio.dev232445.app387456.Podcast9265_Episode")
					.build();
		if (expanded != null)
		{
			Podcast9265_PlaylistManager.setCurrentPlaylist(expanded);
			expandIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast9265_track_files);
			expandIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast9265_track_titles);
			expandIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast9265_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast9265_track_types);
			expandIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", "Podcast9265_playlist.json");
			expandIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshProgress();
		}
		else
		{
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			refreshList(getListView());
		}				
	}
	
	final PlayOrder getPlayOrder()
	{
		PlayOrder order = PlayOrder.SEQUENTIAL;
		if (order == null)
		{
			if (playlist != null)
			{
				order = playlist.getPlayOrder();
			}
			else if (audioService != null)
			{
				order = audioService.getPlayOrder();
			}
			else
			{
				order = PlayOrder.SEQUENTIAL;
			}
		}
		return(order);
	}
	
	/**
	 * Stores the first visible row and its pixel offset so refreshList can restore the scroll with
	 * setSelectionFromTop. It also stores the playlist's player state and current track when a
	 * playlist exists.
	 */
	private void savePosition()
	{
		final int listIndex = getListView().getFirstVisiblePosition();
		final int listTop;
		View topView = getListView().getChildAt(0);				
		// An empty list has no child view, so the offset falls back to 0.
		if (topView == null)
		{
			listTop = 0;
		}
		else
		{
			listTop = topView.getTop();
		}
		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		if (sp != null)
		{
			SharedPreferences.Editor editor = sp.edit();
			if (editor != null)
			{
				editor.putInt("listIndex", listIndex);
				editor.putInt("listTop", listTop);
				if (playlist != null)
				{
					final String playerState = playlist.getPlayerState().name();
					editor.putString("playerState", playerState);
					int currentTrack = playlist.getCurrentIndex();
					editor.putInt("currentTrack", currentTrack);
				}
				editor.commit();
			}
		}
	}

	/**
	 * True only when a bound service holds a playlist that isSamePlaylist matches to this
	 * screen's. The receivers, the prev and next buttons and the menus use it to decide whether
	 * commands go to the service.
	 */
	final boolean isPlayingPlaylist()
	{
		return (audioService != null) && (playlist != null) && (playlist.isSamePlaylist(audioService.getPlaylist()));
	}
	
	/**
	 * Builds a plain-text send intent describing what is playing. An active service supplies its
	 * now-playing text plus the current item's URI. Otherwise the playlist's current item is
	 * described with buildTrackTitle. If both give nothing, the activity title is used.
	 */
	private Intent buildShareIntent()
	{
		String trackTitle = "";
		if ((audioService != null) && audioService.isActive())
		{
			String currentTrack = audioService.getNowPlayingText();
			// The no_track placeholder is not shared, but the current item's URI is still appended
			// below.
			if ((currentTrack != null) && (currentTrack.length() > 0) && 
				!currentTrack.equals(getString(R.string.no_track)))
			{
				trackTitle = getString(R.string.listening_to, currentTrack);
			}
			AudioItem currentPlaylistItem = audioService.getCurrentItem();
			if (currentPlaylistItem != null)
			{
				if (trackTitle.length() > 0)
				{
					trackTitle += " ";
				}
				trackTitle += currentPlaylistItem.getUri();
			}
		}
		else 
		{
			String extraText = "";
			int currentTrack = -1;
			if (playlist != null)
			{
				currentTrack = playlist.getCurrentIndex();
			}
			// -1 means there is no current track, so the text stays empty and the fallback below
			// applies.
			if (currentTrack != -1)
			{
				AudioItem currentPlaylistItem = playlist.getCurrentItem();
				extraText = buildTrackTitle(currentPlaylistItem);
				trackTitle += extraText;
			}
		}

		if (trackTitle.length() == 0)
		{
			trackTitle = getString(R.string.listening_to, UiHelper.getActivityTitle(Podcast9265.this, layoutStyle));
		}

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
		return(sendIntent);
	}
	
	/**
	 * Puts an indeterminate progress view on the refresh item. Before the options menu exists, the
	 * request is only remembered in progressRequested, and onCreateOptionsMenu applies it later.
	 */
	private void showRefreshProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressRequested = false;
		}
		else
		{
			progressRequested = true;
		}
	}
		
	/**
	 * Also clears any pending request, so a spinner asked for before the menu existed does not
	 * appear afterwards.
	 */
	final void hideRefreshProgress()
	{
		if (refreshItem != null)
		{
			refreshItem.setActionView(null);
		}
		progressRequested = false;
	}
	
	/**
	 * The SAVE intent carries only the file name, so the playlist is passed through the manager's
	 * static current playlist before the service starts.
	 */
	final void savePlaylist()
	{
		Intent saveIntent = new Intent("com.mivorio.dev232445.app387456.Podcast9265.PlaylistManager.action.SAVE", null, this, Podcast9265_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev232445.app387456.PlaylistManager.extra.FILENAME", "Podcast9265_playlist.json");
		Podcast9265_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);

	}
	
	/**
	 * Binds to AudioService unless it is already bound or a bind is in flight. BIND_AUTO_CREATE
	 * creates the service if it is not running.
	 */
	final void bindAudioService()
	{
		if (!serviceBound && !bindPending)
		{
			bindPending = true;
			Intent bindIntent = new Intent("com.mivorio.dev232445.app387456.audio.action.START", null, this, AudioService.class);
			bindIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
			bindService(bindIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}

    @Override
	@SuppressWarnings("unused")
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
    public void onBackPressed()
	{
		ActivityHooks.onBackPressed(this);
		super.onBackPressed();
	}
	
    @Override
    public void onClick(View v)
    {
		if (v != null)
		{
	    	final int id = v.getId();
	    	if (id == R.id.play)
	    	{
				if (audioService != null)
				{
					// Play hands the screen's playlist to the service first, so playback starts
					// from this list at its current index, or at 0 without a playlist.
					audioService.setPlaylist(playlist);
					audioService.syncPlaylist();
					Intent playIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = (playlist != null) ? playlist.getCurrentIndex() : 0;
					playIntent.putExtra("com.mivorio.dev232445.app387456.extra.TRACK_INDEX", trackIndex);
					playIntent.putExtra("com.mivorio.dev232445.app387456.extra.PLAYER_TYPE", 2);
					startService(playIntent);
				}
	    	}
	    	else if (id == R.id.pause)
	    	{
				if (audioService != null)
				{
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(pauseIntent);
				}
	    	}
	    	else if (id == R.id.stop)
	    	{
				if (audioService != null)
				{
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
	    	}
	    	else if (id == R.id.prev)
	    	{
	    		// Prev and next go to the service only while it plays this playlist. Otherwise
	    		// they just move the playlist's current index and redraw the list without starting
	    		// playback.
	    		if (isPlayingPlaylist())
	    		{
					Intent prevIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(prevIntent);	    			
	    		}
	    		else if (playlist != null)
	    		{
	    			playlist.moveToPrevious();
	    			BaseAdapter adapter = (BaseAdapter)getListAdapter();
	    			if (adapter != null)
	    			{
	    				adapter.notifyDataSetChanged();
	    			}
	    		}
	    		else
	    		{
	    			Toast.makeText(Podcast9265.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    		}
	    	}
	    	else if (id == R.id.next)
	    	{
	    		if (isPlayingPlaylist())
	    		{
					Intent nextIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(nextIntent);
	    		}
	    		else if (playlist != null)
	    		{
	    			playlist.moveToNext(AdvanceReason.MANUAL);
	    			BaseAdapter adapter = (BaseAdapter)getListAdapter();
	    			if (adapter != null)
	    			{
	    				adapter.notifyDataSetChanged();
	    			}
	    		}
	    		else
	    		{
	    			Toast.makeText(Podcast9265.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	    		}
	    	}
	    	else if (id == R.id.indicator_shuffle_box)
	    	{
	    		if (getPlayOrder() == PlayOrder.SEQUENTIAL)
	    		{
	    			PlayOrder order = PlayOrder.SHUFFLE;
	    		}
	    		else
	    		{
	    			PlayOrder order = PlayOrder.SEQUENTIAL;
	    		}
	    	}
	    	else if (id == R.id.indicator_repeat_box)
	    	{
	    		// Repeat cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, with a toast for each
	    		// new mode. Without a playlist the mode counts as OFF, so the first tap selects
	    		// ONE_TRACK.
	    		switch (playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF)
	    		{
		    		case OFF:
		    			setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
		    			break;
		    			
		    		case ONE_TRACK:
		    			setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
		    			break;
		    			
		    		case ALL_TRACKS:
		    			setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
		    			break;

		    		default:
		    			break;
	    		}
	    	}	    	
		}
    }
    
    /**
     * Runs the context-menu action chosen for a list row. The group id selects the action, using
     * the same numbers onCreateContextMenu adds, and the item id is the row position, which
     * becomes a playlist index once playlistOffset is added. Known groups return true; other
     * groups and items with id -1 go to the superclass.
     */
    @Override
    @SuppressWarnings("unused")
    public boolean onContextItemSelected(android.view.MenuItem item)
    {
        final int id = item.getItemId();
        final boolean processed;
        if (id != -1)
        {
	        int position = id + playlistOffset;
	
	        switch (item.getGroupId())
	        {
	        	case 1: // Set as ringtone
	        	{
	                if (canSetRingtone)
	                {
	                	setRingtone(position, RingtoneManager.TYPE_RINGTONE);
	                }
	        		break;
	        	}
	        		
	        	case 2: // Set as notification sound
	        	{
	                if (canSetNotification)
	                {
	                	setRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
	                }
	                break;
	        	}
	        	
	        	case 3: // Set as alarm sound
	        	{
	                if (canSetAlarm)
	                {
	                	setRingtone(position, RingtoneManager.TYPE_ALARM);
	                }
	        		break;
	        	}
	        	
	        	case 6: // Show track info
	        	{
					if (playlist != null)
					{
						AudioItem item2 = playlist.getItem(position);
						if (item2 != null)
						{
				    		boolean realtimeStream = item2.getTrackType().isLiveStream();
				        	// Must be set before showDialog(3), because onPrepareDialog reads
				        	// trackInfoItem to start the metadata task.
				        	trackInfoItem = item2;
					        showDialog(3);
						}
					}
	        		break;
	        	}
	        	
	        	case 11: // Download and play
	        	{
					if (playlist != null)
					{
						AudioItem item2 = playlist.getItem(position);
						if (item2 != null)
						{
							// Only remote tracks that are not live streams can be downloaded.
							// Other items are ignored without a message.
							if (item2.isRemote() && !item2.getTrackType().isLiveStream())
							{
								if (audioCacheService != null)
								{
									audioCacheService.download(item2.getUri(), false, true);
								}
								else
								{
									// Without a bound cache service an intent starts the service
									// instead. The AUTOPLAY extra makes the cache receiver start
									// playback once the file is downloaded.
									Intent cacheIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									cacheIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", item2.getUri());
									cacheIntent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", true);
									startService(cacheIntent);	    							
								}							
							}
						}
					}
	        		break;
	        	}

	        	case 12: // Download
	        	{
					if (playlist != null)
					{
						AudioItem item2 = playlist.getItem(position);
						if (item2 != null)
						{
							if (item2.isRemote() && !item2.getTrackType().isLiveStream())
							{
								if (audioCacheService != null)
								{
									audioCacheService.download(item2.getUri(), false, false);
								}
								else
								{
									Intent cacheIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
									cacheIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", item2.getUri());
									cacheIntent.putExtra("com.mivorio.dev232445.app387456.extra.AUTOPLAY", false);
									startService(cacheIntent);	    							
								}							
							}
						}
					}
	        		break;
	        	}

	        	case 13: // Cancel download
	        	{
					// Cancelling needs a bound cache service; without one the choice does nothing.
					if ((playlist != null) && (audioCacheService != null))
					{
						AudioItem item2 = playlist.getItem(position);
						if (item2 != null)
						{
							audioCacheService.cancelDownload(item2.getUri());
						}
					}
	        		break;
	        	}

	        	case 19: // Delete downloaded file
	        	{
					if (playlist != null)
					{
						AudioItem item2 = playlist.getItem(position);
						if (item2 != null)
						{
							if (audioCacheService != null)
							{
								audioCacheService.delete(item2.getUri());
							}
							else
							{
								// Without a bound cache service, deletion falls back to a DELETE
								// intent. The DELETED broadcast then shows the toast.
								Intent cacheIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
								cacheIntent.putExtra("com.mivorio.dev232445.app387456.extra.FROM_URI", item2.getUri());
								startService(cacheIntent);
							}
						}
					}
	        		break;
	        	}
	        	
	        	case 4: // Share
	        	{
	                if (canShare)
	                {
	            		Intent sendIntent = null;
	                	if (playlist != null)
	                	{
		            		AudioItem item2 = playlist.getItem(position);
		                	if (item2 != null)
		                	{
			            		String trackTitle = buildTrackTitle(item2);
		            			if (trackTitle.length() == 0)
		            			{
		            				trackTitle = getString(R.string.listening_to, UiHelper.getActivityTitle(Podcast9265.this, layoutStyle));
		            			}

		        		        sendIntent = new Intent(Intent.ACTION_SEND);
		        		        sendIntent.setType("text/plain");
		        		        sendIntent.putExtra(Intent.EXTRA_TEXT, trackTitle);
		            		}
		                	else
		                	{
		                		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
		                	}
	    	        	}
	                	else
	                	{
	                		Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	                	}
	                	if (sendIntent != null)
	                	{
	    	        		startActivity(sendIntent);
	                	}
	                }	       
	                break;
	        	}
	        	
		        case 15: // Play
		        {
		        	// Play and Stream take the same path through playTrack.
		        	playTrack(position);
		        	break;
		        }
		        
		        case 14: // Stream
		        {
		        	playTrack(position);
		        	break;
		        }
	
		        case 16: // Pause
		        {
		        	// Pause acts only when the service holds this playlist and the chosen row is
		        	// its current track. Other rows are ignored, and the same check guards Stop.
		        	if ((audioService != null) && (playlist != null))
		        	{
		        		boolean playingPlaylist = (playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(position);
		        		if (playingPlaylist)
		        		{
		        			audioService.syncPlaylist();
    						audioService.setUserInitiated(true);
		        			Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
		        			startService(pauseIntent);
		        		}
		        	}
		        	break;
		        }
		        
		        case 17: // Stop
		        {
		        	if ((audioService != null) && (playlist != null))
		        	{
		        		boolean playingPlaylist = (playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(position);
		        		if (playingPlaylist)
		        		{
    						audioService.syncPlaylist();
    						audioService.setUserInitiated(true);
		        			Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
		        			startService(stopIntent);
		        		}
		        	}
		        	break;
		        }
		        
		        // Rewind seeks the player to 0 when the row is the playing track. With a bound
		        // cache service it also resets that URI's saved position, so a later playTrack
		        // sends SEEK_TO 0. The list redraws only when one of these steps ran.
		        case 18: // Rewind
		        {
		        	BaseAdapter adapter = null;
		        	if (audioService != null)
		        	{
		        		if (playlist != null)
		        		{
			        		boolean playingPlaylist = (playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(position);
			        		if (playingPlaylist)
			        		{
	    						audioService.syncPlaylist();
	    						audioService.setUserInitiated(true);
		        				audioService.seekTo(0);
			        			if (audioCacheService != null)
			        			{
			        				audioCacheService.setPosition(playlist.getUri(position), 0);
			        			}
			        			adapter = (BaseAdapter)getListAdapter();
			        		}
			        		else if (audioCacheService != null)
			        		{
			        			audioCacheService.setPosition(playlist.getUri(position), 0);
		        				adapter = (BaseAdapter)getListAdapter();
			        		}
		        		}
		        	}
		        	if (adapter != null)
		        	{
		        		adapter.notifyDataSetChanged();
		        	}
		        	break;
	        	}
	
	        	default:
	        	{
	        		processed = super.onContextItemSelected(item);
	        		return(processed);
	        	}
	        }
	        processed = true;
        }
        else
        {
        	processed = super.onContextItemSelected(item);
        }
    	return(processed);
    }

    /**
     * Sets up the list screen and gets its playlist by one of three paths. For an expandable
     * playlist it asks the manager to load the saved copy. Otherwise it builds the playlist
     * directly from the resource arrays and shows it. If the manager is already loading or
     * expanding, it waits for that result's broadcast. Saved state is restored first because the
     * load decision reads showingTrackInfo and trackInfoItem.
     */
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.audio_list);
        
        // layoutStyle starts at -1 and is resolved once for each instance.
        if (layoutStyle == -1)
        {
        	layoutStyle = UiHelper.getActivityIndex(this);
        }
        
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
	        UiHelper.setupActionBar(actionBar, false, styleHelper.getResourceId(this, "button_grid"));
			UiHelper.applyActionBarStyle(actionBar, layoutStyle);
        }
        
        ListView listView = getListView();
        // A long press on a row opens the menu built in onCreateContextMenu.
        registerForContextMenu(listView);

        View frosting = findViewById(R.id.background_frosting);
        if (frosting != null)
        {
        	frosting.setBackgroundColor(0x7F333333);
        }
      
        if (savedInstanceState != null)
        {
        	showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
	        trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
        	statusText = savedInstanceState.getString("StatusText");
        	if (statusText != null)
        	{
        		setStatusText(statusText);
        	}
        	progressRequested = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
        	playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }
        
        // Set after state is restored, so refreshList auto-plays only on a fresh launch and not
        // after recreation.
        firstLaunch = (savedInstanceState == null);
       
        boolean expanding = Podcast9265_PlaylistManager.isLoadingOrExpanding(this);
        if (!expanding)
        {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast9265_track_types, R.array.Podcast9265_track_files);
            if (playlistExpandable)
            {
	            needRefreshAction = true;
	            // Reload immediately while track info is involved, otherwise accept a playlist up to one day old
	            long maxAge = (showingTrackInfo || (trackInfoItem != null)) ? 0l : 86400000L;
	            loadPlaylist(maxAge);
            }
            else
            {
	            PlaylistExpander loader = new PlaylistExpander(this);
	            
				playlist = loader
						.setFolder("Podcast9265/podcast_playlist_387456_232445_9265")
						.setTrackResources(this, R.array.Podcast9265_track_files, R.array.Podcast9265_track_titles, R.array.Podcast9265_track_descriptions, R.array.Podcast9265_track_types)
						.setMode(PlaylistMode.MANUAL)
						.setPlayOrder(getPlayOrder())
						.setRepeatMode(RepeatMode.OFF)
						.setDetailActivity("com.mivorio.dev232445.app387456.Podcast9265_Episode")
						.build();				
	            refreshList(listView);
            }
        }
        else
        {
            // After recreation the restored flags are kept; only a fresh launch computes them
            // again.
            if (savedInstanceState == null)
            {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast9265_track_types, R.array.Podcast9265_track_files);
    	        needRefreshAction = playlistExpandable;
            }
            
            // Shows the spinner again while an expansion is still running. PLAYLIST_EXPANDED or an
            // expansion error stops it.
            if (Podcast9265_PlaylistManager.isExpanding(this))
            {
            	showRefreshProgress();
            }
        }
        
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityHooks.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout));
        StartupHelper.init(this);
    }

	/**
	 * Builds a row's context menu from the track, its cache status and the player state. An
	 * invalid index gives an empty menu. Cache and playback items need a bound cache service, and
	 * Share is added whenever canShare is set. Each item id is the raw row position, so
	 * onContextItemSelected adds playlistOffset to it again.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
	  	super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		int position = info.position + playlistOffset;
		if (playlist != null)
		{
			if (playlist.isValidIndex(position))
			{
		        AudioItem item = playlist.getItem(position);
		        if (item != null)
		        {
		        	menu.setHeaderTitle(item.getTitle());
		        }
		        else
		        {
		        	menu.setHeaderTitle(R.string.audio_context_menu_title);
		        }
		        
				if (audioCacheService != null)
				{
					// Remote, non-live tracks that are not cached take this branch. Cached and
					// local tracks take the else branch below.
					if ((item != null) && item.isRemote() && !item.isLiveStream() && !audioCacheService.isCached(item.getUri()))
					{
						if (downloadEnabled)
						{
							String uri = item.getUri();
							CacheStatus status = (audioCacheService != null) ? audioCacheService.getStatus(uri) : null;
							// Downloading is offered unless the file is queued, downloading,
							// downloaded or playing. "Download and play" is also hidden while the
							// track is streaming.
							boolean canDownload = (audioCacheService != null) && (status != CacheStatus.QUEUED) && (status != CacheStatus.DOWNLOADING) && 
								(status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING);
							
							if (canDownload)
							{
				                if (audioCacheService.getStatus(item.getUri()) != CacheStatus.STREAMING)
				                {
				                	menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
				                }
								menu.add(12, info.position, 0, R.string.audio_context_menu_download);
							}
						}
						
						String uri = item.getUri();
						CacheStatus status = (audioCacheService != null) ? audioCacheService.getStatus(uri) : null;
						boolean download = (status == CacheStatus.DOWNLOADING);
						if (download)
						{
							menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
						}
						
						uri = item.getUri();
						status = (audioCacheService != null) ? audioCacheService.getStatus(uri) : null;
						// Stream is offered only when the cache reports no stream, download,
						// finished file or playback for this URI.
						boolean playTrack = (audioCacheService != null) && (status != CacheStatus.STREAMING) && (status != CacheStatus.DOWNLOADING) && 
							(status != CacheStatus.DOWNLOADED) && (status != CacheStatus.PLAYING);
						if (playTrack)
						{
				        	menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
						}
		
						// Pause, stop and rewind here apply only to the service's current track in
						// this playlist. Other rows can still rewind when the cache service holds
						// a saved position above 0.
						boolean playingPlaylist = (audioService != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(position);
						if (playingPlaylist && audioService.isPlaying())
						{
							menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
						}
						if (playingPlaylist && (audioService.isPlaying() || audioService.isPaused()))
						{
							menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
							if ((audioService != null) && (audioService.getPosition() > 0))
							{
								menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
							}
						}
						else if (audioCacheService.getPosition(item.getUri()) > 0)
						{
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
					}
					else
					{
						boolean playingPlaylist = (audioService != null) && (playlist.isSamePlaylist(audioService.getPlaylist())) && playlist.isCurrentIndex(position);
						// For cached or local tracks the playlist's own player state decides which
						// playback items appear. Play is hidden only while this exact track is
						// playing.
						PlayerState state = playlist.getPlayerState();
						
						if (!playingPlaylist || (state != PlayerState.Playing))
						{
					        menu.add(15, info.position, 0, R.string.audio_context_menu_play);
						}
						if (playingPlaylist)
						{
							if ((state == PlayerState.Playing) || (state == PlayerState.Preparing))
							{
								menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
							}
							if (state != PlayerState.Stopped)
							{
								menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
							}
							if ((audioService != null) && (audioService.getPosition() > 0))
							{
								menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
							}
						}
						else if (audioCacheService.getPosition(item.getUri()) > 0)
						{
							menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
						}
	
						// Delete appears only when the cache service reports the URI as cached.
						if ((item != null) && (audioCacheService.isCached(item.getUri())))
						{
				        	menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
						}
					}
				}
				if (canShare)
				{
			        menu.add(4, info.position, 0, R.string.audio_context_menu_share);
				}
			}
		}
	}

	/**
	 * Creates dialogs by id: 0 comes from DialogFactory, 3 is an indeterminate progress dialog
	 * shown while track info loads, and 2 holds the track-info view. onPrepareDialog fills them
	 * later.
	 */
	@SuppressWarnings("unused")
	@Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;

        switch (id)
        {
	        case 0:
	        {
	        	dialog = DialogFactory.create(this);
	        	break;
	        }

	        case 3: // Getting track info
	        {
	        	ProgressDialog progressDialog = new ProgressDialog(this);
	        	dialog = progressDialog;
	        	progressDialog.setMessage(getString(R.string.getting_track_info));
	        	progressDialog.setIndeterminate(true);
	        	// Cancelling the progress dialog goes through TaskCancelListener, which is given
	        	// this activity.
	        	progressDialog.setOnCancelListener(new TaskCancelListener(this));
	        	break;
	        }
	
	        case 2: // Track info
	        {
	            LayoutInflater inflater = LayoutInflater.from(this);
	            // Kept in a field so onPrepareDialog and onSaveInstanceState can reach its child
	            // views.
	            trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
	            dialog = new AlertDialog.Builder(Podcast9265.this)
	                .setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
	                .setPositiveButton(android.R.string.ok, new DialogClickListener3(this))
                    .setOnCancelListener(new DialogCancelListener3(this))
					.create();
	        	break;
	        }
	
	        default:
	        {
	        	dialog = super.onCreateDialog(id);
	        	break;
	        }
        }
    	return(dialog);
    }
    
    @Override
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu)
	{
    	MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_list_options_menu, menu);
		
        // With a share action provider the share intent is built now, so it describes the track
        // playing when the menu was created until the menu is rebuilt.
        if (hasShareAction)
        {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null)
			{
				ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
				provider.setShareHistoryFileName("share_history.xml");
				Intent intent = buildShareIntent();
				provider.setShareIntent(intent);            
			}
        }
        else
        {
        	menu.removeItem(R.id.share);
        }
		
		UiHelper.addCommonMenuItems(inflater, menu, true);
			
    	// refreshItem is kept only when a refresh action is wanted. A spinner requested earlier is
    	// applied now that the item exists.
    	if (needRefreshAction)
		{
			refreshItem = menu.findItem(R.id.refresh);
	        if (progressRequested)
	        {
	        	showRefreshProgress();
	        }
		}
    	else
    	{
    		refreshItem = null;
    		menu.removeItem(R.id.refresh);
    	}
		
		return(super.onCreateOptionsMenu(menu));
	}

    /**
     * Cancels a running track-info task and drops the references to the service, the track-info
     * item and the album-art drawables.
     */
    @Override
    protected void onDestroy()
    {
    	ActivityHooks.onDestroy(this);
        super.onDestroy();
        AudioService oldService = audioService;

    	if (trackInfoTask != null)
    	{
    		trackInfoTask.cancel(true);
    		trackInfoTask = null;
    	}
    	trackInfoItem = null;
        audioService = null;
        
        if (albumArtView != null)
        {
        	albumArtView.setImageDrawable(null);
        	albumArtView.setBackgroundDrawable(null);
        	albumArtView = null;
        }
    }
    
    /**
     * Opens the episode screen for the tapped track. The intent carries only the index, so the
     * playlist goes through the manager's static current playlist. CLEAR_TOP closes any screens
     * above an episode screen already in the task.
     */
    @Override
    protected void onListItemClick(ListView list, View view, int position, long id)
    {
    	int trackIndex = position + playlistOffset;
    	if (trackIndex >= 0)
    	{
			Class<?> c = Podcast9265_Episode.class;
		
			Intent intent = new Intent(this, c);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", trackIndex);
			Podcast9265_PlaylistManager.setCurrentPlaylist(playlist);
			startActivity(intent);
    	}
    	
        super.onListItemClick(list, view, position, id);
    }
    

	/**
	 * Handles action-bar items. Go-to-current-track opens the episode screen for the service's
	 * current track in this playlist, or shows a toast when there is none. Items not handled here
	 * go to UiHelper and then to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean processed = true;
		int itemId = item.getItemId();
		boolean goToCurrent = false;
		
		boolean handled = false;
							
		switch (itemId)
		{
			case R.id.goto_current_track:
			{
				goToCurrent = true;
				break;
			}
	
			case R.id.refresh:
			{
				// Saves the scroll position before expanding so refreshList can restore it when
				// the new list arrives.
				savePosition();
				expandPlaylist();
				handled = true;
				break;
			}
			
			case R.id.share:
			{
				Intent sendIntent = buildShareIntent();
				startActivity(sendIntent);
				handled = true;
				break;
			}
			
			case R.id.stop:
			{
				if (audioService != null)
				{
					Intent stopIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(stopIntent);
				}
				handled = true;
				break;				
			}
			
			case R.id.preferences:
			{
				Intent settingsActivity = new Intent(this, PodcastPreferences.class);
	    		startActivity(settingsActivity);
				handled = true;
				
				break;
			}
							
			case R.id.shuffle_mode_on:
			{
				PlayOrder order = PlayOrder.SHUFFLE;
				break;
			}
			
			case R.id.shuffle_mode_off:
			{
				PlayOrder order = PlayOrder.SEQUENTIAL;
				break;
			}

			case R.id.repeat_mode_off:
			{
				// Repeat items need a playlist. Without one they fall through to the common menu
				// handlers.
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;				
			}
			
			case R.id.repeat_mode_single:
			{
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;				
			}
			
			case R.id.repeat_mode_all:
			{
				if (playlist != null)
				{
					setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;				
			}
			
			default:
			{
				processed = false;
				break;
			}
		}
		
		if (!handled)
		{
			if (goToCurrent)
			{
				if ((playlist != null) && (audioService != null))
				{
					boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
					int currentTrack = playlist.getCurrentIndex();
					if (playingPlaylist && (currentTrack != -1))
					{
					    Intent trackList = new Intent(this, Podcast9265_Episode.class);
		            	trackList.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					    trackList.putExtra("TRACK_INDEX", currentTrack);
					    Podcast9265_PlaylistManager.setCurrentPlaylist(playlist);
					    startActivity(trackList);
					}
					else
					{
						Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
				
				processed = true;
			}
			else
			{
				processed = UiHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
			}
		}	
		return(processed);
	}

	/**
	 * Saves the scroll position and player state each time the screen is paused.
	 */
	@Override
    protected void onPause()
    {
    	ActivityHooks.pauseSession();
    	ActivityHooks.onPause(this);
        super.onPause();
        savePosition();
        retainingConfig = false;
    }

    /**
     * Fills the track-info dialog (2) from the trackInfo fields, hiding each heading, divider and
     * text whose value is empty. For the progress dialog (3) it starts a metadata task for
     * trackInfoItem: live streams, bundled assets and other URIs each use their own loader. A
     * failed asset open or a missing item posts a follow-up runnable through the handler instead.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        switch (id)
        {
	        case 2: // Track info
	        {
	        	// Filled only while showingTrackInfo is set. Otherwise the dialog keeps its
	        	// earlier content.
	        	if (showingTrackInfo)
	        	{
	        		if (trackInfoView != null)
	        		{
	        			TextView textView;
	        			TextView titleText = (TextView)trackInfoView.findViewById(R.id.title_text);
	        			if (titleText != null)
	        			{
		        			if ((trackInfoTitle != null) && (trackInfoTitle.length() > 0))
		        			{
		        				titleText.setText(trackInfoTitle);
		        			}
		        			else
		        			{
		        				titleText.setText(getString(R.string.track_has_no_title));
		        			}
	        			}

	        			View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
	        			View artistLine = trackInfoView.findViewById(R.id.artist_line);
	        			textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
	        			if ((trackInfoArtist != null) && (trackInfoArtist.length() > 0))
	        			{
	        				if (artistHeading != null)
	        				{
	        					artistHeading.setVisibility(View.VISIBLE);
	        				}
	        				if (artistLine != null)
	        				{
	        					artistLine.setVisibility(View.VISIBLE);
	        				}
	        				if (textView != null)
	        				{
	        					textView.setText(trackInfoArtist);
		        				textView.setVisibility(View.VISIBLE);
	        				}
	        			}
	        			else
	        			{
	        				if (artistHeading != null)
	        				{
	        					artistHeading.setVisibility(View.GONE);
	        				}
	        				if (artistLine != null)
	        				{
	        					artistLine.setVisibility(View.GONE);
	        				}
	        				if (textView != null)
	        				{
	        					textView.setVisibility(View.GONE);
	        				}
	        			}
		            	
	        			View albumHeading = trackInfoView.findViewById(R.id.album_heading);
	        			View albumLine = trackInfoView.findViewById(R.id.album_line);
	        			textView = (TextView)trackInfoView.findViewById(R.id.album_text);
	        			if ((trackInfoAlbum != null) && (trackInfoAlbum.length() > 0))
	        			{
	        				if (albumHeading != null)
	        				{
	        					albumHeading.setVisibility(View.VISIBLE);
	        				}
	        				if (albumLine != null)
	        				{
	        					albumLine.setVisibility(View.VISIBLE);
	        				}
	        				if (textView != null)
	        				{
			        			textView.setText(trackInfoAlbum);
				        		textView.setVisibility(View.VISIBLE);
	        				}
	        			}
	        			else
	        			{
	        				if (albumHeading != null)
	        				{
	        					albumHeading.setVisibility(View.GONE);
	        				}
	        				if (albumLine != null)
	        				{
	        					albumLine.setVisibility(View.GONE);
	        				}
	        				if (textView != null)
	        				{
	        					textView.setVisibility(View.GONE);
	        				}
	        			}
		            	
	        			View yearHeading = trackInfoView.findViewById(R.id.year_heading);
	        			View yearLine = trackInfoView.findViewById(R.id.year_line);
	        			textView = (TextView)trackInfoView.findViewById(R.id.year_text);
	        			if ((trackInfoYear != null) && (trackInfoYear.length() > 0))
	        			{
	        				if (yearHeading != null)
	        				{
	        					yearHeading.setVisibility(View.VISIBLE);
	        				}
	        				if (yearLine != null)
	        				{
	        					yearLine.setVisibility(View.VISIBLE);
	        				}
	        				if (textView != null)
	        				{
	        					textView.setText(trackInfoYear);
	        					textView.setVisibility(View.VISIBLE);
	        				}
	        			}
	        			else
	        			{
	        				if (yearHeading != null)
	        				{
	        					yearHeading.setVisibility(View.GONE);
	        				}
	        				if (yearLine != null)
	        				{
	        					yearLine.setVisibility(View.GONE);
	        				}
	        				if (textView != null)
	        				{
	        					textView.setVisibility(View.GONE);
	        				}
	        			}
		            	
	        			View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
	        			View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
	        			textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
	        			if ((trackInfoShoutcast != null) && (trackInfoShoutcast.length() > 0))
	        			{
	        				if (shoutcastHeading != null)
	        				{
	        					shoutcastHeading.setVisibility(View.VISIBLE);
	        				}
	        				if (shoutcastLine != null)
	        				{
	        					shoutcastLine.setVisibility(View.VISIBLE);
	        				}
	        				if (textView != null)
	        				{
	        					textView.setText(trackInfoShoutcast);
	        					textView.setVisibility(View.VISIBLE);
	        				}
	        			}
	        			else
	        			{
	        				if (shoutcastHeading != null)
	        				{
	        					shoutcastHeading.setVisibility(View.GONE);
	        				}
	        				if (shoutcastLine != null)
	        				{
	        					shoutcastLine.setVisibility(View.GONE);
	        				}
	        				if (textView != null)
	        				{
	        					textView.setVisibility(View.GONE);
	        				}
	        			}
		            	
	        			View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
	        			View descriptionLine = trackInfoView.findViewById(R.id.description_line);
	        			textView = (TextView)trackInfoView.findViewById(R.id.description_text);
	        			if ((trackInfoDescription != null) && (trackInfoDescription.length() > 0))
	        			{
	        				if (descriptionHeading != null)
	        				{
	        					descriptionHeading.setVisibility(View.VISIBLE);
	        				}
	        				if (descriptionLine != null)
	        				{
	        					descriptionLine.setVisibility(View.VISIBLE);
	        				}
	        				if (textView != null)
	        				{
	        					textView.setText(trackInfoDescription);
	        					textView.setVisibility(View.VISIBLE);
	        					// The scroll view is updated from a posted runnable, which runs
	        					// after this method has returned.
	        					ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
	        					if (scrollView != null)
	        					{
	        						scrollView.post(new ScrollRunnable2(this, scrollView));
	        					}
	        				}
	        			}
	        			else
	        			{
	        				if (descriptionHeading != null)
	        				{
	        					descriptionHeading.setVisibility(View.GONE);
	        				}
	        				if (descriptionLine != null)
	        				{
	        					descriptionLine.setVisibility(View.GONE);
	        				}
	        				if (textView != null)
	        				{
	        					textView.setVisibility(View.GONE);
	        				}
	        			}
	        		}
	        	}
				break;
	        }
	        
	        case 3: // Getting track info
	        {
	        	final AudioItem item = trackInfoItem;
	        	if (item != null)
	        	{
		        	boolean realtimeStream = item.getTrackType().isLiveStream();
		        	if (realtimeStream)
		        	{
		        		trackInfoItem = item;
		        		StreamInfoCallback callback = new StreamInfoCallback(this, item);
		        		StreamLoadTask task = new StreamLoadTask(callback);
		        		// trackInfoTask holds the running loader so onDestroy can cancel it.
		        		trackInfoTask = task;
		        		task.execute(item.getUri());
		        	}
		        	else
		        	{
		        		trackInfoItem = item;
		        		MetadataCallback3 callback = new MetadataCallback3(this, item);
		        		boolean fromAssets = item.isAsset();
		        		if (fromAssets)
		        		{
			        		MetadataTask task = new MetadataTask(callback);
			        		trackInfoTask = task;
			        		try
			        		{
			        			String assetFilename = item.getUri();
			        			// Asset URIs are relative to the playlist folder: folder F and URI
			        			// a.mp3 open F/a.mp3. Without a playlist the fixed folder is used,
			        			// and an empty folder leaves the URI as it is.
			        			String assetPath = playlist != null ? playlist.getFolder() : "Podcast9265/podcast_playlist_387456_232445_9265";
			        			if ((assetPath != null) && !"".equals(assetPath))
			        			{
			        				assetFilename = assetPath + "/" + assetFilename;
			        			}
			        		    AssetFileDescriptor assetFileDescriptor = getAssets().openFd(assetFilename);
			        			task.execute(assetFileDescriptor);
			        		}
			        		catch (IOException e)
			        		{
			        			e.printStackTrace();
			        			// The task never started, so both references are cleared and
			        			// ShowInfoRunnable is posted for this item instead.
			        			trackInfoTask = null;
			        			trackInfoItem = null;
						        if (handler != null)
						        {
						        	handler.post(new ShowInfoRunnable(this, item));
						        }
			        		}
		        		}
		        		else
		        		{
			        		UrlLoadTask task = new UrlLoadTask(callback);
			        		trackInfoTask = task;
			        		task.execute(item.getUri());
		        		}
		        	}
	        	}
	        	else
	        	{
				    // Without an item there is nothing to look up, so an error toast runnable is
				    // posted instead.
				    if (handler != null)
				    {
				    	handler.post(new ErrorToastRunnable(this));
				    }
	        	}
	        	break;
	        }
	        
	        default:
	        	break;
        }
    }
    
    /**
     * Shows go-to-current-track only while the service holds this playlist and the playlist has a
     * current track, the same test onOptionsItemSelected applies.
     */
    @Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		boolean handled = false;

		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null)
		{
			if ((playlist != null) && (audioService != null))
			{
				boolean playingPlaylist = playlist.isSamePlaylist(audioService.getPlaylist());
				int currentTrack = playlist.getCurrentIndex();
				
				item.setVisible(playingPlaylist && (currentTrack != -1));
			}
			else
			{
				item.setVisible(false);
			}
		}
		
		handled = super.onPrepareOptionsMenu(menu);

		return(handled);
	}

	/**
	 * When a stopped screen returns, an expandable playlist is refreshed. The EXPANDED manager
	 * status triggers a new expansion, and SAVED reloads the saved file if it is under a day old.
	 * Any other status changes nothing.
	 */
	@Override
    protected void onRestart()
    {
	    super.onRestart();
	    if (playlistExpandable)
	    {
		    ActivityHooks.restartSession();
		    PlaylistStatus status = Podcast9265_PlaylistManager.getStatus(this);
		    if (status == PlaylistStatus.EXPANDED)
		    {
		    	expandPlaylist();
		    }
		    else if (status == PlaylistStatus.SAVED)
		    {
				loadPlaylist(86400000L);
		    }
	    }
    }
    
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
	    super.onRestoreInstanceState(savedInstanceState);
		// Kept for onResume, which applies it to the list view and then clears it.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
    protected void onResume()
    {
		super.onResume();
		if (listState != null)
		{
			ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
			listState = null;
		}
    	ActivityHooks.onResume(this);
    }

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		retainingConfig = true;
		return (super.onRetainNonConfigurationInstance());
	}
	
	/**
	 * Saves the list scroll state and everything the track-info dialog needs, under the keys
	 * onCreate reads back. The dialog's scroll offset is saved only while the dialog is shown;
	 * otherwise onCreate's default of 0 applies.
	 */
	@Override
    public void onSaveInstanceState(Bundle outState)
    {
		super.onSaveInstanceState(outState);
		ListView listView = getListView();
		listState = listView.onSaveInstanceState();
		outState.putParcelable("listState", listState);
		
    	if (trackInfoItem != null)
    	{
    		outState.putParcelable("GettingTrackInfo", trackInfoItem);
    	}        		
    	outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	if (showingTrackInfo && (trackInfoView != null))
    	{
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null)
			{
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
    	outState.putBoolean("StartProgressWhenActionReady", progressRequested);
    	outState.putBoolean("NeedRefreshAction", needRefreshAction);
    	outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    	outState.putString("StatusText", statusText);
    }
    
    /**
     * Binds both services and registers the four receivers each time the screen becomes visible.
     * The null checks skip receivers that are already registered, and onStop undoes each step.
     */
    @Override
    protected void onStart()
    {
    	super.onStart();
    	
    	ActivityHooks.onStart(this);
    	
    	UiHelper.applyActionBarStyle(getSupportActionBar(), layoutStyle);
		playbackMode = PodcastPreferences.getDefaultPlayMode(this);
			
        bindAudioService();
		// The cache bind uses the same pending-flag guard as bindAudioService, so repeated onStart
		// calls do not bind twice.
		if (!audioCacheBound && !audioCacheBindPending)
		{
			audioCacheBindPending = true;
			Intent bindIntent = new Intent("com.mivorio.dev232445.app387456.AudioCache.action.START", null, this, AudioCacheService.class);
    	    bindService(bindIntent, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}
        
        if (audioCacheServiceReceiver == null)
	    {
    		IntentFilter broadcastFilter = new IntentFilter("com.mivorio.dev232445.app387456.AudioCache.broadcast.DOWNLOADED");
	    	broadcastFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.STATUS_CHANGE");
    		broadcastFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ALREADY_IN_CACHE");
    		broadcastFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.DELETED");
    		broadcastFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.LOADED");
	    	broadcastFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.CANCELLED");
	    	broadcastFilter.addAction("com.mivorio.dev232445.app387456.AudioCache.broadcast.ERROR");
	    	// Adding CATEGORY_DEFAULT lets broadcasts that carry that category match. Broadcasts
	    	// without categories match anyway.
	    	broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	audioCacheServiceReceiver = new Podcast9265$AudioCacheServiceReceiver(this);
	    	if (audioCacheServiceReceiver != null)
	    	{
	    		registerReceiver(audioCacheServiceReceiver, broadcastFilter);
	    	}
	    }
        
        if (audioServiceReceiver == null)
        {
        	IntentFilter broadcastFilter = new IntentFilter("com.mivorio.dev232445.app387456.broadcast.STATE_CHANGED");
        	broadcastFilter.addAction("com.mivorio.dev232445.app387456.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	broadcastFilter.addAction("com.mivorio.dev232445.app387456.broadcast.POSITION_CHANGED");
        	broadcastFilter.addAction("com.mivorio.dev232445.app387456.broadcast.TRACK_CHANGED");
        	broadcastFilter.addAction("com.mivorio.dev232445.app387456.broadcast.ERROR");
        	broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	audioServiceReceiver = new Podcast9265$AudioServiceReceiver(this);
        	if (audioServiceReceiver != null)
        	{
        		registerReceiver(audioServiceReceiver, broadcastFilter);
        	}
        }

        if (setRingtoneReceiver == null)
        {
        	IntentFilter broadcastFilter = new IntentFilter("com.mivorio.dev232445.app387456.SetRingtoneService.RINGTONE_SET");
        	broadcastFilter.addAction("com.mivorio.dev232445.app387456.SetRingtoneService.ERROR");
        	broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	setRingtoneReceiver = new Podcast9265$SetRingtoneReceiver(this);
        	if (setRingtoneReceiver != null)
        	{
        		registerReceiver(setRingtoneReceiver, broadcastFilter);
        	}
        }        
        
        if (playlistManagerReceiver == null)
        {
        	IntentFilter broadcastFilter = new IntentFilter("com.mivorio.dev232445.app387456.Podcast9265.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	broadcastFilter.addAction("com.mivorio.dev232445.app387456.Podcast9265.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	broadcastFilter.addAction("com.mivorio.dev232445.app387456.Podcast9265.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	broadcastFilter.addAction("com.mivorio.dev232445.app387456.Podcast9265.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	broadcastFilter.addAction("com.mivorio.dev232445.app387456.Podcast9265.PlaylistManager.broadcast.ERROR");
        	broadcastFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	playlistManagerReceiver = new Podcast9265$PlaylistManagerReceiver(this);
        	if (playlistManagerReceiver != null)
        	{
        		registerReceiver(playlistManagerReceiver, broadcastFilter);
        	}
        }
    }

    @Override
	protected void onStop()
	{
        super.onStop();
        
        // Saving is skipped while the manager is already saving or expanding, since expansion
        // saves its own result.
        if (playlistExpandable && !Podcast9265_PlaylistManager.isSavingOrExpanding(this))
        {
        	savePlaylist();
        }
     		        
        if (loadTask != null)
        {
            loadTask.cancel(true);
            loadTask = null;
        }
        
        // Unbinds even while a bind is only pending, because bindService was already called. Both
        // flags are reset so onStart binds again.
        if (serviceBound || bindPending)
        {
	        unbindService(audioServiceConnection);
	        serviceBound = false;
	        bindPending = false;
        }
        
        PlaylistAdapter playlistAdapter = (PlaylistAdapter)getListAdapter();
        if (playlistAdapter != null)
        {
        	// The adapter drops its cache store before the cache service is unbound.
        	playlistAdapter.setCacheStore((CacheStore)null);
        }
        
        if (audioCacheBound || audioCacheBindPending)
        {
        	unbindService(audioCacheConnection);
	        audioCacheBound = false;
	        audioCacheBindPending = false;
        }
        if (audioCacheServiceReceiver != null)
        {
        	unregisterReceiver(audioCacheServiceReceiver);
        	audioCacheServiceReceiver = null;
        }
        
        if (audioServiceReceiver != null)
        {
        	unregisterReceiver(audioServiceReceiver);
        	audioServiceReceiver = null;
        }
        
        if (setRingtoneReceiver != null)
        {
        	unregisterReceiver(setRingtoneReceiver);
        	setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null)
        {
        	unregisterReceiver(playlistManagerReceiver);
        	playlistManagerReceiver = null;
        }
        
		// setStatusText looks the title view up again later, and position broadcasts are ignored
		// until seekBar is set again.
		titleView = null;
		seekBar = null;
        
        hideRefreshProgress();
		ActivityHooks.stopSession();
	}

    @Override
	protected void onUserLeaveHint()
	{
    	AudioService oldService = audioService;
	}
    
    private View trackInfoView;
    /**
     * Static switch that gates the download items in each row's context menu.
     */
    private static boolean downloadEnabled = true;
    
    /**
     * Shared lookup used in onCreate to find the action bar's button_grid resource by name.
     */
    private static ResourceLookup styleHelper = new ResourceLookup();
	/**
	 * -1 until onCreate resolves it with UiHelper.getActivityIndex. It is also used for action-bar
	 * styling and for the share text's title fallback.
	 */
	int layoutStyle = -1;

}
