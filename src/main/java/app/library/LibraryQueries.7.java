package app.library;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.MediaStore.Audio.Albums;
import android.provider.MediaStore.Audio.Artists;
import android.provider.MediaStore.Audio.Playlists;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import androidx.fragment.app.FragmentActivity;
import com.ixvivio.bpcommon.activity.AlbumActivity;
import com.ixvivio.bpcommon.activity.ArtistActivity2;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import app.data.LibraryDatabase;
import app.settings.EventDispatcher;
import app.media.Album;
import app.media.MediaItem2;
import app.media.Playlist;
import app.media.Track;
import app.helpers.M3uFormatter;
import app.sort.SortOption;
import app.ui4.MainActivityBase;
import app.ui4.NowPlayingBaseActivity;

@SuppressWarnings("all")
public abstract class LibraryQueries {

    public static final ArtistFolderMenuAction GROUP_MODE_23 = new ArtistFolderMenuAction(23);

    public static final ArtistFolderMenuAction ID_CACHE_25 = new ArtistFolderMenuAction(25);

    public static final ArtistFolderMenuAction composerSorter = new ArtistFolderMenuAction(26);

    public static final ArtistFolderMenuAction groupOneOrder = new ArtistFolderMenuAction(1);

    public static final ArtistFolderMenuAction groupEighteen = new ArtistFolderMenuAction(18);

    public static final ArtistFolderMenuAction groupFourteen = new ArtistFolderMenuAction(14);

    public static final ArtistFolderMenuAction PLAYLIST_ORDER_MAP = new ArtistFolderMenuAction(8);

    public static final ArtistFolderMenuAction ARTIST_ORDER_MAP = new ArtistFolderMenuAction(9);

    public static final ArtistFolderMenuAction FOLDER_ORDER_MAP = new ArtistFolderMenuAction(10);

    public static final MediaItemMenuAction fieldTwentyFour = new MediaItemMenuAction(24);

    public static final MenuAction groupPOneOrder = new MenuAction(1);

    public static final MediaItemMenuAction SORT_MODE_1 = new MediaItemMenuAction(1);

    public static final MediaItemMenuAction limit2 = new MediaItemMenuAction(2);

    public static final MediaItemMenuAction SORT_MODE_8 = new MediaItemMenuAction(8);

    public static final MediaItemMenuAction ALBUM_GROUPER = new MediaItemMenuAction(9);

    public static final MediaItemMenuAction ARTWORK_CACHE_LARGE = new MediaItemMenuAction(10);

    public static final MediaItemMenuAction ARTWORK_CACHE_HUGE = new MediaItemMenuAction(11);

    public static final MediaItemMenuAction ARTWORK_CACHE_XLARGE = new MediaItemMenuAction(20);

    public static final MediaItemMenuAction SORT_MODE_17 = new MediaItemMenuAction(17);

    public static final AudioFileFilter DEFAULT_FILTER = new AudioFileFilter(0);

    public static final SortOption sortStandard = new SortOption(R.string.Standard, "play_order");

    public static final SortOption sortTrackNumber = new SortOption(R.string.sort_album_track_number, "track");

    // ALBUM SORT ORDER

    public static final SortOption sortAlbumDateAddedDesc = new SortOption(R.string.sort_date_added_desc, "date_added DESC, album_key");

    public final static SortOption SORT_ALBUM_TITLE_ASC = new SortOption(R.string.sort_Title_AZ, "album_key");

    public final static SortOption SORT_FILEPATH_ASC = new SortOption(R.string.sort_filepath_ascending, "data ASC");

    public final static SortOption SORT_DURATION_ASC = new SortOption(R.string.sort_duration_asc, "duration ASC");

    public final static SortOption sortAlbumKeyDesc = new SortOption(R.string.sort_Title_ZA, "album_key DESC");

    public final static SortOption albumSortListMinYearAsc = new SortOption(R.string.sort_year_ascending, "minyear ASC, album_key");

