package app.library;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.SparseIntArray;
import androidx.fragment.app.FragmentActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;
import app.data.LibraryDatabase;
import indexing.PlaylistIndex;
import app.media.Artist;
import app.media.FolderItem;
import app.media.Playlist;
import app.media.Track;
import app.sort.SortOption;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Static helpers that build artist, playlist and folder lists for the library screens, either from
 * the app's own library database or from MediaStore, plus the SortOption constants and preference
 * accessors those lists use.
 */
public abstract class LibraryQueries {
    public static final String[] ID_PROJECTION = new String[] {
            BaseColumns._ID
    };
    public static SharedPreferences defaultPrefs;

    public static SharedPreferences bassBoostPrefs;

    public static final MenuAction targetTwo = new MenuAction(2);
    public static final MediaItemMenuAction ARTIST_GROUPER = new MediaItemMenuAction(0);
    public static final MediaItemMenuAction ALBUM_GROUPER = new MediaItemMenuAction(9);
    public static final MediaItemMenuAction SORT_MODE_17 = new MediaItemMenuAction(17);

    public static final ArtistFolderMenuAction PLAYLIST_ORDER_MAP = new ArtistFolderMenuAction(8);
    public static final ArtistFolderMenuAction ARTIST_ORDER_MAP = new ArtistFolderMenuAction(9);
    public static final ArtistFolderMenuAction ALBUM_ORDER_MAP = new ArtistFolderMenuAction(10);
    public static final ArtistFolderMenuAction GENRE_ORDER_MAP = new ArtistFolderMenuAction(15);

    public static final String[] PLAYLIST_PROJECTION = {"_id", "name", "_data"};

    public static final SortOption sortAlbumDesc2 = new SortOption(R.string.sort_album_desc, "album_key DESC, track");

    public static final SortOption SORT_ALBUM_ASC = new SortOption(R.string.sort_Title_AZ, "album_key");
    public static final SortOption SORT_DATE_ADDED_DESC = new SortOption(R.string.sort_date_added_desc, "date_added DESC");
    public static final SortOption SORT_DATE_ADDED_ASC = new SortOption(R.string.sort_date_added_asc, "date_added ASC");
    public static final SortOption sortYearDescending = new SortOption(R.string.sort_year_descending, "year DESC, album_key ASC, disc , track");
    public static final SortOption SORT_DURATION_ASC = new SortOption(R.string.sort_duration_asc, "duration ASC");
    public static final SortOption SORT_FILEPATH_ASC = new SortOption(R.string.sort_filepath_ascending, "data ASC");
    public static final SortOption SORT_ALBUM_TITLE_ASC = new SortOption(R.string.sort_Title_AZ, "album_key");

    public static final SortOption sortAlbumKeyDesc = new SortOption(R.string.sort_Title_ZA, "album_key DESC");
    public static final SortOption sortMostPlayedAllTime = new SortOption(R.string.sort_most_played_all_time, "play_count_total DESC, album_key");
    public static final SortOption sortMostPlayedThisMonth = new SortOption(R.string.sort_most_played_this_month, "play_count_segment DESC, album_key");
    public static final SortOption SORT_TRACK_COUNT = new SortOption(R.string.sort_tracks, "numsongs DESC, album_key");

    public static final SortOption sortArtistKeyDesc = new SortOption(R.string.sort_Title_ZA, "artist_key DESC");
    public static final SortOption SORT_ALBUMS_COUNT_ARTIST = new SortOption(R.string.sort_albums, "number_of_albums DESC, artist_key");

    public static final SortOption sortArtistMostPlayedMonth = new SortOption(R.string.sort_most_played_this_month, "play_count_segment DESC, artist_key");

    public static final SortOption sortComposerAsc = new SortOption(R.string.sort_Title_AZ, "composer COLLATE NOCASE COLLATE LOCALIZED ASC");

    // Get Various Data

