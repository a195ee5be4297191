package app.library;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import androidx.fragment.app.FragmentActivity;
import app.collections.IdSet;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;
import constants.DefaultIds;
import app.data.LibraryDatabase;
import app.media.Album;
import app.media.Playlist;
import app.media.Track;
import settings.AppSettings;
import app.sort.SortOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class LibraryQueries {

	/**
	 * findAlbumByName reads this projection by position: 0 is id, 1 is name, 2 is song count and 3
	 * is artist. Reordering the columns changes what each Album field receives.
	 */
	public static final String[] albumProjection = {
		BaseColumns._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.NUMBER_OF_SONGS, MediaStore.Audio.Albums.ARTIST
	};
	
	public static final String[] SONG_PROJECTION = { 
		BaseColumns._ID, MediaStore.MediaColumns.DATA
	};
	
	public static final String[] ID_PROJECTION = { BaseColumns._ID};
	public static final String[] PATH_PROJECTION = { BaseColumns._ID, MediaStore.MediaColumns.DATA};
	public static final ColumnSelector ARTWORK_CACHE_LARGE = new ColumnSelector(10);
	public static final ColumnSelector ARTWORK_CACHE_XLARGE = new ColumnSelector(20);
	public static final GroupKey groupOneOrder = new GroupKey(1);
	public static final GroupKey keyEleven = new GroupKey(11);
	public static final ActivityHolder groupPOneOrder = new ActivityHolder(1);
	public static final ActivityHolder targetTwo = new ActivityHolder(2);
	public static final ActivityHolder pool3 = new ActivityHolder(3);
	public static final ColumnSelector ARTIST_GROUPER = new ColumnSelector(0);
	public static final ColumnSelector SORT_MODE_1 = new ColumnSelector(1);
	public static final ColumnSelector limit2 = new ColumnSelector(2);
	public static final ColumnSelector ruleThree = new ColumnSelector(3);
	public static final ColumnSelector ARTWORK_CACHE_SMALL = new ColumnSelector(6);
	public static final ColumnSelector SORT_MODE_7 = new ColumnSelector(7);
	public static final ColumnSelector SORT_MODE_8 = new ColumnSelector(8);
	public static final ColumnSelector ALBUM_GROUPER = new ColumnSelector(9);
	public static final ColumnSelector ARTWORK_CACHE_HUGE = new ColumnSelector(11);
	public static final ColumnSelector SORT_MODE_12 = new ColumnSelector(12);
	public static final ColumnSelector SORT_MODE_13 = new ColumnSelector(13);
	public static final ColumnSelector keyFourteen = new ColumnSelector(14);
	public static final ColumnSelector keyFifteen = new ColumnSelector(15);
	public static final ColumnSelector ruleSixteen = new ColumnSelector(16);
	public static final ColumnSelector SORT_MODE_17 = new ColumnSelector(17);
	public static final ColumnSelector ruleEighteen = new ColumnSelector(18);
	public static final ColumnSelector fieldNineteen = new ColumnSelector(19);
	public static final ColumnSelector fieldTwentyOne = new ColumnSelector(21);
	public static final ColumnSelector fieldTwentyThree = new ColumnSelector(23);
	public static final ColumnSelector fieldTwentyFour = new ColumnSelector(24);
	public static final ColumnSelector fieldTwentyFive = new ColumnSelector(25);
	public static final ColumnSelector fieldTwentySix = new ColumnSelector(26);
	public static final ColumnSelector fieldTwentySeven = new ColumnSelector(27);
	public static final ColumnSelector countGroupKey = new ColumnSelector(28);
	public static final ColumnSelector ruleTwentyNine = new ColumnSelector(29);
	public static final GroupKey keyZero = new GroupKey(0);
	public static final GroupKey keyTwo = new GroupKey(2);
	public static final GroupKey keyFive = new GroupKey(5);
	public static final GroupKey keySix = new GroupKey(6);
	public static final GroupKey keySeven = new GroupKey(7);
	public static final GroupKey PLAYLIST_ORDER_MAP = new GroupKey(8);
	public static final GroupKey ARTIST_ORDER_MAP = new GroupKey(9);
	public static final GroupKey GENRE_ORDER_MAP = new GroupKey(10);
	public static final GroupKey durationSorter = new GroupKey(12);
	public static final GroupKey keyThirteenMap = new GroupKey(13);
	public static final GroupKey groupFourteen = new GroupKey(14);
	public static final GroupKey ID_CACHE_15 = new GroupKey(15);
	public static final GroupKey groupSixteen = new GroupKey(16);
	public static final GroupKey groupSeventeen = new GroupKey(17);
	public static final GroupKey groupEighteen = new GroupKey(18);
	public static final GroupKey groupNineteen = new GroupKey(19);
	public static final GroupKey ID_CACHE_20 = new GroupKey(20);
	public static final GroupKey ID_CACHE_21 = new GroupKey(21);
	public static final GroupKey GROUP_MODE_22 = new GroupKey(22);
	public static final GroupKey ID_CACHE_23 = new GroupKey(23);
	public static final GroupKey ID_CACHE_24 = new GroupKey(24);
	public static final GroupKey composerSorter = new GroupKey(25);
	public static final GroupKey albumArtistSorter = new GroupKey(26);
	public static final GroupKey GROUP_MODE_27 = new GroupKey(27);
	public static final GroupKey keyTwentyEight = new GroupKey(28);
	public static final DefaultKey DEFAULT_FILTER = new DefaultKey(0);
	public static final String[] genreProjection = { BaseColumns._ID, MediaStore.Audio.Genres.NAME };
	public static final String[] PLAYLIST_PROJECTION = { 
		BaseColumns._ID, MediaStore.Audio.PlaylistsColumns.NAME, MediaStore.Audio.Playlists.DATA
	};
	
	public static final Object lock = new Object();
	/**
	 * Each SortOption pairs a label resource with a raw ORDER BY clause. Every column named in the
	 * clause must exist in the table or view it is applied to.
	 */
	public static final SortOption sortTitleAsc = new SortOption(R.string.sort_Title_AZ, "title_key");
	public static final SortOption sortTitleDesc = new SortOption(R.string.sort_Title_ZA, "title_key DESC");
	public static final SortOption sortStandard = new SortOption(R.string.Standard, "play_order");
	public static final SortOption sortDateAddedDesc = new SortOption(R.string.sort_date_added_desc,  "date_added DESC");
	public static final SortOption SORT_DATE_ADDED_ASC2 = new SortOption(R.string.sort_date_added_asc,  "date_added ASC");

	/**
	 * Ties in year fall back to album, then track number, so the tracks of one album stay together
	 * in track order.
	 */
	public static final SortOption SORT_YEAR_ASC = new SortOption(R.string.sort_year_ascending, "year ASC, album_key ASC, track");
	public static final SortOption sortYearDesc = new SortOption(R.string.sort_year_descending, "year DESC, album_key ASC, track");
	public static final SortOption sortTrackNumber = new SortOption(R.string.sort_album_track_number, "track");
	public static final SortOption sortAlbumAsc2 = new SortOption(R.string.sort_album_asc, "album_key ASC, track");
	public static final SortOption sortAlbumDesc2 = new SortOption(R.string.sort_album_desc, "album_key DESC, track");
	public static final SortOption sortArtistAsc2 = new SortOption(R.string.sort_artist_asc, "artist_key ASC, album_key ASC, track");
	public static final SortOption sortArtistDesc = new	SortOption(R.string.sort_artist_desc, "artist_key DESC, album_key ASC, track");
	public static final SortOption sortDurationAsc = new SortOption(R.string.sort_duration_asc, "duration ASC");
	/**
	 * This order uses the MediaStore column _data, while the later group uses "data".
	 */
	public static final SortOption sortByFilePath = new SortOption(R.string.sort_filepath_ascending, "_data ASC");
	
	public static final SortOption SORT_ALBUM_ASC = new SortOption(R.string.sort_Title_AZ, "album_key");
	public static final SortOption sortAlbumTitleDesc = new SortOption(R.string.sort_Title_ZA, "album_key DESC");
	public static final SortOption albumSortYearAsc = new SortOption(R.string.sort_year_ascending, "maxyear ASC, album_key");
	public static final SortOption albumSortYearDesc = new SortOption(R.string.sort_year_descending, "maxyear DESC, album_key");
	public static final SortOption albumSortArtistAsc = new SortOption(R.string.sort_artist_asc, "artist ASC, album_key");
	public static final SortOption albumSortArtistDesc = new SortOption(R.string.sort_artist_desc, "artist DESC, album_key");
	public static final SortOption albumTrackCountOrder = new SortOption(R.string.sort_tracks, "numsongs DESC, album_key");
	
	public static final SortOption sortArtistAscending = new SortOption(R.string.sort_Title_AZ, "artist_key ASC");
	public static final SortOption sortArtistDescending = new SortOption(R.string.sort_Title_ZA, "artist_key DESC");
	public static final SortOption sortAlbumCountDesc = new SortOption(R.string.sort_albums, "number_of_albums DESC");
	public static final SortOption SORT_TRACKS_COUNT = new SortOption(R.string.sort_tracks, "number_of_tracks DESC");
	
	
	/**
	 * This group orders by disc before track and uses columns such as play_count_total,
	 * play_count_segment and data. It only fits a source that provides those columns.
	 */
	public static final SortOption sortSongTitleAsc = new SortOption(R.string.sort_Title_AZ, "title_key");
	public static final SortOption sortSongTitleDesc = new SortOption(R.string.sort_Title_ZA, "title_key DESC");
	public static final SortOption SORT_DATE_ADDED_DESC = new SortOption(R.string.sort_date_added_desc,  "date_added DESC");
	public static final SortOption SORT_DATE_ADDED_ASC = new SortOption(R.string.sort_date_added_asc,  "date_added ASC");
	public static final SortOption sortYearAscending = new SortOption(R.string.sort_year_ascending,  "year ASC, album_key ASC, disc , track");
	public static final SortOption sortYearDescending = new SortOption(R.string.sort_year_descending,  "year DESC, album_key ASC, disc , track");
	/**
	 * Disc comes first so multi-disc albums play disc by disc. The data column then breaks ties
	 * between equal track numbers.
	 */
	public static final SortOption sortAlbumTrackNumber = new SortOption(R.string.sort_album_track_number, "disc, track, data");
	public static final SortOption sortAlbumAsc = new SortOption(R.string.sort_album_asc, "album_key ASC, disc , track");
	public static final SortOption sortAlbumDesc = new SortOption(R.string.sort_album_desc, "album_key DESC, disc , track");
	public static final SortOption sortArtistAlbumAscending = new SortOption(R.string.sort_artist_asc, "artist_key ASC, album_key ASC, disc , track");
	public static final SortOption sortArtistAlbumDescending = new SortOption(R.string.sort_artist_desc, "artist_key DESC, album_key ASC, disc , track");
	public static final SortOption SORT_ALBUM_ARTIST_ASC = new SortOption(R.string.sort_album_artist_asc, "album_artist_key ASC , album_key ASC, disc , track");
	public static final SortOption SORT_MOST_PLAYED_ALL_TIME = new SortOption(R.string.sort_most_played_all_time, "play_count_total DESC");
	public static final SortOption sortMostPlayedMonth = new SortOption(R.string.sort_most_played_this_month, "play_count_segment DESC");
    public static final SortOption SORT_DURATION_ASC = new SortOption(R.string.sort_duration_asc, "duration ASC");
    public static final SortOption SORT_FILEPATH_ASC = new SortOption(R.string.sort_filepath_ascending, "data ASC");

    public static final SortOption SORT_ALBUM_TITLE_ASC = new SortOption(R.string.sort_Title_AZ, "album_key");
    public static final SortOption sortAlbumKeyDesc = new SortOption(R.string.sort_Title_ZA, "album_key DESC");
    public static final SortOption albumSortListMinYearAsc = new SortOption(R.string.sort_year_ascending, "minyear ASC, album_key");
    public static final SortOption SORT_MIN_YEAR_DESC_ALBUM = new SortOption(R.string.sort_year_descending, "minyear DESC, album_key");
    /**
     * Ties in play count fall back to album_key, which keeps the order stable between queries.
     */
    public static final SortOption sortMostPlayedAllTime = new SortOption(R.string.sort_most_played_all_time, "play_count_total DESC, album_key");
    public static final SortOption sortMostPlayedThisMonth = new SortOption(R.string.sort_most_played_this_month, "play_count_segment DESC, album_key");
    public static final SortOption sortAlbumArtistAsc = new SortOption(R.string.sort_artist_asc, "album_artist_key ASC, album_key");
    public static final SortOption sortAlbumArtistDesc = new SortOption(R.string.sort_artist_desc, "album_artist_key DESC, album_key");
    public static final SortOption sortAlbumDateAddedDesc = new SortOption(R.string.sort_date_added_desc, "date_added DESC, album_key");
    public static final SortOption SORT_TRACK_COUNT = new SortOption(R.string.sort_tracks, "numsongs DESC, album_key");

    public static final SortOption sortArtistAsc = new SortOption(R.string.sort_Title_AZ, "artist_key ASC");
    public static final SortOption sortArtistKeyDesc = new SortOption(R.string.sort_Title_ZA, "artist_key DESC");
    public static final SortOption SORT_ALBUMS_COUNT_ARTIST = new SortOption(R.string.sort_albums, "number_of_albums DESC, artist_key");
    public static final SortOption SORT_TRACKS_COUNT_ARTIST = new SortOption(R.string.sort_tracks, "number_of_tracks DESC, artist_key");
    public static final SortOption SORT_PLAYS_ALL_ARTIST = new SortOption(R.string.sort_most_played_all_time, "play_count_total DESC, artist_key");
    public static final SortOption sortArtistMostPlayedMonth = new SortOption(R.string.sort_most_played_this_month, "play_count_segment DESC, artist_key");
    public static final SortOption SORT_TITLE_ASC_ARTIST = new SortOption(R.string.sort_Title_AZ, "album_artist_key ASC");
    public static final SortOption sortAlbumArtistDesc2 = new SortOption(R.string.sort_Title_ZA, "album_artist_key DESC");
    public static final SortOption sortAlbumArtistAlbumTotal = new SortOption(R.string.sort_albums, "number_of_albums DESC, album_artist_key");
    public static final SortOption sortAlbumArtistTrackTotal = new SortOption(R.string.sort_tracks, "number_of_tracks DESC, album_artist_key");
    public static final SortOption sortAlbumArtistMostPlayedAllTime = new SortOption(R.string.sort_most_played_all_time, "play_count_total DESC, album_artist_key");
    public static final SortOption sortAlbumArtistMostPlayedMonth = new SortOption(R.string.sort_most_played_this_month, "play_count_segment DESC, album_artist_key");

    /**
     * The composer clauses carry two COLLATE terms, each written as part of the clause text. They
     * must stay in the column expression, ahead of ASC or DESC.
     */
    public static final SortOption sortComposerAsc = new SortOption(R.string.sort_Title_AZ, "composer COLLATE NOCASE COLLATE LOCALIZED ASC");
    public static final SortOption sortComposerDesc = new SortOption(R.string.sort_Title_ZA, "composer COLLATE NOCASE COLLATE LOCALIZED DESC");
    public static final SortOption composerSortAlbumsDesc = new SortOption(R.string.sort_albums, "number_of_albums DESC, composer COLLATE NOCASE COLLATE LOCALIZED");
    public static final SortOption composerSortTracksDesc = new SortOption(R.string.sort_tracks, "number_of_tracks DESC, composer COLLATE NOCASE COLLATE LOCALIZED");

    /**
     * These static fields are written elsewhere and start as null until then.
     */
    public static SharedPreferences defaultPrefs;
    public static SharedPreferences secondaryPrefs;
	public static AppSettings settings;

    /**
     * Playlist names sort case-insensitively, using the localized collation named in the clause.
     */
    public static final SortOption playlistSortNameAsc = new SortOption(R.string.sort_Title_AZ, "name COLLATE NOCASE COLLATE LOCALIZED");
    public static final SortOption playlistSortNameDesc = new SortOption(R.string.sort_Title_ZA, "name COLLATE NOCASE COLLATE LOCALIZED DESC");
    public static final SortOption artistDateAddedDescOrder = new SortOption(R.string.sort_date_added_desc, "date_added DESC");

	public static Album findAlbumByName(Context context, String albumName) {
		if (context == null) {
			return null;
		}
		if (albumName == null) {
			return null;
		}
		// The index stays 0, so every Album below takes its id from the _ID column.
		int index = 0;
		Album album = null;
		if (LibraryDatabase.useLibraryDatabase(context)) {
			try {
				SQLiteOpenHelper database = LibraryDatabase.getHelper(context);
				if (database != null) {
					// Column order here is album_id, album, numsongs, album_artist. The Album
					// constructor below reads them as 0, 1, 3, 2.
					Cursor cursor = database.getReadableDatabase().query(
                            "albums_info",
                            new String[] {"album_id","album","numsongs","album_artist"},
                            "album = ?", new String[] {albumName},
                            null, null, null);
                    if (cursor != null) {
                        if (cursor.getCount() == 0) {
                            cursor.close();
                            return null;
                        }
                        // Only the first matching row is used on this path, so same-named albums
                        // are not merged as they are in the MediaStore branch below.
                        cursor.moveToFirst();
                        Album found = new Album(cursor.getLong(0), cursor.getString(1), cursor.getString(3), cursor.getInt(2));
                        cursor.close();
                        return found;
                    }
				}
			}  catch (SQLiteException ignored) {
			} catch (SecurityException ignored) {
			} catch (Throwable err) {
				BPUtils.reportError(err);
			}
			return null;
		}
		// Rows are ordered by album_key, so the album merged into is the first by that key.
		Cursor cursor = safeQuery(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumProjection, "album =?", new String[] {albumName}, "album_key");
        if (cursor == null) {
            return null;
        }
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }
        // albums sharing the name are merged into the first one
        while (cursor.moveToNext()) {
            if (album == null) {
                album = new Album(cursor.getLong(index), cursor.getString(1), cursor.getString(3), cursor.getInt(2));
            } else {
                album.merge(new Album(cursor.getLong(index), cursor.getString(1), cursor.getString(3), cursor.getInt(2)));
            }
        }
        cursor.close();
        return album;
	}

	/**
	 * Returns the play order of the first matching member row. It returns 1 when the song is not
	 * in the playlist and -1 on any exception, so callers cannot tell a missing track from one
	 * placed first.
	 */
	public static int getPlaylistPlayOrder(FragmentActivity activity, ContentResolver cr, long songId, long playlistId) {
		try {
            if (LibraryDatabase.useLibraryDatabase(activity)) {
                return LibraryDatabase.getPlayOrder(songId, playlistId, activity);
            }
            String[] projection = new String[] {"play_order"};
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
            // The song id is a long concatenated into the selection, so no quoting is needed.
            Cursor c = cr.query(uri, projection, "audio_id == " + songId, null, null);
            int order = 1;
            if (c != null)  {
                if (c.moveToFirst()) {
                    order = c.getInt(0);
                }
                c.close();
            }
            return order;
        } catch (Exception err) {
			return -1;
		}
	}

	// Removes one entry of every track that occurs more than once in the playlist; returns how many were removed.
	public static int countMisplacedEntries(Context context, List<Track> trackList, Playlist playlist) {
		// -1 marks invalid input, so callers can tell it apart from a result of zero removals.
		if (playlist == null || context == null || BPUtils.isEmpty(trackList)) {
			return -1;
		}
        int total1 = trackList.size();
        IdSet identifierSet = new IdSet();
        identifierSet.loadFactor = 0.5F;
        identifierSet.compactionFactor = 0.5F;
        // capacities are the wanted size divided by the load factor, rounded up
        float defaultSize = 10 / 0.5F;
        int defaultCapacity = (int) defaultSize;
        identifierSet.allocate(defaultSize - defaultCapacity > 0.0F ? defaultCapacity + 1 : defaultCapacity);
        // At least one slot's worth is requested even for a one-track list. For example, 7 tracks
        // give 7 / 0.5 = 14 slots. This second allocate call sets the capacity the loop actually
        // uses.
        int wanted = Math.max(1, total1);
        identifierSet.loadFactor = 0.5F;
        float wantedSize = wanted / 0.5F;
        int wantedCapacity = (int) wantedSize;
        identifierSet.allocate(wantedSize - wantedCapacity > 0.0F ? wantedCapacity + 1 : wantedCapacity);
        // Newly allocated keys are zero, so the table is refilled only when the empty marker
        // differs from zero. Otherwise zero slots would read as occupied.
        long emptyId = DefaultIds.EMPTY_ID;
        identifierSet.emptyValue = emptyId;
        if (emptyId != 0L) {
            Arrays.fill(identifierSet.keys, emptyId);
        }
		int fileRemovedCount = 0;
        for (Track song1 : trackList) {
			// The set makes each distinct id get counted and handled only once, however many times
			// it appears. Counting rescans the whole list, so the cost grows with the square of
			// the list length.
			if (!identifierSet.contains(song1.id)) {
                identifierSet.add(song1.id);
				//check count:
                long idSong2Find = song1.id;
                int total2 = 0;
                for (Track song2 : trackList) {
					if (song2.id == idSong2Find) {
						total2++;
					}
				}
				// Only one entry is removed per duplicated id in a pass. A track listed three
				// times still appears twice afterwards.
				if (total2 > 1) {
					long songId = song1.id;
					long playlistId = playlist.id;
					int playOrder;
					try {
						if (LibraryDatabase.useLibraryDatabase(context)) {
							playOrder = LibraryDatabase.getLastPlayOrder(songId, playlistId, context);
						} else {
							String[] projection = {"play_order"};
							Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
							Cursor cursor = context.getContentResolver()
									.query(uri, projection, "audio_id == " + songId, null, null);
							if (cursor != null) {
								// The last matching member row is used, so the later copy of the
								// duplicate is targeted. If no row matches, or the cursor is null,
								// the order falls back to 1.
								playOrder = cursor.moveToLast() ? cursor.getInt(0) : 1;
								cursor.close();
							} else {
								playOrder = 1;
							}
						}
					} catch (Exception err) {
						// A failed lookup still reaches the removal call, with -1 as the play
						// order.
						playOrder = -1;
					}
					// Only successful removals are counted. The result is 0 when the list has no
					// repeated ids.
					if (removeTrackFromPlaylistByOrder(context, playOrder, playlist)) {
						fileRemovedCount++;
					}
				}
			}
		}
		return fileRemovedCount;
	}

    /**
     * Returns null for a null context or an album id of -1. It returns an empty list when the
     * query fails or yields no cursor.
     */
    public static ArrayList<Track> getSongsForAlbum(Context context, long albumID) {
		if (context == null) {
			return null;
		}
		if (albumID == -1) {
			return null;
		}
		try {
            if (LibraryDatabase.useLibraryDatabase(context)) {
                return LibraryDatabase.getAlbumTracks(context, albumID);
            }
            String baseSelection = "album_id == " + albumID;
            String selection = LibraryHelper.addBaseSelection(context, baseSelection);
            String[] projection = {BaseColumns._ID};
            // "Album" and "track" are passed to getTrackSortOrder along with the context, and its
            // result orders the rows.
            String sortOrder = getTrackSortOrder(context, "Album", "track");
            Cursor cursor = safeQuery(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, null, sortOrder);
            if (cursor == null) {
                return new ArrayList<Track>(0);
            }
            ArrayList<Track> songs = new ArrayList<Track>(cursor.getCount());
            while (cursor.moveToNext()) {
                // The id is read as an int before the track lookup, so ids beyond the int range
                // would be truncated.
                int id = cursor.getInt(0);
                Track track = LibraryHelper.getTrackById(context, id);
                // Ids whose track cannot be loaded are skipped, so the result may hold fewer
                // entries than the cursor returned.
                if (track != null) {
                    songs.add(track);
                }
            }
            cursor.close();
            return songs;
        } catch (SQLException e) {
			return new ArrayList<Track>(0);
		} catch (Exception e) {
			BPUtils.reportError(e);
			return new ArrayList<Track>(0);
		}
	}


}