    public final static SortOption SORT_MIN_YEAR_DESC_ALBUM = new SortOption(R.string.sort_year_descending, "minyear DESC, album_key");

    public final static SortOption sortMostPlayedThisMonth = new SortOption(
            R.string.sort_most_played_this_month,
            "play_count_segment DESC, album_key");

    public final static SortOption albumTrackCountOrder = new SortOption(R.string.sort_tracks, "numsongs DESC, album_key");

    // ARTIST SORT ORDER
    public static final SortOption artistDateAddedDescOrder = new SortOption(R.string.sort_date_added_desc, "date_added DESC");

    public final static SortOption sortArtistKeyDesc = new SortOption(R.string.sort_Title_ZA, "artist_key DESC");

    public static final SortOption sortArtistMostPlayedMonth = new SortOption(R.string.sort_most_played_this_month, "play_count_segment DESC, artist_key");

    public final static SortOption SORT_PLAYS_ALL_ARTIST = new SortOption(R.string.sort_most_played_all_time, "play_count_total DESC, artist_key");

    public final static SortOption SORT_TRACKS_COUNT_ARTIST = new SortOption(R.string.sort_tracks, "number_of_tracks DESC, artist_key");

    /**
     * Runs a multi-select action on the selected items. With no items selected, only "select all"
     * is handled and everything else returns false.
     */
    public static boolean handleSelectionItem(final FragmentActivity activity, ArrayList items, MenuItem menuEntry, final MultiSelectListener listener) {
        if (BPUtils.isEmpty(items)) {
            if (menuEntry.getItemId() != R.id.menu_select_all)
                return false;
        }
        int id = menuEntry.getItemId();
        if (id == R.id.menu_delete) {
            MediaDialogs.confirmDelete(items, activity, new EventDispatcher(listener, 16));
            return true;
        } else if (id == R.id.menu_play) {
            LibraryHelper.play(activity, items, false);
            listener.finishMultiSelect();
            return true;
        } else if (id == R.id.menu_shuffle_play) {
            LibraryHelper.play(activity, items, true);
            listener.finishMultiSelect();
            return true;
        } else if (id == R.id.menu_playnext) {
            LibraryHelper.playNext(activity, items);
            listener.finishMultiSelect();
            return true;
        } else if (id == R.id.menu_queue) {
            LibraryHelper.addToQueue(activity, items);
            listener.finishMultiSelect();
            return true;
        } else if (id == R.id.menu_add_to_playlist) {
            MediaDialogs.showAddToPlaylist(items, activity, null);
            listener.finishMultiSelect();
            return true;
        } else if (id == R.id.menu_add_favorites) {
            addTracksToFavorites(activity, items);
            listener.finishMultiSelect();
            return true;
        } else if (id == R.id.menu_edit) {
            // The tag editor needs the library database, but selection mode ends either way.
            if (LibraryDatabase.isEnabled(activity))
                MediaDialogs.showTagEditor(activity, items);
            listener.finishMultiSelect();
            return true;
        } else if (id == R.id.menu_share) {
            // If sharing fails, selection mode stays open; the method still returns true below.
            if (LibraryHelper.share(items, activity)) {
                listener.finishMultiSelect();
                return true;
            }
        } else if (id == R.id.menu_select_all) {

            listener.onMultiSelectAll();
        }
        // Also reached when the item id matches no branch, so unknown items are reported as
        // handled.
        return true;
    }