    public static IndexedItemHolder getArtists(Context context, boolean isQueryQuick) {
        List<String> sections = null;
        if (context != null) {
            // A cached result held through a SoftReference is returned as-is, so preference
            // changes such as sorting or hiding are only seen once the cache is replaced or the
            // reference is cleared.
            if(LibraryHelper.cachedAlbumList != null) {
                if(LibraryHelper.cachedAlbumList.get() != null) {
                    return (IndexedItemHolder) LibraryHelper.cachedAlbumList.get();
                }
            }

            if(LibraryDatabase.isDatabaseEnabled(context)) {
                try {
                    SQLiteOpenHelper helper = LibraryDatabase.getHelper(context);
                    if(helper != null) {
                        // Custom sorting
                        String sortOrder = LibraryQueries.getArtistSorting(context, "default_Custom", "artist_key ASC");

                        // Sort by artist name when A-Z sorting is forced
                        if(LibraryHelper.isForceAzSort(context)) {
                            // When forced A-Z sorting is on, the key-based orders are swapped for
                            // a locale-aware, case-insensitive sort on the plain artist name. This
                            // keeps the direction and still matches one of the section-building
                            // strings below.
                            if ("artist_key ASC".equals(sortOrder))
                                sortOrder =  "artist COLLATE NOCASE COLLATE LOCALIZED ASC";
                            else if("artist_key DESC".equals(sortOrder))
                                sortOrder =  "artist COLLATE NOCASE COLLATE LOCALIZED DESC";
                        }

                        // Hiding small artists keeps only those with three or more tracks.
                        // Otherwise the hide-empty setting keeps artists with at least one track,
                        // and with neither setting every row is returned.
                        String filterSelection = "number_of_tracks > 2";
                        if(!LibraryQueries.isHideSmallArtists(context)) {
                            // Check for hide empty fix
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                            if(sp.getBoolean("audio_library_hide_empty_fix", false))
                                filterSelection = "number_of_tracks > 0";
                            else
                                filterSelection = null;
                        }

                        Cursor cursor = helper.getReadableDatabase().query("artists_info",
                                new String[] {"id", "artist", "number_of_tracks", "number_of_albums"},
                                filterSelection, null, null, null, sortOrder);

                        if (cursor != null) {
                            // Section letters only mean something when rows are ordered by artist
                            // name, so they are built only for these exact sort strings. Any other
                            // order, such as by album count, yields an empty sections array.
                            boolean createSections = "artist".equals(sortOrder) ||  "artist_key".equals(sortOrder)
                                    || "artist_key DESC".equals(sortOrder) || "artist_key ASC".equals(sortOrder)
                                    || "artist COLLATE NOCASE COLLATE LOCALIZED ASC".equals(sortOrder)
                                    || "artist COLLATE NOCASE COLLATE LOCALIZED DESC".equals(sortOrder);
                            if (createSections) {
                                sections = new ArrayList<>(40);
                            }


                            // An empty result returns null, not an empty holder, so callers must
                            // handle null both here and when the context is null or a query fails.
                            int size = cursor.getCount();
                            if (size == 0) {
                                cursor.close();
                                return null;
                            }
                            Artist[] arr = new Artist[size];

                            // Indexer
                            IndexedItemHolder ret = new IndexedItemHolder();
                            boolean hideUnknown = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hide_unknown_artist", false);
                            int i = 0;
                            int index = 0;
                            // The starting value '?' makes the first row always open a new
                            // section, unless its own letter is '?'.
                            char currentSection = '?';

                            String name;
                            if (hideUnknown) {
                                boolean filteredList = false;
                                while (cursor.moveToNext()) {
                                    name = cursor.getString(1);
                                    // With hide_unknown_artist on, rows named "<unknown>" are left
                                    // out of the array, and i counts only the rows that were kept.
                                    if (name != null && name.equals("<unknown>")) {
                                        filteredList = true;
                                    } else {
                                        long id = cursor.getLong(0);
                                        int group = i + 1;
                                        // Columns follow the projection above: 0 id, 1 artist, 2
                                        // number_of_tracks, 3 number_of_albums.
                                        arr[i] = new Artist(cursor.getInt(2), cursor.getInt(3), id, name);
                                        i = group;
                                    }
                                }
                                // Shrinks the array by one slot to account for the skipped entry
                                // before sections are indexed.
                                if (filteredList) {
                                    size--;
                                    Artist[] arr2 = new Artist[size];

                                    System.arraycopy(arr, 0, arr2, 0, size);

                                    arr = arr2;
                                }
                                // Sections are computed only after filtering, so their indexes
                                // refer to positions in the final array and not to cursor rows.
                                if (createSections) {
                                    int length = arr.length;
                                    while (index < length) {
                                        char firstLetter = LibraryHelper.getSectionLetter(arr[index].name);
                                        if(firstLetter != currentSection) {
                                            sections.add(String.valueOf(firstLetter));
                                            // sectionStart maps a section number to the index of
                                            // its first item. itemSection maps each item index
                                            // back to its section number. Example: names Abba,
                                            // Adele, Blur give sections [A, B], sectionStart {0→0,
                                            // 1→2} and itemSection {0→0, 1→0, 2→1}.
                                            ret.sectionStart.put(sections.size()-1, index);
                                            currentSection = firstLetter;
                                        }
                                        ret.itemSection.put(index, sections.size()-1);
                                        index++;
                                    }
                                }
                            } else {
                                while (cursor.moveToNext()) {
                                    name = cursor.getString(1);
                                    long id = cursor.getLong(0);
                                    arr[i] = new Artist(cursor.getInt(2), cursor.getInt(3), id, name);
                                    if (createSections) {
                                        char firstLetter = LibraryHelper.getSectionLetter(name);
                                        if(firstLetter != currentSection) {
                                            sections.add(String.valueOf(firstLetter));
                                            ret.sectionStart.put(sections.size()-1, i);
                                            currentSection = firstLetter;
                                        }
                                        ret.itemSection.put(i, sections.size()-1);
                                    }
                                    i++;
                                }
                            }

                            cursor.close();
                            ret.items = arr;
                            if(sections != null)
                                ret.sections = sections.toArray();
                            else
                                ret.sections = new Object[0];
                            // Caching through a SoftReference lets the garbage collector reclaim
                            // the list under memory pressure; the next call then rebuilds it from
                            // the query.
                            LibraryHelper.cachedAlbumList = new SoftReference<>(ret);
                            return ret;
                        }
                    }
                } catch (SQLiteException ignored) {
                    if(BPUtils.sdkAtLeast22) {
                    }
                } catch (SecurityException ignored) {
                    if(BPUtils.sdkAtLeast22) {
                    }
                } catch (Throwable e) {
                    BPUtils.reportError(e);
                }
            } else {

                String[] proj = new String[] {
                        MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists.NUMBER_OF_ALBUMS, MediaStore.Audio.Artists.NUMBER_OF_TRACKS
                };
                // The quick-query flag has no effect on the query that follows.
                if(isQueryQuick && BPUtils.sdkAtLeast22) {
                }

                String where = LibraryQueries.isHideSmallArtists(context) ? MediaStore.Audio.Artists.NUMBER_OF_TRACKS +" > 2" : null;
                String sortOrder = LibraryQueries.getArtistSorting(context, "default", MediaStore.Audio.Artists.ARTIST_KEY);
                if(LibraryHelper.isForceAzSort(context)) {
                    // Here forced A-Z sorting replaces any stored order, including non-name
                    // orders, with plain ARTIST. That order always builds sections.
                    sortOrder = MediaStore.Audio.Artists.ARTIST;
                }

                boolean createSections = MediaStore.Audio.Artists.ARTIST.equals(sortOrder) ||  MediaStore.Audio.Artists.ARTIST_KEY.equals(sortOrder)
                        || (MediaStore.Audio.Artists.ARTIST_KEY + " DESC").equals(sortOrder) || (MediaStore.Audio.Artists.ARTIST_KEY + " ASC").equals(sortOrder);

                Cursor cursor = LibraryQueries.safeQuery(context, MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI, proj, where, null, sortOrder);

                if (cursor != null) {
                    int size = cursor.getCount();
                    if (size == 0) {
                        cursor.close();
                        return null;
                    }

                    Artist[] arr = new Artist[size];
                    if(createSections) {
                        sections = new ArrayList<>(40);
                    }

                    // Indexer
                    IndexedItemHolder ret = new IndexedItemHolder();
                    boolean hideUnknown = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hide_unknown_artist", false);
                    int i = 0;
                    int index = 0;
                    char currentSection = '?';

                    String name;
                    if(hideUnknown) {
                        boolean filteredList = false;
                        while (cursor.moveToNext()) {
                            name = cursor.getString(1);
                            if(name != null && name.equals("<unknown>")) {
                                filteredList = true;
                            } else {
                                long id = cursor.getLong(0);
                                int group = i + 1;
                                // MediaStore path: the projection puts NUMBER_OF_ALBUMS at column
                                // 2 and NUMBER_OF_TRACKS at column 3, so the getInt order here is
                                // the reverse of the database path, which reads artists_info
                                // columns as (tracks, albums). Both paths therefore pass tracks
                                // first and albums second to Artist.
                                arr[i] = new Artist(cursor.getInt(3), cursor.getInt(2), id, name);
                                i = group;
                            }
                        }
                        if(filteredList) {
                            size--;
                            Artist[] arr2 = new Artist[size];

                            System.arraycopy(arr, 0, arr2, 0, size);

                            arr = arr2;
                        }

                        if (createSections) {
                            int length = arr.length;
                            for (int position = 0; position < length; position++) {
                                name = arr[position].name;
                                // Entries with a null name get no section entry and do not advance
                                // index, so in that case section indexes count named entries only.
                                if (name != null) {
                                    char firstLetter = LibraryHelper.getSectionLetter(name);
                                    if(firstLetter != currentSection) {
                                        sections.add(String.valueOf(firstLetter));
                                        ret.sectionStart.put(sections.size()-1, index);
                                        currentSection = firstLetter;
                                    }
                                    ret.itemSection.put(index, sections.size()-1);
                                    index++;
                                }
                            }
                        }
                    } else {
                        while (cursor.moveToNext()) {
                            name = cursor.getString(1);
                            long id = cursor.getLong(0);
                            arr[i] = new Artist(cursor.getInt(3), cursor.getInt(2), id, name);
                            if (createSections) {
                                char firstLetter = LibraryHelper.getSectionLetter(name);
                                if(firstLetter != currentSection) {
                                    sections.add(String.valueOf(firstLetter));
                                    ret.sectionStart.put(sections.size()-1, i);
                                    currentSection = firstLetter;
                                }
                                ret.itemSection.put(i, sections.size()-1);
                            }
                            i++;
                        }
                    }

                    cursor.close();
                    ret.items = arr;
                    if(sections != null)
                        ret.sections = sections.toArray();
                    else
                        ret.sections = new Object[0];
                    LibraryHelper.cachedAlbumList = new SoftReference<>(ret);
                    return ret;
                }
            }
        }
        return null;
    }

