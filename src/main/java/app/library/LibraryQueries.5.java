package app.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.audiofx.AudioEffect;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.FragmentActivity;
import app.adapter.DialogRowAdapter;
import app.data.LibraryDatabase;
import app.media.AlbumItem;
import app.media.Artist;
import app.media.ArtistItem;
import app.media.GenreItem;
import app.media.Playlist;
import app.media.Track;
import app.scanner.MusicPlaybackService;
import app.scanner.ScanListener;
import app.sort.SortOption;
import app.ui2.AccentColorUtils;
import app.ui2.PlaylistDialogClickListener;
import app.ui4.DialogClickListener;
import app.ui4.NowPlayingBaseActivity;
import app.ui5.DialogButtonListener;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.util.ArrayList;

// Static helpers and sort options for playlists, artists, album artists, genres and the equalizer.
public abstract class LibraryQueries {

	public static SharedPreferences preferences;

	public static final String[] PLAYLIST_PROJECTION = new String[] {
			MediaStore.Audio.Playlists._ID,
			MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists.DATA };

	/**
	 * Lists playlists sorted by name, leaving out the favourites playlist, which is reached
	 * through isTrackFavorite instead. Returns null only for a null context; a failed query gives
	 * an empty list.
	 */
	public static ArrayList getPlaylists(Context context) {
		if (context == null) { return null; }

		if (LibraryDatabase.isCustomLibraryEnabled(context)) { return LibraryDatabase
				.getPlaylists(context); }

		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(
					MediaStore.Audio.Playlists.getContentUri("external"),
					PLAYLIST_PROJECTION, null, null,
					MediaStore.Audio.Playlists.NAME);

		} catch (Exception ignored) { }

		if (cursor == null) { return new ArrayList(0); }
		int arraySize = cursor.getCount();
		ArrayList ret = new ArrayList(arraySize);

		while (cursor.moveToNext()) {
			String playlistName = cursor.getString(1);
			// Rows without a name are skipped as well.
			if (playlistName != null && !playlistName.equals("BlackPlayer Favorites")) {
				long playlistID = cursor.getInt(0);
				String path = cursor.getString(2);
				
				ret.add(new Playlist(playlistName, path, playlistID));
			}
		}