    /**
     * Appends songs to the end of a playlist. Returns false for empty input, a missing playlist or
     * context, or a failed insert. Null songs and songs with id -1 are skipped.
     */
    public static boolean addSongListToPlaylist(Context context, List<Track> songs,
                                                Playlist playlist, boolean updatePlaylistFile) {
        if (songs == null || songs.isEmpty()) {
            Objects.toString(songs);
            return false;
        }
        if (playlist == null) return false;

        Uri playlistUri;
        // An id of -1 marks a playlist with no stored row, so there is nothing to insert into.
        if (context == null || playlist.id == -1) {
            Objects.toString(context);
            return false;
        }

        // When the app's own library database is enabled it owns playlists, and MediaStore is not
        // touched.
        if (LibraryDatabase.isEnabled(context))
            return LibraryDatabase.addTracksToPlaylist(context, songs, playlist);

        ArrayList<ContentValues> values = new ArrayList<>(songs.size());

        final ContentResolver res = context.getContentResolver();

        if (res != null) {
            String[] cols = new String[]{
                    Playlists.Members.PLAY_ORDER
            };
            // Falls back to the "internal" volume only when the "external" members URI is null.
            playlistUri = Playlists.Members.getContentUri("external", playlist.id);
            if (playlistUri == null) {
                playlistUri = Playlists.Members.getContentUri("internal", playlist.id);
            }
            // new entries are appended after the highest existing play order
            Cursor cursor = res.query(playlistUri, cols, null, null, Playlists.Members.PLAY_ORDER + " DESC ");
            // Stays 1 when the playlist is empty or the cursor is null, so the first song added to
            // an empty playlist gets play order 2.
            int start_index = 1;

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    start_index = cursor.getInt(cursor.getColumnIndex(Playlists.Members.PLAY_ORDER));
                }
                cursor.close();
            }

            for (int i = 0; i < songs.size(); i++) {
                MediaItem2 song = songs.get(i);
                if (song == null || song.id == -1)
                    continue;

                ContentValues contentValues = new ContentValues(2);
                // Play orders continue past the highest existing value, skipping one slot: with a
                // highest order of 7, songs at indices 0 and 1 get 9 and 10. The index i counts
                // skipped null or id -1 songs too, so a skipped song leaves a gap in the
                // numbering.
                contentValues.put(Playlists.Members.PLAY_ORDER, 1 + start_index + i);
                contentValues.put(Playlists.Members.AUDIO_ID, song.id);
                values.add(contentValues);
            }