    /**
     * Returns 0 when the bass boost preferences cannot be initialised.
     */
    public static short getVirtualizerStrength(ContextWrapper wrapper) {
        if (!initBassBoostPreferences(wrapper))
            return 0;

        return (short) bassBoostPrefs.getInt("virtualizer_strength", 0);
    }

    public static void setShuffleMode(Context context, int mode) {
        if (!initBassBoostPreferences(context))
            return;

        // The mode is stored as a string. commit() writes synchronously, so this call blocks until
        // the write finishes.
        bassBoostPrefs.edit().putString("shuffle_mode", String.valueOf(mode)).commit();
    }

    // Misc

    /**
     * @param context Can be null, in which case false is returned
     * @return true if on
     */
    public static boolean isGenreHideEmpty(Context context) {
        if(context == null)
            return false;

        // When the user has never set the preference, the default is on for SDK 23 and above and
        // off below.
        boolean on = BPUtils.sdkAtLeast23;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("genre_hide_empty", on);
    }

    // Playlists

    public static PlaylistIndex getPlaylists(Context context) {
        if (context != null) {
            if (LibraryDatabase.isDatabaseEnabled(context)) {
                SQLiteOpenHelper helper = LibraryDatabase.getHelper(context);
                if (helper != null) {
                    try {
                        SQLiteDatabase database = helper.getReadableDatabase();
                        String sortOrder = LibraryQueries.getPlaylistSortOrder(context);
                        Cursor cursor = database.query("audio_playlists",
                                new String[]{"id", "name", "data"},
                                null, null, null, null, sortOrder);

                        String name;
                        if (cursor != null) {
                            int size = cursor.getCount();
                            if (size == 0) {
                                cursor.close();
                                return null;
                            }

                            // Indexed
                            PlaylistIndex ret = new PlaylistIndex(10);
                            List<String> sections = new ArrayList<>(28);
                            ArrayList<Playlist> arr = new ArrayList<>(size);
                            int i = 0;
                            // Section letters are built only for the name-based orders, ascending
                            // or descending. For any other order, sections stays empty.
                            boolean genSections = sortOrder.equals("name COLLATE NOCASE COLLATE LOCALIZED") || sortOrder.equals("name COLLATE NOCASE COLLATE LOCALIZED DESC");
                            char currentSection = '?';

                            while (cursor.moveToNext()) {
                                name = cursor.getString(1);
                                // The favorites playlist is left out of the list and does not
                                // advance i, so section indexes match positions in arr.
                                if (name != null && name.equals("BlackPlayer Favorites")) {
                                    continue;
                                }

                                if (genSections) {
                                    // Null names and one-character names both fall under the ' '
                                    // section, because length must be greater than 1 before the
                                    // first letter is taken.
                                    char firstLetter = ' ';
                                    if (name != null && name.length() > 1)
                                        firstLetter = Character.toUpperCase(name.charAt(0));
                                    if (firstLetter != currentSection) {
                                        sections.add(String.valueOf(firstLetter));
                                        ((SparseIntArray) ret.sectionStart).put(sections.size() - 1, i);
                                        currentSection = firstLetter;
                                    }
                                    ((SparseIntArray) ret.itemSection).put(i, sections.size() - 1);
                                }
                                i++;

                                Playlist playlist = new Playlist(name,
                                        cursor.getString(2), cursor.getInt(0));

                                // The track count is fetched with one query per playlist. The id
                                // is an int read from the cursor, and it is concatenated into the
                                // SQL string.
                                Cursor countCursor = database.rawQuery("select count(*) from audio_playlists_map where playlist_id = " + playlist.id, null);
                                countCursor.moveToFirst();
                                playlist.trackCount = countCursor.getInt(0);
                                countCursor.close();
                                arr.add(playlist);
                            }
                            ret.sections = sections.toArray();
                            ret.playlists = arr;
                            cursor.close();
                            return ret;
                        }
                    } catch (SQLiteException ignored) {
                        if(BPUtils.sdkAtLeast22) {
                        }
                    } catch (SecurityException ignored) {
                        if(BPUtils.sdkAtLeast22) {
                        }
                    } catch (Throwable e) {
                        BPUtils.reportError(e);
                    }
                }
            } else {
                Cursor cursor = LibraryQueries.safeQuery(context, MediaStore.Audio.Playlists.getContentUri("external"),
                        PLAYLIST_PROJECTION, null, null, "name");
                if (cursor != null) {
                    PlaylistIndex ret = new PlaylistIndex(10);
                    List<String> sections = new ArrayList<>(28);
                    int currentIndex = 0;

                    int size = cursor.getCount();
                    ArrayList<Playlist> arrList = new ArrayList<>(size);
                    // The for loop advances the cursor in its update clause, so the continue for
                    // the favorites playlist still moves to the next row.
                    cursor.moveToFirst();

                    String[] projection = new String[]{"count(*)"};
                    // From SDK 29 the members URI is queried with an empty projection and rows are
                    // counted with getCount(). Older versions read a count(*) column.
                    if (BPUtils.sdkAtLeast29)
                        projection = new String[]{};

                    char currentSection = '?';
                    for (int i = 0; i < size; i++, cursor.moveToNext()) {
                        // A failure on one playlist skips only that playlist. currentIndex may
                        // already have advanced for it, so a later index can be left without a
                        // playlist entry.
                        try {
                            String name = cursor.getString(1);
                            if (name != null && name.equals("BlackPlayer Favorites")) {
                                continue;
                            }

                            // This path always sorts by "name", so section letters are always
                            // built.
                            char firstLetter = ' ';
                            if (name != null && name.length() > 1)
                                firstLetter = Character.toUpperCase(name.charAt(0));
                            if (firstLetter != currentSection) {
                                sections.add(String.valueOf(firstLetter));
                                ((SparseIntArray) ret.sectionStart).put(sections.size() - 1, currentIndex);
                                currentSection = firstLetter;
                            }
                            ((SparseIntArray) ret.itemSection).put(currentIndex, sections.size() - 1);
                            currentIndex++;

                            Playlist p = new Playlist(name,
                                    cursor.getString(2), cursor.getInt(0));

                            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", p.id);
                            Cursor countCursor = LibraryQueries.safeQuery(context, uri, projection, null, null, null);
                            if (countCursor != null) {
                                if (BPUtils.sdkAtLeast29) {
                                    p.trackCount = countCursor.getCount();
                                } else {
                                    if (countCursor.moveToFirst())
                                        p.trackCount = countCursor.getInt(0);
                                }
                                countCursor.close();
                            }
                            arrList.add(p);
                        } catch (Exception ignored) {
                            // Skip playlists that fail to load
                        }
                    }
                    ret.sections = sections.toArray();
                    ret.playlists = arrList;
                    cursor.close();
                    return ret;
                }
            }
        }
        return null;
    }

