package app.library;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.SubMenu;
import androidx.fragment.app.FragmentActivity;

import app.callbacks.BuiltInPreset;
import app.callbacks.FilePreset;
import app.data.LibraryDatabase;
import app.jobs.GenreImageUpdate;
import app.helpers.M3uFormatter;
import app.media.Playlist;
import app.media.Track;
import app.sort.SortOption;
import app.task.Utils;
import app.ui4.MainActivityBase;
import app.ui5.MenuActionListener;

import com.ixvivio.blackplayerfree.activities.ShortcutActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class LibraryQueries {
	
	public static final String[] albumProjection = new String[]{
		MediaStore.Audio.Albums._ID,
		MediaStore.Audio.Albums.ALBUM, 
		MediaStore.Audio.Albums.NUMBER_OF_SONGS,
		MediaStore.Audio.Albums.ARTIST
	};

	public static final String[] ARTIST_PROJECTION = new String[] {
		MediaStore.Audio.Media._ID, 
		MediaStore.Audio.Media.DATA
	};
	
	/* CACHED REUSABLE FIELDS */

	public static final GroupKey ID_CACHE_10 = new GroupKey(10); 
	public static final ColumnSelector ARTWORK_CACHE_LARGE = new ColumnSelector(10);
	public static final ColumnSelector ARTWORK_CACHE_XLARGE = new ColumnSelector(20);
	public static final ColumnSelector ARTIST_GROUPER = new ColumnSelector(0);
	public static final ColumnSelector ARTWORK_CACHE_SMALL = new ColumnSelector(6);
	public static final ColumnSelector ALBUM_GROUPER = new ColumnSelector(9);
	public static final ColumnSelector ARTWORK_CACHE_HUGE = new ColumnSelector(11);
	
	public static final GroupKey ID_CACHE_19 = new GroupKey(19); 
	public static final GroupKey ID_CACHE_20 = new GroupKey(20); 
	public static final GroupKey ID_CACHE_21 = new GroupKey(21); 
	public static final GroupKey ID_CACHE_22 = new GroupKey(22); 
	public static final GroupKey GROUP_MODE_23 = new GroupKey(23); 
	public static final GroupKey ID_CACHE_24 = new GroupKey(24); 
	public static final GroupKey ID_CACHE_25 = new GroupKey(25); 
	
	public static final SortOption
		sortAlbumCountDesc = new SortOption(R.string.sort_albums, "number_of_albums DESC"),
		SORT_ALBUM_ARTIST_ASC = new SortOption(R.string.sort_album_artist_asc, "album_artist_key ASC , album_key ASC, disc , track"),
		SORT_TRACK_COUNT = new SortOption(R.string.sort_tracks, "numsongs DESC, album_key"),
		sortAlbumTitleDesc = new SortOption(R.string.sort_Title_ZA, "album_key DESC"),
		sortAlbumKeyDesc = new SortOption(R.string.sort_Title_ZA, "album_key DESC"),
		sortArtistKeyDesc = new SortOption(R.string.sort_Title_ZA, "artist_key DESC"),
		SORT_ALBUM_TITLE_ASC = new SortOption(R.string.sort_Title_AZ, "album_key"),
		sortAlbumDateAddedDesc = new SortOption(R.string.sort_date_added_desc, "date_added DESC, album_key"),
		sortArtistMostPlayedMonth = new SortOption(R.string.sort_most_played_this_month, "play_count_segment DESC, artist_key"),
		sortMostPlayedThisMonth = new SortOption(R.string.sort_most_played_this_month, "play_count_segment DESC, album_key"),
		sortMostPlayedMonth = new SortOption(R.string.sort_most_played_this_month, "play_count_segment DESC"),
		SORT_MIN_YEAR_DESC_ALBUM = new SortOption(R.string.sort_year_descending, "minyear DESC, album_key"),
		SORT_MOST_PLAYED_ALL_TIME = new SortOption(R.string.sort_most_played_all_time, "play_count_total DESC"),
		SORT_FILEPATH_ASC = new SortOption(R.string.sort_filepath_ascending, "data ASC"),
		SORT_DURATION_ASC = new SortOption(R.string.sort_duration_asc, "duration ASC");

	/** Shared preferences set up by initDefaultPreferences and initPreferences */
	public static SharedPreferences defaultPrefs, bassBoostPrefs;
	
	public static void addCheckableMenuItem(MainActivityBase ctx, SubMenu sub, int onClickId,
			int titleId, int currentId, int sortOrder) {
		// The item shows as checked when it is the currently selected option. All items go in
		// group 3 and use sortOrder as both id and order.
		boolean checked = currentId == onClickId;
		sub.add(3, sortOrder, sortOrder, titleId).setCheckable(true).setChecked(checked).
			setOnMenuItemClickListener(new MenuActionListener(ctx, onClickId, 1));
	}
	
	public static short getBassBoostStrength(ContextWrapper ctx) {
		if (!initPreferences(ctx))
			return 0;
		// The stored int is narrowed to short. Unready preferences give strength 0.
		return (short) bassBoostPrefs.getInt("bassboost_strength", 0);
	}
	
	public static ArrayList getEqualizerPresets(FragmentActivity activity, Equalizer equalizer) {
		final short mNumberOfPresets = equalizer.getNumberOfPresets();
		final ArrayList presets = new ArrayList(mNumberOfPresets);
		// The custom entry uses 4215 as its id so it cannot collide with built-in indexes 0..n-1.
		// The list therefore holds n+1 entries.
		presets.add(new BuiltInPreset(activity.getString(R.string.preset_custom), (short)4215));
		for (short i = 0; i < mNumberOfPresets; i++) {
			presets.add(new BuiltInPreset(equalizer.getPresetName(i), i));
		}
		boolean unused = BPUtils.sdkAtLeast22;
		return presets;
	}

	/**
	 * The stream is closed on success and closed again in finally, so a second close must be
	 * harmless. A failure on that second close is swallowed.
	 */
	public static void writePlaylistToStream(List<Track> tracks, String name, OutputStream os) throws IOException {
		try {
			String playlistString = M3uFormatter.format(name, tracks);
			os.write(playlistString.getBytes());
			os.close();
		} finally {
			try {
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				boolean unused = BPUtils.sdkAtLeast22;
			}
		}
	}

	public static File getPlaylistFile(Context context, Playlist playlist) {
		String musicFolder = BPUtils.getPlaylistFolder();
		if (musicFolder == null) {
			return null;
		}
		try {
			String title = BPUtils.sanitizeFileName(playlist.name);
			if (BPUtils.isEmpty(title))
				title = context.getString(R.string.Playlist_placeholder_name);
			title = title.trim();
			// The name is sanitized, replaced by the placeholder when empty, then trimmed before
			// ".m3uBackup" is added. A name made only of spaces therefore gives a file called
			// ".m3uBackup".
			return new File(musicFolder, title + ".m3uBackup");			
		} catch (Throwable e) { BPUtils.logException(e); }
		return null;
	}
	
    public static boolean isMergeAlbumsEnabled(Context context) {
    	return context != null && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("merge_albums", false);
    }

	public static boolean saveEqualizerLevels(Equalizer equalizer, ContextWrapper context) {
		if (context != null) {

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// When equalizer_fix_leave is set, the five stored band levels are applied directly
			// instead of a preset. Missing keys default to level 0.
			if (!preferences.getBoolean("equalizer_fix_leave", false)) {
				short currentPreset = -1;

				try {
					// With no stored preset the default is 4215, the "custom" id that
					// getEqualizerPresets puts first. 4214 selects a preset loaded from a file.
					// Any other value is a built-in preset index passed to usePreset.
					currentPreset = (short) preferences.getInt("current_preset", 4215);
					if (currentPreset == 4214) {
						FilePreset filePreset = loadEqualizerPresetFile(context);
						if (filePreset != null)
							return filePreset.applyTo(equalizer);
						return false;
					}

					if (currentPreset == 4215) {
						Equalizer.Settings set = null;
						try {
							String config = preferences.getString("equalizer_config", null);
							if (config != null)
								set = new Equalizer.Settings(config);
						} catch (Throwable e) {
							BPUtils.logException(e);
						}

						if (set != null)
							equalizer.setProperties(set);
					} else {
						equalizer.usePreset(currentPreset);
					}
				} catch (Throwable e) {}
				return true;
			} else {
				
				// Exactly five bands are written, indexes 0 to 4. An equalizer with fewer bands
				// throws on setBandLevel, which is logged and returns false.
				short[] bandLevels = new short[5];
				bandLevels[0] = (short) preferences.getInt("Equalizer_Band1", 0);
				bandLevels[1] = (short) preferences.getInt("Equalizer_Band2", 0);
				bandLevels[2] = (short) preferences.getInt("Equalizer_Band3", 0);
				bandLevels[3] = (short) preferences.getInt("Equalizer_Band4", 0);
				bandLevels[4] = (short) preferences.getInt("Equalizer_Band5", 0);
				
				try {
					equalizer.setEnabled(true);
					equalizer.setBandLevel((short)0, bandLevels[0]);
					equalizer.setBandLevel((short)1, bandLevels[1]);
					equalizer.setBandLevel((short)2, bandLevels[2]);
					equalizer.setBandLevel((short)3, bandLevels[3]);
					equalizer.setBandLevel((short)4, bandLevels[4]);
					return true;
				} catch (Throwable t) {
					BPUtils.logException(t);
					return false;
				}				
			}
		}
		return false;
	}
	
	public static boolean addTracksToFavorites(Context ctx, List tracks) {
		if (ctx == null || tracks == null) {
			return false;
		}
		
		return addTracksWithLabel(tracks, ctx, tracks.size() + " " + ctx.getString(R.string.tracks_lowercase));
	}

	public static final String getComposerSortOrder(Context ctx) {
		if (!initDefaultPreferences(ctx)) {
			// This same default is used both when preferences cannot be initialized and when the
			// key is absent.
			return "composer COLLATE NOCASE COLLATE LOCALIZED ASC";
		} else {
			return defaultPrefs.getString("Composer_Sorting_default",
					"composer COLLATE NOCASE COLLATE LOCALIZED ASC");
		}
	}
	
	public static boolean moveTrackInPlaylist(FragmentActivity activity,
			Track track, Track nextTrack, final long playlistId, int from, int to) {
		
		int mPlaysSucceeded = 0;
		try {
			// Move order in content resolver
			if (LibraryDatabase.useInternalDatabase(activity)) {
				return LibraryDatabase.moveTrack(activity, playlistId, track, nextTrack, from, to);
			} else {
				final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",
							playlistId).buildUpon().appendEncodedPath(String.valueOf(from)).appendQueryParameter("move", "true").build();
				ContentValues cv = new ContentValues();				
				cv.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, to);
				// Content-provider playlist move: the member row is addressed by its current
				// position ("from") with move=true, and PLAY_ORDER carries the target position.
				// Success means the update reported at least one changed row.
				mPlaysSucceeded += activity.getContentResolver().update(uri, cv, null, null);					
				return mPlaysSucceeded != 0;
			}
		} catch (UnsupportedOperationException e) {
			BPUtils.logException(e);
		} catch (IllegalArgumentException e) {
			BPUtils.logException(e);
		} 
		return false;
		
	}

	public static boolean addTrackToPlaylistEnd(Context context, Playlist playlist, Track track) {
		// An id of -1 means no row exists yet, so neither playlist nor track can be linked.
		if (context == null || playlist == null || track == null || track.id == -1L || playlist.id == -1L) {
			return false;
		}
		
		if (LibraryDatabase.useInternalDatabase(context)) {

			try {
				SQLiteOpenHelper helper = LibraryDatabase.getDatabaseHelper(context);
				if (helper == null) 
					return false;

				// Rows come back highest play_order first, so the first row holds the current
				// maximum. An empty playlist leaves order at 0 and the track is added at 1.
				Cursor cursor = helper.getReadableDatabase().query("audio_playlists_map", new String[] {"play_order"}, "playlist_id = " + playlist.id, null, null, null, "play_order DESC");
				if (cursor != null) {
					int order = 0;
					if (cursor.getCount() != 0) {
						cursor.moveToFirst();
						order = cursor.getInt(0);
					}
					cursor.close();
					return LibraryDatabase.addTrack(context, track, playlist, order+1);
				}
			} catch (Exception error) {
				BPUtils.logException(error);
			}
			return false;
		} else {
			try {
				// The MediaStore path starts from 1 rather than 0, so a track added to an empty
				// playlist gets order 2 here, but order 1 on the internal database path.
				int order = 1;
				final String[] projection = new String[] { MediaStore.Audio.Playlists.Members.PLAY_ORDER };
				final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.id);
				Cursor cursor = context.getContentResolver().query(uri, projection, null, null, MediaStore.Audio.Playlists.Members.PLAY_ORDER + " DESC ");
				if (cursor != null) {

					if (cursor.moveToFirst())
						order = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.Playlists.Members.PLAY_ORDER));
					cursor.close();
				}
				return addSongToPlaylist(context, track, playlist, order+1);
			} catch (Throwable error) {
				BPUtils.logException(error);
			}
		}
		
		return false;

	}
	
	public static FilePreset loadEqualizerPresetFile(Context context) {
		FilePreset preset = null;
		if (context != null) {
			final SharedPreferences preferences = PreferenceManager
					.getDefaultSharedPreferences(context);
			String path = preferences.getString("preset_file", null);
			if (!BPUtils.isEmpty(path)) {
				try {
					preset = FilePreset.fromFile(new File(path));
					return preset;
				} catch (Throwable error) { 
					BPUtils.logException(error); 
				}
			}
		}
		return null;
	}

	public static Playlist mergePlaylists(Context context, ArrayList<Playlist> playlists) {
		// A null playlist list throws here. One playlist is returned unchanged with no database
		// work.
		if (context == null || playlists.isEmpty())
			return null;

		if (playlists.size() == 1)
			return playlists.get(0);

		// Use one of the playlists as target
		Playlist playlist = playlists.remove(0);

		ArrayList<Track> oldTracks = getPlaylistSongs(context, playlist.id);
		ArrayList<Track> newTracks = new ArrayList<>();

		for (Playlist p : playlists) { 
			ArrayList<Track> playlistTracks = getPlaylistSongs(context, p.id);
			for (Track track : playlistTracks) {				
				// Tracks already in the target, or already taken from an earlier source, are
				// skipped; equality is Track.equals. Each source playlist is deleted after it has
				// been read, before anything is added to the target.
				if (!oldTracks.contains(track) && !newTracks.contains(track)) {
					newTracks.add(track);
				}
			}
			
			// Delete old playlist
			deletePlaylist(context, p);
		}

		// Add them to the original playlist
		addSongListToPlaylist(context, newTracks, playlist, true);
		return playlist;
	}

	public static boolean addTracksWithLabel(List<Track> tracks, Context context, String label) {
		if (context == null)
			return false;

		if (BPUtils.isEmptyList(tracks)) {
			if ((context instanceof Activity)) {
				Crouton.cancelAllCroutons();
				Crouton.showText((Activity) context, R.string.No_Tracks_found, de.keyboardsurfer.android.widget.crouton.Style.QUICKADD);
				return false;
			} else {
				BPUtils.showToastResource(context, R.string.No_Tracks_found);
				return false;
			}
		}
		
		// Find the favorites playlist
		Playlist favoritesList = getFavoritesPlaylist(context);

		// If not Found, create it
		if (favoritesList == null) {
			// If creation succeeds but the favorites playlist still cannot be found, an error is
			// shown. If creation fails, favoritesList stays null and the generic failure branch
			// below reports it.
			if (createPlaylist(context, "BlackPlayer Favorites", null, null)) {
				favoritesList = getFavoritesPlaylist(context);
				if (favoritesList == null) {

					if ((context instanceof Activity)) {
						Crouton.cancelAllCroutons();
						Crouton.showText((Activity) context, context.getString(R.string.Error_unknown) + "\nFailed to create Favorites Playlist.", de.keyboardsurfer.android.widget.crouton.Style.QUICKADD);
						return false;
					} else {
						BPUtils.showToastResource(context, R.string.Error_unknown);
						return false;
					}
				}
			}
		}

		if (favoritesList != null && addSongListToPlaylist(context, tracks, favoritesList, true)) {

			if ((context instanceof Activity)) {
				Crouton.cancelAllCroutons();
				Crouton.showText((Activity) context, context.getString(R.string.X_Added_To_Favorites, label), de.keyboardsurfer.android.widget.crouton.Style.QUICKADD);
			} else {
				BPUtils.showToast(context, context.getString(R.string.X_Added_To_Favorites, label), 0);
			}

			// -2 is passed for a bulk change in place of a single track id.
			AudioState.playbackController.onFavoritesChanged(-2L);
			return true;
		} else {

			if ((context instanceof Activity)) {
				Crouton.cancelAllCroutons();
				Crouton.showText((Activity) context, context.getString(R.string.Error_unknown) + "\nFailed to add Track to Favorites", de.keyboardsurfer.android.widget.crouton.Style.QUICKADD);
				return false;
			} else {
				BPUtils.showToastResource(context, R.string.Error_unknown);
				return false;
			}
		}

	}
	
	public static boolean addTrackToFavorites(Context context, Track track) {
		if (context == null || track == null) {
			return false;
		}

		// Find the favorites playlist
		Playlist favoritesList = getFavoritesPlaylist(context);

		// If not Found, create it
		if (favoritesList == null) {
			ArrayList<Track> tracks2 = new ArrayList<>(1);
			tracks2.add(track);
			// When favorites does not exist yet, it is created with this track already in it, so
			// the add-to-end step is skipped.
			if (createPlaylist(context, "BlackPlayer Favorites", null, tracks2)) {

				try {
					if ((context instanceof Activity)) {
						Crouton.cancelAllCroutons();
						Crouton.showText((Activity) context,
								context.getString(
										R.string.X_Added_To_Favorites,
										track.title),
										de.keyboardsurfer.android.widget.crouton.Style.QUICKADD);
					} else {
						BPUtils.showToast(
								context,
								context.getString(R.string.X_Added_To_Favorites,
										track.title),
										0);
					}
				} catch (Throwable error) {
					BPUtils.logException(error);
					// If the localized message fails, a fixed English fallback toast is still
					// shown, so the user gets confirmation.
					BPUtils.showToast(context, track.title + " added to Favorites", 0);
				}

				return true;
			} else {
				if ((context instanceof Activity)) {
					Crouton.cancelAllCroutons();
					Crouton.showText((Activity) context, context.getString(R.string.Error_unknown) + "\nFailed to find Favorites Playlist.", de.keyboardsurfer.android.widget.crouton.Style.QUICKADD);
					return false;
				} else {
					BPUtils.showToastResource(context, R.string.Error_unknown);
					return false;
				}
			}
		}
		
		if (addTrackToPlaylistEnd(context, favoritesList, track)) {

			try {
				if ((context instanceof Activity)) {
					Crouton.cancelAllCroutons();
					Crouton.showText((Activity) context,
							context.getString(
									R.string.X_Added_To_Favorites,
									track.title),
							de.keyboardsurfer.android.widget.crouton.Style.QUICKADD);
				} else {
					BPUtils.showToast(
							context,
							context.getString(R.string.X_Added_To_Favorites,
									track.title),
							0);
				}
			} catch (Throwable error) {
				BPUtils.logException(error);
				BPUtils.showToast(context, track.title + " added to Favorites", 0);
			}

			AudioState.playbackController.onFavoritesChanged(track.id);
			return true;
		} else {
			if ((context instanceof Activity)) {
				Crouton.cancelAllCroutons();
				Crouton.showText((Activity) context, context.getString(R.string.Error_unknown) + "\nFailed to add Track to Favorites", de.keyboardsurfer.android.widget.crouton.Style.QUICKADD);
			} else {
				BPUtils.showToastResource(context, R.string.Error_unknown);
			}
		}
		// The favorites change is signalled even when adding failed, and the method still returns
		// false.
		AudioState.playbackController.onFavoritesChanged(track.id);
		return false;

	}
	
	public static String getFilePathFromUri(ShortcutActivity context, Uri uri, String where, String[] whereArg) {
		final String column = MediaStore.Audio.Media.DATA;
		String path = null;
		Cursor cursor = null;
		final String[] projection = { column };

		try {
			cursor = context.getContentResolver().query(uri, projection, where, whereArg, null);
			if (cursor != null && cursor.moveToFirst()) {
				final int column_index = cursor.getColumnIndexOrThrow(column);
				return cursor.getString(column_index);
			}
		} catch (Throwable t) {
			BPUtils.logException(t);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// path is never assigned, so this returns null when there is no row or the query fails.
		// The cursor is closed in every case.
		return path;

	}
	
    public static boolean exportPlaylistToM3u(Context context, Playlist p, boolean notify) {
    	
    	if (p.isSmartPlaylist()) {
    		return false;
    	}

        final String musicFolder = BPUtils.getPlaylistFolder();
        String playlistName = BPUtils.sanitizeFileName(p.name);
        if (BPUtils.isEmpty(playlistName)) {
        	playlistName = context.getString(R.string.Playlist_placeholder_name);
        }
        playlistName = playlistName.trim();
        
		// The file name is built the same way as in getPlaylistFile, but with the ".m3u"
		// extension.
		File file = new File(musicFolder, Utils.concatStrings(playlistName, ".m3u"));

		try {
			// A directory already at the target path is removed so createNewFile can make a plain
			// file there. createNewFile returns false when a file already exists, and the method
			// then returns false.
			if (file.isDirectory()) {
				file.delete();
			}
			new File(musicFolder).mkdirs();
		} catch (Throwable th) {
			BPUtils.logException(th);
		}

		try {
			if (file.createNewFile()) {

				final ContentValues values = new ContentValues(1);
				
				String path = file.getAbsolutePath();
				values.put(MediaStore.Audio.Playlists.DATA, path);
				String oldPath = p.path;
				// p.path is changed before the provider update and restored if no row is updated.
				// The newly created file is deleted then too, so nothing half-done is left behind.
				p.path = path;
				if (context.getContentResolver().update(MediaStore.Audio.Playlists.getContentUri("external"), values,
					MediaStore.Audio.Playlists._ID + "=?", new String[]{String.valueOf(p.id)}) > 0) {
					
					if (notify) {
						BPUtils.backgroundExecutor.execute(new GenreImageUpdate(context, p));
					}
					return true;
					
				} else {
					file.delete();
					p.path = oldPath;
					return false;
				}
			}
		} catch (Throwable e) {
			BPUtils.logException(e);
		}
		return false;
    }

	public static String getDefaultMusicFolder(Context context) {
		if (context == null) {
			// With a null context the folder is resolved with flag false, the same value used as
			// the fallback for a stored preference. Only a context without the preference key
			// passes true.
			return getMusicFolderPath(context, false);
		}
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		if (preferences.contains("default_music_folder")) {
			return preferences.getString("default_music_folder", getMusicFolderPath(context, false));
		}
		return getMusicFolderPath(context, true);
	}

}