            try {
                // The bulk insert uses only the filtered values, but the playlist text below is
                // built from the full songs list, including any entries skipped above.
                res.bulkInsert(playlistUri, values.toArray(new ContentValues[values.size()]));
                // The playlist file is written or scanned only after the MediaStore insert
                // succeeds and only when both the commit setting and updatePlaylistFile are on.
                boolean enabled = isPlaylistCommitEnabled(context);
                if (enabled && updatePlaylistFile) {
                    String playlistFileName = M3uFormatter.buildPlaylistText(playlist.filePath, songs);
                    if (playlist.isFileBased()) {
                        writePlaylistFile(context, playlistFileName, playlist);
                    } else {
                        scanPathInBackground(context, playlistFileName, playlist);
                    }
                }
                return true;
            } catch (SecurityException securityException) {
                showPlaylistAddError(context);
                return false;
            } catch (Exception e) {
                BPUtils.logException(e);
                return false;
            }
        }

        return false;
    }

    /**
     * Picks a starting music folder. It returns "/" when storage is not mounted and otherwise
     * always ends with some path, never null. With checkContent, a folder counts only if it holds
     * tracks.
     */
    public static String getMusicFolderPath(Context context, boolean checkContent) {
        String state = Environment.getExternalStorageState();
        if (!Environment.MEDIA_MOUNTED.equals(state) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return "/";
        }
        File rootFolder = Environment.getExternalStorageDirectory();
        // check Music folder (Android)
        File path1 = new File(rootFolder, "Music");
        if (path1.exists() && path1.canRead()) {
            if (!checkContent) {
                return path1.getPath();
            }
            if (countTracksInFolder(context, path1.getPath()) > 0) {
                return path1.getPath();
            }
        }

        // check music folder (Android)
        File path2 = new File(rootFolder, "music");
        if (path2.exists() && path2.canRead()) {
            if (!checkContent) {
                return path2.getPath();
            }
            if (countTracksInFolder(context, path2.getPath()) > 0) {
                return path2.getPath();
            }
        }

        // check Musik folder, DE (Android)
        File path3 = new File(rootFolder, "Musik");
        if (path3.exists() && path3.canRead()) {
            if (!checkContent) {
                return path3.getPath();
            }
            if (countTracksInFolder(context, path3.getPath()) > 0) {
                return path3.getPath();
            }
        }

        if (checkContent) {
            // fall back to a secondary storage that holds tracks
            String sdPath = System.getenv("SECONDARY_STORAGE");
            if (sdPath != null) {
                // A secondary storage that holds tracks is returned as a whole when none of its
                // music subfolders do.
                if (countTracksInFolder(context, sdPath) > 0) {
                    File file = new File(sdPath, "Music");
                    if (file.exists() && file.canRead() && countTracksInFolder(context, file.getPath()) > 0) {
                        return file.getPath();
                    }
                    file = new File(sdPath, "music");
                    if (file.exists() && file.canRead() && countTracksInFolder(context, file.getPath()) > 0) {
                        return file.getPath();
                    }
                    file = new File(sdPath, "Musik");
                    if (file.exists() && file.canRead() && countTracksInFolder(context, file.getPath()) > 0) {
                        return file.getPath();
                    }
                    return sdPath;
                }
            } else if (BPUtils.storageScanEnabled && countTracksInFolder(context, "/storage") > 0) {
                File filedir = new File("/storage");
                if (filedir.isDirectory()) {
                    File[] files = filedir.listFiles();
                    if (files != null) {
                        for (File dir : files) {
                            int count = dir != null ? countTracksInFolder(context, dir.getPath()) : 0;
                            Objects.toString(dir);
                            if (count > 0) {
                                File storagepath = new File(dir, "Music");
                                if (countTracksInFolder(context, storagepath.getPath()) > 0) {
                                    return storagepath.getPath();
                                } else {
                                    return dir.getPath();
                                }
                            }
                        }
                    }
                }
                // Reached when no single directory under /storage reports tracks even though
                // /storage as a whole did.
                return "/storage";
            }
        }
        return rootFolder.getPath();
    }

    /**
     * The items share group 0 and order 1, so they appear in the order they are added. The delete
     * item can be turned off with the "delete_shortcut" preference, which defaults to shown.
     */
    public static void addSelectionMenuItems(Activity activity, ActionMode actionMode, Menu menu, String title) {
        menu.add(0, R.id.menu_play, 1, R.string.Play);
        menu.add(0, R.id.menu_playnext, 1, R.string.Play_Next);
        if (activity instanceof ArtistActivity2
                || activity instanceof AlbumActivity || activity instanceof MainActivityBase) {
            menu.add(0, R.id.menu_select_all, 1, R.string.select_all);
        }
        menu.add(0, R.id.menu_shuffle_play, 1, R.string.Shuffle_Track_Title);
        menu.add(0, R.id.menu_queue, 1, R.string.Queue);
        menu.add(0, R.id.menu_add_to_playlist, 1, R.string.Add_to_Playlist);
        menu.add(0, R.id.menu_add_favorites, 1, R.string.Add_To_Favorites);
        if (LibraryDatabase.isEnabled(activity))
            menu.add(0, R.id.menu_edit, 1, R.string.Edit);
        menu.add(0, R.id.menu_share, 1, R.string.Share);

        boolean deleteShortcut = true;
        if (Prefs.ensurePrefs(activity))
            deleteShortcut = Prefs.prefs.getBoolean("delete_shortcut", true);
        if (deleteShortcut) {
            menu.add(0, R.id.menu_delete, 1, R.string.Delete);
        }
        actionMode.setTitle(title);
    }

    /**
     * Builds a single-choice sort submenu. Item ids start at 1 and follow the array order. The
     * checked item is the one whose sortOrder string equals the stored preference exactly.
     */
    public static final void addSortSubMenu(NowPlayingBaseActivity activity,
                                            Menu menu,
                                            int menuStringId,
                                            SortOption[] sort_mode_array,
                                            String prefKey,
                                            String prefDefaultValue,
                                            Runnable sortCallback) {
        if (BPUtils.isEmptyArray(sort_mode_array))
            return;

        Menu subMenu = menu.addSubMenu(menuStringId);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
        String defaultSortOrder = sp.getString(prefKey, prefDefaultValue);

        int id = 1;
        for (SortOption curSort : sort_mode_array) {

            MenuItem theSort = subMenu.add(1, id, id, curSort.titleRes);
            theSort.setCheckable(true);
            theSort.setChecked(curSort.sortOrder.equals(defaultSortOrder));
            theSort.setOnMenuItemClickListener(new PreferenceSaveClickListener(prefKey, curSort,
                    sortCallback, activity));
            id++;
        }
        // Group 1 is made exclusive, so checking one sort option clears the others.
        subMenu.setGroupCheckable(1, true, true);
    }

    /**
     * Returns the artist's albums, or null on failure, no albums, a null context or artistId -1.
     * The two storage paths use different default sort orders and different sort preference keys.
     */
    public static ArrayList getAlbumsOfArtist(Context context, long artistId) {
        if (context == null || artistId == -1) return null;
        if (!LibraryDatabase.isEnabled(context)) {
            Cursor cursor = null;
            try {
                String[] cols = new String[]{
                        Build.VERSION.SDK_INT < 29 ? BaseColumns._ID : "album_id",
                        Albums.ALBUM,
                        Albums.NUMBER_OF_SONGS,
                        Albums.ARTIST,
                        "maxyear"
                };
                String sortorder = getAlbumSortOrder(context, "Artist", "maxyear DESC, album_key");
                cursor = safeQuery(context, Artists.Albums.getContentUri("external", artistId),
                        cols
                        , null, null, sortorder);

                if (cursor != null) {
                    if (cursor.getCount() != 0) {
                        ArrayList<Album> albumList = new ArrayList<>(cursor.getCount());
                        ArrayList<String> albumNameList = new ArrayList<>(cursor.getCount());
                        boolean mergeTitles = isMergeAlbumsEnabled(context);
                        while (cursor.moveToNext()) {
                            final String albumName = cursor.getString(1);

                            // albums sharing a title are merged into the first one
                            if (mergeTitles && albumNameList.contains(albumName))
                                continue;

                            final Album album = new Album(cursor.getLong(0),
                                    albumName,
                                    cursor.getInt(2), cursor.getString(3), cursor.getString(4));

                            if (mergeTitles)
                                album.mergedAlbums = getOtherAlbumsByName(albumName, context, album.id);

                            albumList.add(album);
                            albumNameList.add(albumName);
                        }
                        return albumList;
                    }
                }
            } catch (Throwable ignored) {
                BPUtils.logException(ignored);
            } finally {
                if (cursor != null) cursor.close();
            }
            return null;
        } else {
            Cursor cursor = null;
            try {
                SQLiteOpenHelper db = LibraryDatabase.getHelper(context);
                if (db == null) {
                    return null;
                }
                SQLiteDatabase mdb = db.getReadableDatabase();
                cursor = mdb.query("artists_albums_map", new String[]{
                                "album_id"},
                        "artist_id = " + artistId, null, null, null, null);
                if (cursor != null) {
                    int albumCount = cursor.getCount();
                    if (albumCount != 0) {
                        long[] result = new long[albumCount];
                        int i = 0;
                        while (cursor.moveToNext()) {
                            // Ids are read with getInt, so an id larger than an int would be
                            // truncated.
                            result[i] = cursor.getInt(0);
                            i++;
                        }
                        return LibraryDatabase.getAlbums(context,
                                result,
                                getAlbumSortOrder(context, "Artist_Custom", "minyear DESC, album_key"));
                    }
                }
            } catch (SQLiteException e) {
            } catch (SecurityException e) {
            } catch (Throwable t) {
                BPUtils.logException(t);
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return null;
        }
    }

    /**
     * Replaces the queue with the album, plus any merged albums, and starts playback from position
     * 0.
     */
    public static void playAlbum(FragmentActivity activity, Album album) {
        if (activity == null) return;
        if (album != null) {
            List<Album> mergedAlbums = album.mergedAlbums;
            PlaybackController controller = PlaybackController.INSTANCE;
            controller.clearQueue();
            controller.setQueuePosition(0);
            // Up to 5 merged albums are added one id at a time. Above that, the tracks are loaded
            // by album name in a single step.
            if (mergedAlbums == null || mergedAlbums.size() <= 5) {
                addAlbumTracks(activity, album.id);
                if (mergedAlbums != null) {
                    for (Album altAlbum : mergedAlbums) {
                        if (altAlbum == null) continue;
                        addAlbumTracks(activity, altAlbum.id);
                    }
                }
            } else
                // many merged albums are loaded by name at once
                updateAlbumTracks(activity, album.name);

            // A bound, active player is restarted so the new queue takes effect; otherwise
            // playback is started fresh.
            if (controller.bound && controller.active) {
                controller.restartPlayback();
            } else {
                controller.startPlayback();
            }
        } else if (BPUtils.canShowCrouton()) {
            Crouton.cancelAllCroutons();
            Crouton.showText(activity,
                    R.string.Album_not_found, Style.ALERT);
        }
    }

    /**
     * Inserts one song at the given play order. The caller chooses the order, and nothing checks
     * it for clashes.
     */
    public static boolean addSongToPlaylist(Context context, Track song, Playlist playlist, int playOrder) {
        if (context == null || song == null || playlist == null) {
            return false;
        }
        try {
            if (playlist.id == -1) {
                return false;
            }

            if (LibraryDatabase.isEnabled(context)) {
                return LibraryDatabase.addTrackToPlaylist(context, song, playlist, playOrder);
            } else {
                Uri playlistFileUri = Playlists.Members.getContentUri("external", playlist.id);

                ContentValues contentValues = new ContentValues(2);
                contentValues.put(Playlists.Members.PLAY_ORDER, playOrder);
                contentValues.put(Playlists.Members.AUDIO_ID, song.id);

                // In this path the playlist file is written or scanned before the insert, so the
                // file can change even when the insert then fails.
                boolean enabled = isPlaylistCommitEnabled(context);
                if (enabled) {
                    if (playlist.isFileBased()) {
                        writePlaylistFile(context, song.path, playlist);
                    } else {
                        scanPathInBackground(context, song.path, playlist);
                    }
                }
                Uri item = context.getContentResolver().insert(playlistFileUri, contentValues);

                if (item != null) {
                    return true;
                }
            }
        } catch (SecurityException securityException) {
            // retry on the primary external volume where supported
            if (BPUtils.useExternalPrimary) {
                Uri playlistFileUri = Playlists.Members.getContentUri("external_primary", playlist.id);

                ContentValues contentValues = new ContentValues(2);
                contentValues.put(Playlists.Members.PLAY_ORDER, playOrder);
                contentValues.put(Playlists.Members.AUDIO_ID, song.id);

                boolean enabled = isPlaylistCommitEnabled(context);
                if (enabled) {
                    if (playlist.isFileBased()) {
                        writePlaylistFile(context, song.path, playlist);
                    } else {
                        scanPathInBackground(context, song.path, playlist);
                    }
                }
                Uri item = context.getContentResolver().insert(playlistFileUri, contentValues);

                return item != null;
            } else {
                showPlaylistAddError(context);
            }
        } catch (Throwable e) {
            return false;
        }
        return false;
    }

}