		cursor.close();
		return ret;
	}

	/**
	 * Returns albums, not tracks, for the given item type. Any other subtype gives null.
	 */
	public final static ArrayList getItemTracks(Context context, Artist artist) {
		if (artist instanceof ArtistItem) {
			return getAlbumsOfArtist(context, artist.id);
		}
		if (artist instanceof AlbumItem) {
			return LibraryDatabase.getAlbumArtistAlbums(context, artist.id);
		}
		if (artist instanceof GenreItem) { return LibraryDatabase
				.getGenreAlbums(context, artist.id); }
		return null;
	}

	/**
	 * Returns -1 when the context is null or when no playlist has that name. If names repeat, the
	 * first row decides.
	 */
	public static int getPlaylistId(Context context, String playlistName) {
		int ret = -1;
		if (context == null) { return -1; }
		if (LibraryDatabase.isCustomLibraryEnabled(context)) { return LibraryDatabase
				.getPlaylistId(context, playlistName); }

		Cursor cur = safeQuery(context,
				MediaStore.Audio.Playlists.getContentUri("external"),
				new String[] { BaseColumns._ID },
				MediaStore.Audio.Playlists.NAME + "=?",
				new String[] { playlistName }, null);
		if (cur != null) {
			cur.moveToFirst();
			if (!cur.isAfterLast()) {
				ret = cur.getInt(0);
			}
			cur.close();
		}
		return ret;
	}


	/**
	 * Returns null for an empty name, when nothing is found, or when any error occurs. If several
	 * rows match, the last one wins.
	 */
	public static ArtistItem getArtistByName(Context context,
			String artistName, boolean useSmartArtist) {
		try {
			if (context == null || artistName == null
					|| artistName.length() == 0) return null;

			
			// With the custom library, smart matching needs both the caller's flag and the
			// "artist_smart" preference.
			if (LibraryDatabase.isCustomLibraryEnabled(context)) {
				// Artist Smart Disabled
				if (!useSmartArtist || !isArtistSmartEnabled(context)) { return LibraryDatabase
						.getArtist(context,
								artistName, false); }

				// Fetch Artist Smart
				return LibraryDatabase.getSmartArtist(context, artistName);
			}

			final String[] projection = new String[] {
					MediaStore.Audio.Artists._ID,
					MediaStore.Audio.Artists.ARTIST,
					MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
					MediaStore.Audio.Artists.NUMBER_OF_TRACKS };
			final String selection = MediaStore.Audio.Artists.ARTIST + " =?";
			final String[] selectionArgs = new String[] { artistName };
			final Cursor cursor = safeQuery(context,
					MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, projection,
					selection, selectionArgs,
					MediaStore.Audio.Artists.ARTIST_KEY);

			ArtistItem item = null;
			while (cursor != null && cursor.moveToNext()) {
				long artistID = cursor.getLong(0);
				String artist = cursor.getString(1);
				int count = cursor.getInt(3);
				int AlbumCount = cursor.getInt(2);
				item = new ArtistItem(count,
						AlbumCount, artistID, artist);
			}

			if (cursor != null) {
				cursor.close();
			}

			return item;
		} catch (Throwable t) { }

		return null;

	}

	/**
	 * Returns 1 on success; any other value is the code of the last tryScanFile attempt. The
	 * playlist title is the file name up to its last '.', for example "Road Trip.m3u" gives "Road
	 * Trip".
	 */
	public static int scanMediaFile(Context context, String filePath) {
		int ret = 0;
		File file = new File(filePath);
		String name;
		if (file.getName().contains(".")) {
			name = file.getName().substring(0,
					file.getName().lastIndexOf('.'));
		} else {
			name = file.getName();
		}

		// Try scanning default path.
		ret = tryScanFile(context, filePath, name);
		// Each fallback below runs only while no attempt has returned 1; the first success ends
		// the search.
		if (ret == 1) { return ret; }

		// Try to convert path to an absolute path.
		if (filePath.startsWith("/file/sdcard/")) {
			try {
				File root = Environment.getExternalStorageDirectory();
				ret = tryScanFile(context, root + filePath.substring(12), name);
			} catch (Throwable t) {
				BPUtils.reportError(t);
			}
		}
		if (ret == 1) { return ret; }

		// Try to convert path to an absolute path.
		if (filePath.startsWith("/document/primary:")) {
			// Only the part after the first ':' is kept, so "/document/primary:Music/a.m3u"
			// becomes "<root>/Music/a.m3u". The rewritten filePath is also what the volume search
			// below reads.
			File root = Environment.getExternalStorageDirectory();
			String convert = filePath.substring(
					filePath.indexOf(":") + 1, filePath.length());
			filePath = root + "/" + convert;
			ret = tryScanFile(context, filePath, name);
		}
		if (ret == 1) { return ret; }
		
		// Try the relative path on every storage volume and its subfolders.
		if (ret != 1) {
			
			File rootStorage = new File("/storage/");
			if (rootStorage.canRead()) {
				File[] files = rootStorage.listFiles();
				if (files != null) {
					// Only document-style paths are tried per volume. Each entry under /storage/
					// is tried first, then each of its subfolders. Inside that inner loop every
					// result overwrites ret, so only the last subfolder's outcome is returned.
					if (filePath.startsWith("/document")) {
						String relativePath = filePath.substring(
								filePath.indexOf(":") + 1, filePath.length());
						
						for (File f : files) {
							ret = tryScanFile(context, f.getAbsolutePath() + "/" + relativePath, name);
							if (ret == 1){
								break;
							}
							else if (ret != 1
									&& f.listFiles() != null) {
								for (File f2 : f.listFiles()) {
									ret = tryScanFile(context,
											f2.getAbsolutePath() + "/"
													+ relativePath, name);
								}
							}
						}
					}
				}
			}
		}

		if (BPUtils.sdkAtLeast29 && ret != 1) {
			filePath.startsWith("/document/");
		}

		return ret;
	}

	/**
	 * Result codes: 1 means saved by savePlaylist, 2 means the file is not readable, 3 means the
	 * file holds no tracks, and 4 means a missing argument or an exception. Any other value is
	 * whatever savePlaylist returns.
	 */
	public static int tryScanFile(Context context, String filePath,
			String title) {
		if (context == null || filePath == null || title == null) { return 4; }

		File file = new File(filePath);
		if (!file.canRead()) return 2;
		try {
			final ArrayList tracks = readPlaylistFile(context, filePath);
			boolean playlistFileValid = tracks != null && !tracks.isEmpty();
			if (!playlistFileValid) return 3;
			return savePlaylist(context, filePath, title, tracks);
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return 4;
		}
	}

	/**
	 * Replaces the stored tracks of an existing playlist with the current contents of its file,
	 * then records the file's modification time. This uses the same codes as tryScanFile: 1 on
	 * success, 3 if the file is empty, and 4 for a missing path, an id of -1 or any failure. A
	 * playlist object of null is not checked.
	 */
	public static int updatePlaylistModified(Context context, Playlist playlist) {
		if (context == null) { return 4; }

		// Read Playlist File from Storage
		final String filePath = playlist.path;
		if (filePath == null) return 4;
		if (playlist.id == -1) return 4;
		try {
			final ArrayList tracks = readPlaylistFile(context,
					filePath);
			if (tracks == null || tracks.isEmpty()) return 3;

			// Clearing comes first, and adding runs only if clearing succeeded. If the add fails,
			// the playlist is left empty and 4 is returned.
			boolean writeSuccess = LibraryDatabase.clearPlaylistTracks(
					context, playlist)
					&& LibraryDatabase.addTracksToPlaylist(context,
							tracks, playlist);

			if (writeSuccess) {
				try {
					ContentValues vals = new ContentValues(1);
					File file = playlist.getFile();
					// When there is no file, 0 is stored as the modification time.
					long lastModified = 0;
					if (file != null) {
						lastModified = file.lastModified();
					}
					vals.put("last_modified", lastModified);
					SQLiteDatabase slqdb = LibraryDatabase.getInstance(context)
							.getWritableDatabase();
					slqdb.update("audio_playlists", vals, "id == " + playlist.id, null);
					return 1;
				} catch (Exception ignored) {
					boolean rude = BPUtils.sdkAtLeast22;
					return 4;
				}
			}
		} catch (Throwable t) {
			BPUtils.reportError(t);
		}
		return 4;
	}

	/**
	 * Returns the number of files that scanned with code 1. The cancel check happens before the
	 * progress report, so a cancelled scan reports nothing for the current file. The observer must
	 * not be null once the list is non-empty.
	 */
	public static int scanFiles(final Context context,
			File[] filteredFileList, ScanListener observer) {
		if (context != null && !BPUtils.isArrayEmpty(filteredFileList)) {
			int count = 0;
			
			for (int index = 0; index < filteredFileList.length; index++) {
				File file = filteredFileList[index];
				if (observer.isCancelled()){
					break;
				}

				// Progress is given as total, 1-based position, and successes so far, for example
				// (10, 3, 2, name) while the third of ten files is handled.
				observer.onProgress(filteredFileList.length, index + 1, count,
						file.getName());

				if (scanMediaFile(context, file.getAbsolutePath()) == 1) {
					count++;
				} else {
					file.getName();
				}
			}

			return count;
		}
		return 0;
	}

	/**
	 * Each row id is turned into a full Track by a separate lookup; ids that resolve to null are
	 * dropped. Returns null for a null context or an id of -1, and an empty list when the query
	 * fails.
	 */
	public static ArrayList getArtistTracks(final Context context, 
			final long artistID) {
		if (context == null || artistID == -1) return null;

		if (LibraryDatabase.isCustomLibraryEnabled(context)) { return LibraryDatabase
				.getArtistTracks(context, artistID); }

		final String selection = MediaStore.Audio.AudioColumns.ARTIST_ID + " == "
				+ artistID;
		final String sort = LibraryQueries.getTrackSortOrder(context,
				"Artist", "album,track");
		final String[] projection = { BaseColumns._ID };

		final Cursor cursor = MediaQueryUtils.queryTracks(
				context, sort, projection, selection);
		if (cursor == null) return new ArrayList(0);

		final ArrayList<Track> tracks = new ArrayList<Track>(
				cursor.getCount());
		while (cursor.moveToNext()) {
			int trackId = cursor.getInt(0);
			Track track = MediaQueryUtils.getTrack(context, trackId);
			if (track != null) {
				tracks.add(track);
			}
		}

		cursor.close();

		return tracks;

	}

	/**
	 * Reports that the music session of the shared playback controller has ended, so external
	 * effect panels stop applying to it.
	 */
	public static void closeEqualizerSession(MusicPlaybackService service) {
		Intent audioEffectIntent = new Intent(
				AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);

		audioEffectIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION,
				AudioState.playbackController.getAudioSessionId());
		audioEffectIntent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME,
				service.getPackageName());
		audioEffectIntent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE,
				AudioEffect.CONTENT_TYPE_MUSIC);

		service.sendBroadcast(audioEffectIntent);
	}

	public static void openEqualizer(FragmentActivity activity) {
		try {
			Intent intent = new Intent(
					AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
			intent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE,
					AudioEffect.CONTENT_TYPE_MUSIC);
			int sessionID = AudioState.playbackController.getAudioSessionId();
			intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, sessionID);
			// The request code 0 is ignored here. A device with no panel to handle this throws,
			// which falls through to the alert below.
			activity.startActivityForResult(intent, 0);
		} catch (Exception e) {
			try {
				// The alert is shown only on the main thread, because Crouton touches views.
				if (BPUtils.isMainThread()) {
					Crouton.cancelAllCroutons();
					Crouton.showText(activity,
							R.string.no_stock_equalizer_found, Style.ALERT);
				}
			} catch (Exception e1) { }
		}
	}

	/**
	 * Keys are stored as "Artist_Sorting_" followed by the key. The default is returned whenever
	 * the shared preferences cannot be initialised.
	 */
	public static final String getArtistSortOrder(Context context, String key,
			String defaultOrder) {
		if (!initDefaultPreferences(context)) { return defaultOrder; }
		return preferences.getString("Artist_Sorting_".concat(key), defaultOrder);
	}

	public static final ColumnSelector ARTWORK_CACHE_LARGE = 
			new ColumnSelector(10);
	public static final ColumnSelector ARTIST_GROUPER = 
			new ColumnSelector(0);
	public static final ColumnSelector SORT_MODE_7 = 
			new ColumnSelector(7);
	public static final ColumnSelector ALBUM_GROUPER = new ColumnSelector(9);

	public static final SortOption SORT_TRACKS_COUNT = new SortOption(
			R.string.sort_tracks, "number_of_tracks DESC");

	public final static SortOption sortYearAscending = new SortOption(
			R.string.sort_year_ascending, "year ASC, album_key ASC, disc , track");

	public final static SortOption sortYearDescending = new SortOption(
			R.string.sort_year_descending, "year DESC, album_key ASC, disc , track");

	public final static SortOption sortAlbumTrackNumber = new SortOption(
			R.string.sort_album_track_number, "disc, track, data");

	public final static SortOption sortAlbumAsc = new SortOption(
			R.string.sort_album_asc, "album_key ASC, disc , track");

	public final static SortOption sortAlbumDesc = new SortOption(
			R.string.sort_album_desc, "album_key DESC, disc , track");

	public final static SortOption sortArtistAlbumAscending = new SortOption(
			R.string.sort_artist_asc, "artist_key ASC, album_key ASC, disc , track");

	public final static SortOption sortArtistAlbumDescending = new SortOption(
			R.string.sort_artist_desc, "artist_key DESC, album_key ASC, disc , track");

	public final static SortOption SORT_FILEPATH_ASC = new SortOption(
			R.string.sort_filepath_ascending, "data ASC");

	public final static SortOption SORT_ALBUM_TITLE_ASC = new SortOption(
			R.string.sort_Title_AZ, MediaStore.Audio.Media.ALBUM_KEY);

	public final static SortOption sortAlbumKeyDesc = new SortOption(
			R.string.sort_Title_ZA, MediaStore.Audio.Media.ALBUM_KEY + " DESC");

	public final static SortOption SORT_MIN_YEAR_DESC_ALBUM = new SortOption(
			R.string.sort_year_descending, "minyear DESC, album_key");

	public final static SortOption sortMostPlayedThisMonth = new SortOption(
			R.string.sort_most_played_this_month,
			"play_count_segment DESC, album_key");

	public final static SortOption sortAlbumArtistDesc = new SortOption(
			R.string.sort_artist_desc, "album_artist_key DESC, album_key");

	public final static SortOption sortArtistAsc = new SortOption(
			R.string.sort_Title_AZ, "artist_key ASC");

	public final static SortOption sortArtistKeyDesc = new SortOption(
			R.string.sort_Title_ZA,
			MediaStore.Audio.Artists.ARTIST_KEY + " DESC");

	public final static SortOption sortAlbumArtistMostPlayedAllTime = new SortOption(
			R.string.sort_most_played_all_time,
			"play_count_total DESC, album_artist_key");

	public final static SortOption sortComposerAsc = new SortOption(
			R.string.sort_Title_AZ, MediaStore.Audio.Media.COMPOSER
					+ " COLLATE NOCASE COLLATE LOCALIZED ASC");

	/**
	 * Smart artist matching never applies without the custom library, and it is on by default
	 * there.
	 */
	public static boolean isArtistSmartEnabled(Context context) {
		boolean isMetadatEnabled = LibraryDatabase
				.isCustomLibraryEnabled(context);

		if (!isMetadatEnabled) return false;

		SharedPreferences mpreferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean smart = mpreferences.getBoolean("artist_smart", true);

		return smart;
	}


	/**
	 * Artists are matched by id or by name through LIKE, so tracks listed under variant artist
	 * names are included. Returns null for null input or an unknown subtype.
	 */
	public static ArrayList getItemTracksSmart(final Artist artist,
			final Context context, boolean smart) {
		if (context == null || artist == null) return null;
		
		if (artist instanceof ArtistItem) {
			if (!smart || !isArtistSmartEnabled(context)) { return getArtistTracks(
					context, artist.id); }

			ArtistItem artistAlbumArtist = (ArtistItem) artist;
			if (LibraryDatabase.isCustomLibraryEnabled(context)) {
				long artistAlbumArtistId = artistAlbumArtist.id;
				String mArtistKey = artistAlbumArtist.name;

				String sortorder = getTrackSortOrder(context,
						"Artist_Custom", "album_key ASC, disc , track");
				// The argument count from getArtistLikeArgs must equal the number of '?' markers
				// in getArtistLikeClause.
				String[] option = LibraryDatabase.getArtistLikeArgs(mArtistKey);

				StringBuilder whereArtist = new StringBuilder();
				whereArtist.append("artist_id == " + artistAlbumArtistId + " OR ");
				whereArtist.append(LibraryDatabase.getArtistLikeClause());

				return LibraryDatabase.queryTracks(context,
						whereArtist.toString(), sortorder, null, option);
			} else {
				final String selection = MediaStore.Audio.AudioColumns.ARTIST_ID + " == "
						+ artist.id;
				final String[] projection = { BaseColumns._ID };
				final String sort = LibraryQueries.getTrackSortOrder(
						context, "Artist", "album,track");
				final Cursor cursor = MediaQueryUtils.queryTracks(
						context, sort, projection, selection);
				if (cursor == null) return new ArrayList(0);
				final ArrayList<Track> tracks = new ArrayList<Track>(
						cursor.getCount());
				while (cursor.moveToNext()) {
					int trackId = cursor.getInt(0);
					Track track = MediaQueryUtils.getTrack(context,
							trackId);
					if (track != null) {
						tracks.add(track);
					}
				}
				cursor.close();

				return tracks;
			}
		}
		if (artist instanceof AlbumItem) {
			if (!smart || !isArtistSmartEnabled(context)) {
				return LibraryDatabase.getAlbumArtistTracks(context, artist.id);
			}

			long mArtistKey = artist.id;
			String mAlbumArtistKey = artist.name;
			final boolean rude = BPUtils.sdkAtLeast22;

			final String sortorderAlbum = getTrackSortOrder(context,
					"AlbumArtist", "album_key ASC, disc , track");

			String[] option = LibraryDatabase.getArtistLikeArgs(mAlbumArtistKey);

			StringBuilder whereAlbum = new StringBuilder();
			whereAlbum.append("album_artist_id == " + mArtistKey + " OR ");

			StringBuilder projection = new StringBuilder();
			// This builds 25 "album_artist LIKE ?" terms joined by OR. The option array must
			// therefore supply exactly 25 arguments, or the bind fails.
			for (int i = 0; i < 25; i++) {
				
				if (i == 0) {
					projection
							.append("album_artist LIKE ?");
				} else {
					projection
							.append(" OR album_artist LIKE ?");
				}
			}

			whereAlbum.append(projection.toString());

			return LibraryDatabase.queryTracks(context,
					whereAlbum.toString(), sortorderAlbum, null, option);
		}

		else if (artist instanceof GenreItem) { return LibraryDatabase
				.getGenreTracks(context, artist.id); }
		return null;
	}

	/**
	 * Any failure to look up the favourites playlist counts as "not a favourite".
	 */
	public static boolean isTrackFavorite(Context context, Track track) {
		if (context != null && track != null) {
			int playlistId = -1;
			try {
				playlistId = getPlaylistId(context, "BlackPlayer Favorites");
			} catch (Exception ignored) { }
			if (playlistId != -1) {
				return isTrackInPlaylist(playlistId, track.id, context);
			}
		}
		return false;
	}

	/**
	 * The list rows follow the order of modes, and PlaylistDialogClickListener receives that same
	 * array so a chosen row maps back to its option. Any failure to show the dialog is ignored.
	 */
	public final static void showSortDialog(Activity activity,
			Runnable runnable, String extra, SortOption[] modes) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				activity);
		alertDialogBuilder.setTitle(R.string.Sort);
		
		ArrayList<String> stringArray = new ArrayList<String>(modes.length);
		for (SortOption sortOption : modes) {
			stringArray.add(activity.getString(sortOption.titleRes));
		}
		DialogRowAdapter adapter = new DialogRowAdapter(activity, stringArray);
		DialogInterface.OnClickListener listener = new PlaylistDialogClickListener(
				activity, runnable, extra, modes);
		alertDialogBuilder.setAdapter(adapter, listener);

		alertDialogBuilder.setNegativeButton(android.R.string.cancel,
				new DialogButtonListener(20));
		alertDialogBuilder.setCancelable(true);
		try {
			alertDialogBuilder.show();
		} catch (Exception ignored) {
		}

	}

	/**
	 * Despite the parameter name, the ids are matched against artist _id. Array slots follow the
	 * cursor's sort order, not the input order. Returns null for empty input or a failed query. A
	 * null array throws.
	 */
	public static ArtistItem[] getArtistsByIds(long[] trackIds,
			Context context) {
		if (context == null || trackIds.length == 0) return null;
		final String[] projection = new String[] { MediaStore.Audio.Artists._ID,
				MediaStore.Audio.Artists.ARTIST,
				MediaStore.Audio.Artists.NUMBER_OF_ALBUMS,
				MediaStore.Audio.Artists.NUMBER_OF_TRACKS };
		final String selection = "_id IN ("
				+ BPUtils.joinIds(trackIds) + ")";
		final String sortOrder = MediaStore.Audio.Artists.DEFAULT_SORT_ORDER;

		final Cursor cursor = safeQuery(context,
				MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, projection,
				selection, null, sortOrder);

		if (cursor != null) {
			ArtistItem[] items = new ArtistItem[cursor.getCount()];
			int i = 0;
			while (cursor.moveToNext()) {
				long artistID = cursor.getLong(0);
				String artist = cursor.getString(1);
				int count = cursor.getInt(3);
				int AlbumCount = cursor.getInt(2);
				items[i] = new ArtistItem(count,
						AlbumCount, artistID, artist);
				i++;
			}
			cursor.close();
			return items;

		} else {
			return null;
		}
	}


	/**
	 * Retrieve if Hide Small Artists is set to 'On' in Preferences
	 * 
	 * @return <code>true</code> if set on, <code>false</code> otherwise
	 */
	public static boolean isHideSmallArtists(Context context) {
		if (context == null) return false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("hide_small_artists", false);
	}

	public static boolean isHideSmallGenres(Context context) {
		if (context == null) return false;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean("genre_hide_small", false);
	}

	/**
	 * This only does anything on API 29 and above. Inside the now-playing activity it shows a long
	 * snackbar with an OK button; otherwise it shows a short toast.
	 */
	public static void showPlaylistAddError(Context context) {
		if (!BPUtils.sdkAtLeast29 || context == null) return;

		String mymsg = "Cannot add music to Playlist.\nSwitch to 'BlackPlayer Custom Library' "
				+ "in Metadata Settings -> Select Audio Library to resolve this.";

		if (context instanceof NowPlayingBaseActivity) {
			final NowPlayingBaseActivity mainActivity = (NowPlayingBaseActivity) context;
			if (mainActivity.slidingPanel != null) {
				h4.k snackbar = h4.k
						.f(mainActivity.slidingPanel, mymsg, 18000);
				snackbar.g(android.R.string.ok, new DialogClickListener(3));
				TextView snackTV = (TextView) snackbar.i
						.findViewById(R.id.snackbar_text);
				snackTV.setMaxLines(6);
				snackbar.k = 24000;
				snackbar.h(AccentColorUtils
						.getCurrentAccentColor(context));
				snackbar.i();
				return;
			}
		}

		BPUtils.showToast(context, mymsg, Toast.LENGTH_SHORT);
	}

	/**
	 * Only the exact value "Stock Equalizer" selects the system equalizer; any other value,
	 * including the default, does not.
	 */
	public static boolean isStockEqualizer(ContextWrapper context) {
		if (context == null) return false;
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String equalizerType = preferences.getString("equalizer_type",
				"BlackPlayer Equalizer");
		return equalizerType.equals("Stock Equalizer");
	}

	public static final GroupKey GENRE_ORDER_MAP = new GroupKey(15);

	public static final GroupKey durationSorter = 
			new GroupKey(12);

	public static final GroupKey keyThirteen = 
			new GroupKey(13);
	public static final GroupKey groupFourteen = 
			new GroupKey(14);

	public static final GroupKey composerSorter = 
			new GroupKey(26);

	public static final GroupKey groupEighteen = 
			new GroupKey(18);
	public static final GroupKey keyTwo = new GroupKey(16);
	public static final GroupKey keySixteen = 
			new GroupKey(17);

}
