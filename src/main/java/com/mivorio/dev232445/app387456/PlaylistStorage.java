package com.mivorio.dev232445.app387456;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A playlist kept as JSON in a file of the app's private files, with the time it was saved.
 * The playlist service loads the file on its worker thread, checks its age, then reads the
 * playlist; it may cancel a load from its main thread.
 */
public final class PlaylistStorage extends PlaylistTask {
	/** When the stored copy was saved, in milliseconds since the epoch. */
	public long timestamp;
	/** The playlist to save, or the one load read. */
	private Playlist playlist;

	/**
	 * For loading.
	 */
	public PlaylistStorage() {
	}

	/**
	 * For saving the playlist.
	 */
	public PlaylistStorage(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Reads the file and its timestamp. A file that holds no playlist leaves the task failed.
	 *
	 * @throws java.io.FileNotFoundException when there is no such file
	 */
	public void load(Context context, String filename) throws IOException {
		moveTo(TaskState.RUNNING);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = context.openFileInput(filename);
		try {
			byte[] buffer = new byte[8192];
			for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
				bytes.write(buffer, 0, count);
			}
		}
		finally {
			in.close();
		}
		try {
			JSONObject json = new JSONObject(bytes.toString("UTF-8"));
			JSONArray tracks = json.getJSONArray("tracks");
			List<AudioItem> items = new ArrayList<AudioItem>();
			for (int i = 0; i < tracks.length(); i++) {
				JSONObject track = tracks.getJSONObject(i);
				AudioItemBuilder builder = new AudioItemBuilder();
				builder.uri = track.getString("uri");
				builder.url = track.getString("url");
				builder.title = track.getString("title");
				builder.description = track.getString("description");
				builder.date = track.getString("date");
				builder.artist = track.getString("artist");
				builder.album = track.getString("album");
				builder.sourceType = SourceType.valueOf(track.getString("type"));
				builder.duration = track.getInt("duration");
				items.add(builder.build());
			}
			this.playlist = new Playlist(json.getString("id"), json.getString("title"), json.getString("folder"),
					json.getString("ownerName"), json.getString("ownerClassName"),
					PlaylistMode.valueOf(json.getString("mode")), items);
			this.playlist.setCurrentIndex(json.getInt("currentIndex"));
			this.timestamp = json.getLong("timestamp");
			moveTo(TaskState.FINISHED);
		}
		catch (JSONException | IllegalArgumentException e) {
			moveTo(TaskState.FAILED);
		}
	}

	/**
	 * Returns the playlist that load read.
	 */
	public Playlist readPlaylist(Context context) {
		return this.playlist;
	}

	/**
	 * Writes the playlist to the file, stamped with the current time.
	 */
	public void save(Context context, String filename) throws IOException {
		moveTo(TaskState.RUNNING);
		long now = System.currentTimeMillis();
		byte[] data;
		try {
			JSONArray tracks = new JSONArray();
			for (AudioItem item : this.playlist.getTracks()) {
				tracks.put(new JSONObject().put("uri", item.getUri()).put("url", item.getUrl())
						.put("title", item.getTitle()).put("description", item.getDescription())
						.put("date", item.getDate()).put("artist", item.getArtist()).put("album", item.getAlbum())
						.put("type", item.getTrackType().name()).put("duration", item.getDuration()));
			}
			data = new JSONObject().put("timestamp", now).put("id", this.playlist.getId())
					.put("title", this.playlist.getTitle()).put("folder", this.playlist.getFolder())
					.put("ownerName", this.playlist.getOwnerName())
					.put("ownerClassName", this.playlist.getOwnerClassName())
					.put("mode", this.playlist.getMode().name())
					.put("currentIndex", this.playlist.getCurrentIndex()).put("tracks", tracks)
					.toString().getBytes("UTF-8");
		}
		catch (JSONException e) {
			throw new IOException(e);
		}
		OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
		try {
			out.write(data);
		}
		finally {
			out.close();
		}
		this.timestamp = now;
		moveTo(TaskState.FINISHED);
	}

	public boolean isFailed() {
		return this.state == TaskState.FAILED;
	}
}