    // Folders

    public static ArrayList getFolders(FragmentActivity activity) {
        // With the database enabled, folders come straight from it. Otherwise they come from the
        // cached library, and the method returns null when that cache is missing or empty.
        if (LibraryDatabase.isDatabaseEnabled(activity))
            return LibraryDatabase.queryFolders(activity);
        else {
            FolderEntry files = LibraryHelper.getCachedLibrary(activity);
            if (files != null && !BPUtils.isEmptyList(files.tracks)) {
                ArrayList<FolderItem> folders = new ArrayList<>(8);
                HashMap<String, FolderItem> hash = new HashMap<>();
                for (final Object item : files.tracks) {
                    String path = ((Track) item).path;

                    // Parent directory of the track, computed the way File.getParent() does
                    String filePath = null;
                    if (path != null) {
                        char separator = File.separatorChar;
                        int length = path.length();
                        // On a platform that uses '\\' as the separator, a drive prefix such as
                        // "C:" is skipped when looking for the root separator. On Android the
                        // separator is '/', so firstInPath is 0.
                        int firstInPath = (separator == '\\' && length > 2 && path.charAt(1) == ':') ? 2 : 0;
                        int lastSeparator = path.lastIndexOf(separator);
                        if (lastSeparator == -1 && firstInPath > 0)
                            lastSeparator = 2;
                        // A path with no separator, or one ending in a separator, gets no parent
                        // and the track is skipped. For "/music/a.mp3" the parent is "/music", and
                        // for "/a.mp3" the root case keeps the slash and gives "/".
                        if (lastSeparator != -1 && path.charAt(length - 1) != separator) {
                            if (path.indexOf(separator) == lastSeparator && path.charAt(firstInPath) == separator)
                                filePath = path.substring(0, lastSeparator + 1);
                            else
                                filePath = path.substring(0, lastSeparator);
                        }
                    }
                    if (filePath == null) continue;

                    // The map merges tracks that share a folder and counts them. The list keeps
                    // one entry per folder and is sorted with FolderItem's natural order.
                    FolderItem folder = hash.get(filePath);
                    if (folder == null) {
                        folder = new FolderItem(filePath);
                        folder.count = 1;
                        hash.put(filePath, folder);
                        folders.add(folder);
                    } else {
                        ++folder.count;
                    }
                }
                Collections.sort(folders);
                return folders;
            }
        }
        return null;
    }

    // Sorting

    public static void setTrackSorting(Context context, SortOption option, String tag) {
        // Does nothing if the default preferences cannot be initialised.
        if(!initDefaultPreferences(context))
            return;

        if(option != null) {
            // The key is built from the tag, so tag "album" stores under "Track_Sorting_album". A
            // null option leaves the stored order unchanged.
            defaultPrefs.edit().putString("Track_Sorting_".concat(tag), option.orderBy).commit();
        }
    }
}
