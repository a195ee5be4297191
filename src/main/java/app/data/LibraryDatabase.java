/*
 * One SQLiteOpenHelper singleton backs all of the library's data. Almost every method is static:
 * it calls getInstance, which creates the helper on first use and zeroes the monthly play counts
 * when the month has changed, then queries one table or one of the aggregate views. The views hide
 * blacklisted rows. The scanner methods addFile, addDocumentFile and updateTrack read tags,
 * resolve names to row ids through synchronized per-name caches, insert the rows and bump
 * changeCount, which shouldReloadRecent watches. Deleting tracks or clearing the library must also
 * empty the name caches and LibraryHelper's track caches, because cached ids and tracks could
 * otherwise point at rows that no longer exist.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.LongSparseArray;

import androidx.core.util.Pair;
import androidx.documentfile.provider.DocumentFile;

import com.ixvivio.bpcommon.util.BPUtils;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.AudioHeader;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.reference.GenreTypes;

import java.io.File;
import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import app.library.AlbumArtHelper;
import app.library.IndexedItemHolder;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.Prefs;
import app.library.SparseArrayHolder;
import app.library.TrackIndex;
import app.media.Album;
import app.media.AlbumItem;
import app.media.Artist;
import app.media.ArtistItem;
import app.media.FolderItem;
import app.media.Genre;
import app.media.GenreItem;
import app.media.MediaItem2;
import app.media.Playlist;
import app.media.Track;
import app.media.YearGroup;
import app.scanner.ScanListener;
import app.ui4.TagEditorFragment;

/**
 * The app's own audio library ("custom library"), used instead of MediaStore when the
 * "use_custom_audio_lib" preference is on. Filled by the folder scanner; holds tracks, artists,
 * album artists, composers, albums, genres, folders, playlists, bookmarks, play statistics and
 * the items pinned to the Play Now page. Column names follow MediaStore where one exists, but the
 * row id is "id" and the file is "data".
 */
public class LibraryDatabase extends SQLiteOpenHelper {

	/**
	 * The file name is also checked on disk by hasPlaylists, so asking whether playlists exist
	 * never creates the database.
	 */
	public static final String DATABASE_NAME = "CustomLibrary.db";
	/**
	 * onUpgrade only re-runs onCreate, so raising this number adds missing tables, indexes and
	 * views but never changes columns of tables that already exist.
	 */
	public static final int DATABASE_VERSION = 1;

	/** Name of the favourites playlist, shared with the MediaStore code paths. */
	public static final String FAVORITES_PLAYLIST = "BlackPlayer Favorites";

	/** Column order read by index in LibraryQueries (Track constructor order 3, 2, 0, 1, 7, 5, 4, 6). */
	public static final String[] AUDIO_COLUMNS = {"title", "artist", "data", "id", "album_id", "album", "track", "duration"};
	/**
	 * The same array under a second name, so the column order that readers index into is shared by
	 * both.
	 */
	public static final String[] trackColumns = AUDIO_COLUMNS;
	/** Every column of the audio table. */
	public static final String[] columns = {"id", "data", "folder_id", "title", "title_key", "artist", "artist_key",
			"artist_id", "album", "album_key", "album_id", "album_artist", "album_artist_key", "album_artist_id",
			"composer", "composer_id", "genre", "genre_id", "track", "disc", "year", "duration", "bitrate",
			"sample_rate", "size", "date_modified", "date_added", "play_count_total", "play_count_segment",
			"segment_value", "last_played", "skip_count", "rating", "is_blacklisted"};
	/** Album columns in the order of the MediaStore album projection (_id, album, numsongs, artist). */
	public static final String[] PROJECTION = {"album_id", "album", "numsongs", "album_artist"};
	/** The two library sources the user can choose from. */
	public static final String[] libraryTypes = {"Android Audio Library", "Custom Library"};

	/** AUDIO_COLUMNS plus year, read by readTrack. */
	private static final String[] TRACK_COLUMNS = {"title", "artist", "data", "id", "album_id", "album", "track", "duration", "year"};
	/**
	 * The nine TRACK_COLUMNS with the alias a, for joins such as playlistTracks; readTrack reads
	 * by index, so this list and TRACK_COLUMNS must stay in the same order.
	 */
	private static final String TRACK_SELECT = "a.title, a.artist, a.data, a.id, a.album_id, a.album, a.track, a.duration, a.year";
	/**
	 * readAlbum reads by index: 0 id, 1 name, 2 album artist, 3 track count, then 4 and 5 the
	 * newest and oldest non-zero year from albums_info.
	 */
	private static final String[] ALBUM_COLUMNS = {"album_id", "album", "album_artist", "numsongs", "maxyear", "minyear"};
	/**
	 * readArtist reads id, name, track count and album count by index; the album artist and
	 * composer arrays keep the same order so toArtistItem can read rows of all three views.
	 */
	private static final String[] ARTIST_COLUMNS = {"id", "artist", "number_of_tracks", "number_of_albums"};
	private static final String[] ALBUM_ARTIST_COLUMNS = {"id", "album_artist", "number_of_tracks", "number_of_albums"};
	private static final String[] COMPOSER_COLUMNS = {"id", "composer", "number_of_tracks", "number_of_albums"};

	/** Tables and views countRows accepts. */
	private static final String[] COUNTABLE = {"audio", "artists", "artists_info", "albumartists", "albumartists_info",
			"albums", "albums_info", "audio_genres", "composers", "composers_info", "folders", "audio_playlists",
			"audio_playlists_map", "bookmarks", "pinned_items"};

	/** Separators between several artists in one tag; 12 forms, each before and after the name, plus "(feat. x)". */
	private static final String[] ARTIST_SEPARATORS = {", ", " & ", " and ", " feat. ", " feat ", " ft. ", " featuring ",
			" x ", " / ", "; ", " vs. ", " with "};
	/**
	 * 12 separators, each used in two positions, plus the one "(feat. x)" pattern gives 25, the
	 * number of values from getArtistLikeArgs and of "?" in getArtistLikeClause.
	 */
	private static final int ARTIST_LIKE_COUNT = ARTIST_SEPARATORS.length * 2 + 1;

	/** Cover names looked for first in a track's folder, before embedded art. */
	private static final String[] COVER_NAMES = {"cover.jpg", "cover.png", "folder.jpg", "folder.png", "front.jpg",
			"front.png", "albumart.jpg", "albumartlarge.jpg"};

	/**
	 * Stored in pinned_items.item_type, so the numbers are persisted; changing one would make
	 * existing pins load as another kind of item or not at all.
	 */
	private static final int PIN_ALBUM = 1;
	private static final int PIN_ARTIST = 2;
	private static final int PIN_ALBUM_ARTIST = 3;
	private static final int PIN_COMPOSER = 4;
	private static final int PIN_PLAYLIST = 5;
	private static final int PIN_GENRE = 6;
	private static final int PIN_YEAR = 7;

	/**
	 * Set once under the class lock in getInstance; volatile so the unlocked first read in
	 * getInstance sees a fully built helper.
	 */
	public static volatile LibraryDatabase instance;

	/** Counts track additions and removals; shouldReloadRecent compares against it. */
	private static volatile int changeCount = 0;
	/**
	 * Starts at -1, a value changeCount never has after it starts at 0 and counts up, so the first
	 * shouldReloadRecent call returns true.
	 */
	private static int recentSeenCount = -1;

	/** How tracks are grouped into albums: 0 album + album artist, 1 album name only, 2 album + folder. */
	public int albumMergeMode;
	/** Current month as year * 12 + month; play_count_segment counts plays within it. */
	public int segmentValue;

	/**
	 * Name-to-id caches filled by lookupOrInsert and getOrCreateFolderId and keyed by the trimmed
	 * name or folder path. clearNameCaches empties them whenever rows may have been deleted; a
	 * stale entry would give new tracks the id of a removed row.
	 */
	private final HashMap<String, Long> artistIds = new HashMap<String, Long>();
	private final HashMap<String, Long> albumArtistIds = new HashMap<String, Long>();
	private final HashMap<String, Long> composerIds = new HashMap<String, Long>();
	private final HashMap<String, Long> genreIds = new HashMap<String, Long>();
	private final HashMap<String, Long> folderIds = new HashMap<String, Long>();
	/** Ids that playlist tracks had before clearLibrary, by path; a rescanned track takes its old id back. */
	private final HashMap<String, Long> clearedTrackIds = new HashMap<String, Long>();

	/**
	 * Only records the name and version; the file is opened, and onCreate runs, on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	public LibraryDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The shared helper built on the application context, or null when it cannot be created. At
	 * a change of month the monthly play counts are reset.
	 */
	public static LibraryDatabase getInstance(Context context) {
		// The volatile field is read once, so once the helper exists every call takes no lock.
		LibraryDatabase db = instance;
		if (db == null) {
			// No context means nothing can be built; callers get null, the same result as a failed
			// creation.
			if (context == null) {
				return null;
			}
			synchronized (LibraryDatabase.class) {
				// Checked again under the lock, since another thread may have created the helper
				// between the first read and taking the lock.
				if (instance == null) {
					try {
						// The application context keeps the long-lived helper from holding on to
						// an Activity; the given context is used only if that returns null.
						Context app = context.getApplicationContext();
						LibraryDatabase created = new LibraryDatabase(app != null ? app : context);
						// The merge mode is read once here, so a later change of
						// "library_album_merge" is seen only when albumMergeMode is set again.
						created.albumMergeMode = readMergeMode(context);
						instance = created;
					} catch (Throwable t) {
						BPUtils.reportError(t);
						// instance stays null after a failure, so the next call tries to build it
						// again instead of getting a half-made helper.
						return null;
					}
				}
				db = instance;
			}
		}
		// Runs on every access, the lock-free path included, so the first use in a new month
		// zeroes the monthly counts before anything reads them; when the month is unchanged it
		// costs one integer compare.
		db.checkSegment();
		return db;
	}

	public static LibraryDatabase getHelper(Context context) {
		return getInstance(context);
	}

	public static LibraryDatabase getDatabaseHelper(Context context) {
		return getInstance(context);
	}

	public static LibraryDatabase openDatabase(Context context) {
		return getInstance(context);
	}

	public static LibraryDatabase getDatabase(Context context) {
		return getInstance(context);
	}

	private static int readMergeMode(Context context) {
		try {
			// The preference is stored as a string; a missing or unparsable value falls back to
			// mode 0, album plus album artist.
			return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("library_album_merge", "0"));
		} catch (Throwable t) {
			return 0;
		}
	}

	private static int currentSegment() {
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, so consecutive months always differ by 1, December to
		// January included: year Y gives Y*12+11 for December and (Y+1)*12+0 for the next January.
		return calendar.get(Calendar.YEAR) * 12 + calendar.get(Calendar.MONTH);
	}

	/** Zeroes play_count_segment of rows counted in an earlier month. */
	private void checkSegment() {
		int current = currentSegment();
		// segmentValue starts at 0, so the first call after the helper is created always runs the
		// update and catches rows counted in any earlier month.
		if (segmentValue == current) {
			return;
		}
		try {
			ContentValues values = new ContentValues(2);
			values.put("play_count_segment", 0);
			values.put("segment_value", current);
			// Only rows stamped with another month are reset; addPlay, setPlayStatistics and
			// insertTrack stamp rows with segmentValue, so plays counted this month keep their
			// count.
			getWritableDatabase().update("audio", values, "segment_value != ?", new String[]{String.valueOf(current)});
			// Stored only after the update succeeds; on failure the field keeps the old month and
			// the next getInstance tries again.
			segmentValue = current;
		} catch (Throwable t) {
			BPUtils.reportError(t);
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// data is UNIQUE, so a second row for the same path fails and insert returns -1; the
		// scanner checks isKnownPath before reading tags. The -1 defaults on the *_id columns mean
		// "none" and are what the >= 0 tests elsewhere look for.
		db.execSQL("CREATE TABLE IF NOT EXISTS audio (id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL UNIQUE,"
				+ " folder_id INTEGER DEFAULT -1, title TEXT, title_key TEXT, artist TEXT, artist_key TEXT,"
				+ " artist_id INTEGER DEFAULT -1, album TEXT, album_key TEXT, album_id INTEGER DEFAULT -1,"
				+ " album_artist TEXT, album_artist_key TEXT, album_artist_id INTEGER DEFAULT -1, composer TEXT,"
				+ " composer_id INTEGER DEFAULT -1, genre TEXT, genre_id INTEGER DEFAULT -1, track INTEGER DEFAULT 0,"
				+ " disc INTEGER DEFAULT 0, year INTEGER DEFAULT 0, duration INTEGER DEFAULT 0, bitrate INTEGER DEFAULT 0,"
				+ " sample_rate INTEGER DEFAULT 0, size INTEGER DEFAULT 0, date_modified INTEGER DEFAULT 0,"
				+ " date_added INTEGER DEFAULT 0, play_count_total INTEGER DEFAULT 0, play_count_segment INTEGER DEFAULT 0,"
				+ " segment_value INTEGER DEFAULT 0, last_played INTEGER DEFAULT 0, skip_count INTEGER DEFAULT 0,"
				+ " rating INTEGER DEFAULT 0, is_blacklisted INTEGER DEFAULT 0)");
		// Names are UNIQUE and NOT NULL: lookupOrInsert never inserts null, and inserting an
		// existing name fails instead of making a second id.
		db.execSQL("CREATE TABLE IF NOT EXISTS artists (id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT NOT NULL UNIQUE, artist_key TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS albumartists (id INTEGER PRIMARY KEY AUTOINCREMENT, album_artist TEXT NOT NULL UNIQUE, album_artist_key TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS composers (id INTEGER PRIMARY KEY AUTOINCREMENT, composer TEXT NOT NULL UNIQUE, composer_key TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS audio_genres (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL UNIQUE)");
		db.execSQL("CREATE TABLE IF NOT EXISTS audio_genres_map (id INTEGER PRIMARY KEY AUTOINCREMENT, genre_id INTEGER, track_id INTEGER)");
		// group_key, built by albumGroupKey, is what makes tracks share an album. cover_type 0 is
		// treated as no cover by repairCovers; getCoverInfo stores 1 for art embedded in the track
		// at cover_filepath and 2 for an image file or document.
		db.execSQL("CREATE TABLE IF NOT EXISTS albums (album_id INTEGER PRIMARY KEY AUTOINCREMENT, group_key TEXT NOT NULL UNIQUE,"
				+ " album TEXT, album_key TEXT, album_artist TEXT, album_artist_key TEXT, album_artist_id INTEGER DEFAULT -1,"
				+ " year INTEGER DEFAULT 0, cover_filepath TEXT, cover_type INTEGER DEFAULT 0, date_added INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE IF NOT EXISTS folders (id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT NOT NULL UNIQUE, name TEXT)");
		// data holds the playlist file a playlist was read from; last_modified is that file's
		// time, compared by the playlist synchronization in updateArtwork.
		db.execSQL("CREATE TABLE IF NOT EXISTS audio_playlists (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, data TEXT,"
				+ " date_added INTEGER DEFAULT 0, last_modified INTEGER DEFAULT 0, is_synchronized INTEGER DEFAULT 0,"
				+ " image_full TEXT, image_grid TEXT, image_small TEXT)");
		// These rows survive clearLibrary; insertTrack gives a rescanned file its old id back, so
		// the entries point at the track again.
		db.execSQL("CREATE TABLE IF NOT EXISTS audio_playlists_map (id INTEGER PRIMARY KEY AUTOINCREMENT, playlist_id INTEGER NOT NULL,"
				+ " track_id INTEGER NOT NULL, play_order INTEGER DEFAULT 0)");
		db.execSQL("CREATE TABLE IF NOT EXISTS bookmarks (id INTEGER PRIMARY KEY AUTOINCREMENT, media_id INTEGER, position INTEGER,"
				+ " date_added INTEGER, title TEXT)");
		// The UNIQUE pair lets pinToPlayNow insert with CONFLICT_IGNORE, so pinning an item twice
		// leaves one row.
		db.execSQL("CREATE TABLE IF NOT EXISTS pinned_items (id INTEGER PRIMARY KEY AUTOINCREMENT, item_type INTEGER, item_id INTEGER,"
				+ " title TEXT, date_added INTEGER, UNIQUE(item_type, item_id))");

		// One index per id column that the list queries filter or join on, plus playlist_id for
		// the playlist map.
		db.execSQL("CREATE INDEX IF NOT EXISTS audio_album_idx ON audio(album_id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS audio_artist_idx ON audio(artist_id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS audio_album_artist_idx ON audio(album_artist_id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS audio_composer_idx ON audio(composer_id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS audio_genre_idx ON audio(genre_id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS audio_folder_idx ON audio(folder_id)");
		db.execSQL("CREATE INDEX IF NOT EXISTS playlists_map_idx ON audio_playlists_map(playlist_id)");

		// Aggregates over the visible (not blacklisted) tracks, named like the MediaStore columns.
		db.execSQL("CREATE VIEW IF NOT EXISTS albums_info AS SELECT albums.album_id AS album_id, albums.album AS album,"
				+ " albums.album_key AS album_key, albums.album_artist AS album_artist, albums.album_artist AS artist,"
				+ " albums.album_artist_key AS album_artist_key, albums.album_artist_id AS album_artist_id,"
				+ " albums.cover_filepath AS cover_filepath, albums.cover_type AS cover_type, COUNT(audio.id) AS numsongs,"
				+ " IFNULL(MIN(NULLIF(audio.year, 0)), 0) AS minyear, IFNULL(MAX(NULLIF(audio.year, 0)), 0) AS maxyear,"
				+ " SUM(audio.play_count_total) AS play_count_total, SUM(audio.play_count_segment) AS play_count_segment,"
				+ " MAX(audio.date_added) AS date_added FROM albums JOIN audio ON audio.album_id = albums.album_id"
				+ " WHERE audio.is_blacklisted = 0 GROUP BY albums.album_id");
		// Per-artist counts over the visible tracks; artists whose tracks are all blacklisted have
		// no joined rows and drop out of the view, though their artists row stays until
		// removeOrphans.
		db.execSQL("CREATE VIEW IF NOT EXISTS artists_info AS SELECT artists.id AS id, artists.artist AS artist,"
				+ " artists.artist_key AS artist_key, COUNT(audio.id) AS number_of_tracks,"
				+ " COUNT(DISTINCT audio.album_id) AS number_of_albums, SUM(audio.play_count_total) AS play_count_total,"
				+ " SUM(audio.play_count_segment) AS play_count_segment, MAX(audio.date_added) AS date_added"
				+ " FROM artists JOIN audio ON audio.artist_id = artists.id WHERE audio.is_blacklisted = 0 GROUP BY artists.id");
		// Grouped by each track's own album_artist_id, not by the albums table, so counts follow
		// the tags stored on the tracks.
		db.execSQL("CREATE VIEW IF NOT EXISTS albumartists_info AS SELECT albumartists.id AS id,"
				+ " albumartists.album_artist AS album_artist, albumartists.album_artist_key AS album_artist_key,"
				+ " COUNT(audio.id) AS number_of_tracks, COUNT(DISTINCT audio.album_id) AS number_of_albums,"
				+ " SUM(audio.play_count_total) AS play_count_total, SUM(audio.play_count_segment) AS play_count_segment,"
				+ " MAX(audio.date_added) AS date_added FROM albumartists JOIN audio ON audio.album_artist_id = albumartists.id"
				+ " WHERE audio.is_blacklisted = 0 GROUP BY albumartists.id");
		// Composers are counted like artists; tracks without a composer carry -1 and join no row.
		db.execSQL("CREATE VIEW IF NOT EXISTS composers_info AS SELECT composers.id AS id, composers.composer AS composer,"
				+ " composers.composer_key AS composer_key, COUNT(audio.id) AS number_of_tracks,"
				+ " COUNT(DISTINCT audio.album_id) AS number_of_albums, SUM(audio.play_count_total) AS play_count_total,"
				+ " SUM(audio.play_count_segment) AS play_count_segment, MAX(audio.date_added) AS date_added"
				+ " FROM composers JOIN audio ON audio.composer_id = composers.id WHERE audio.is_blacklisted = 0 GROUP BY composers.id");
		// Distinct artist and album pairs; albumsOfMap reads these maps with a subquery to list a
		// person's albums.
		db.execSQL("CREATE VIEW IF NOT EXISTS artists_albums_map AS SELECT DISTINCT artist_id, album_id FROM audio WHERE is_blacklisted = 0");
		db.execSQL("CREATE VIEW IF NOT EXISTS albumartists_albums_map AS SELECT DISTINCT album_artist_id, album_id FROM audio WHERE is_blacklisted = 0");
		// composer_id >= 0 leaves out tracks with no composer, whose id is -1.
		db.execSQL("CREATE VIEW IF NOT EXISTS composers_albums_map AS SELECT DISTINCT composer_id, album_id FROM audio"
				+ " WHERE is_blacklisted = 0 AND composer_id >= 0");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Every statement in onCreate uses IF NOT EXISTS, so re-running it on an existing file
		// only adds what is missing.
		onCreate(db);
	}

	// ----------------------------------------------------------------------------------------
	// Library switch. The custom library is used when "use_custom_audio_lib" is on; everything
	// that only works with it (SAF, album artists, ratings, statistics, bookmarks, pinning, full
	// track numbers, direct file access) asks through one of these.
	// ----------------------------------------------------------------------------------------

	public static boolean isEnabled(Context context) {
		// A null context or a failing preference read counts as off, which sends callers to the
		// MediaStore code paths.
		if (context == null) {
			return false;
		}
		try {
			return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("use_custom_audio_lib", false);
		} catch (Throwable t) {
			return false;
		}
	}

	/**
	 * Every alias from here down returns isEnabled, except isFullVersion, which is always false;
	 * each one only names the feature its callers ask about.
	 */
	public static boolean isCustomLibraryEnabled(Context context) { return isEnabled(context); }

	public static boolean isDatabaseEnabled(Context context) { return isEnabled(context); }

	public static boolean isCustomLibrary(Context context) { return isEnabled(context); }

	public static boolean usesLibraryDatabase(Context context) { return isEnabled(context); }

	public static boolean useDatabase(Context context) { return isEnabled(context); }

	public static boolean isActive(Context context) { return isEnabled(context); }

	public static boolean usesCustomLibrary(Context context) { return isEnabled(context); }

	public static boolean useLibraryDatabase(Context context) { return isEnabled(context); }

	public static boolean useCustomLibrary(Context context) { return isEnabled(context); }

	public static boolean isLibraryEnabled(Context context) { return isEnabled(context); }

	public static boolean isInUse(Context context) { return isEnabled(context); }

	public static boolean isAvailable(Context context) { return isEnabled(context); }

	public static boolean useInternalDatabase(Context context) { return isEnabled(context); }

	/** Tags are also written to the library rows (album artist, disc) and not packed into the track number. */
	public static boolean isDatabaseWriteMode(Context context) { return isEnabled(context); }

	/** The custom library has its own page set (with Play Now). */
	public static boolean useCustomPages(Context context) { return isEnabled(context); }

	/** Folders come from the library's folders table. */
	public static boolean usesCustomFolders(Context context) { return isEnabled(context); }

	/** Sort choices and keys of the custom library. */
	public static boolean useCustomSorting(Context context) { return isEnabled(context); }

	public static boolean isCustomAlbumSort(Context context) { return isEnabled(context); }

	public static boolean useTrackSortOptions(Context context) { return isEnabled(context); }

	public static boolean isCustomGenreMode(Context context) { return isEnabled(context); }

	public static boolean canEditTags(Context context) { return isEnabled(context); }

	public static boolean isAlbumArtistAvailable(Context context) { return isEnabled(context); }

	/** Track data may hold a SAF document URI. */
	public static boolean canReadViaUri(Context context) { return isEnabled(context); }

	/** Tracks are read from their files, not through MediaStore content URIs. */
	public static boolean hasStorageAccess(Context context) { return isEnabled(context); }

	public static boolean hasFileAccess(Context context) { return isEnabled(context); }

	/** Covers are kept in the albums table, so they can be changed on every Android version. */
	public static boolean canChangeAlbumArt(Context context) { return isEnabled(context); }

	/** Only the custom library is filled by the app's own scanner. */
	public static boolean canAutoScan(Context context) { return isEnabled(context); }

	public static boolean isAutoScanEnabled(Context context) { return isEnabled(context); }

	public static boolean isRescanNeeded(Context context) { return isEnabled(context); }

	public static boolean shouldScan(Context context) { return isEnabled(context); }

	/** Auto-continue picks tracks by play statistics. */
	public static boolean isAutoContinueEnabled(Context context) { return isEnabled(context); }

	public static boolean isAutoAddEnabled(Context context) { return isEnabled(context); }

	/** The extra now-playing line can cycle through library details (play count, details). */
	public static boolean isExtraInfoCyclable(Context context) { return isEnabled(context); }

	/** The paid edition's features (bookmark action, extra track details); this is the free edition. */
	public static boolean isFullVersion(Context context) { return false; }

	/** Albums are keyed by album artist, so the artist is shown under the album name. */
	public static boolean isShowArtist(Context context) { return isEnabled(context); }

	/** The library keeps the full track number, so it is shown without the disc packing (% 1000). */
	public static boolean isTablet(Context context) { return isEnabled(context); }

	public static boolean hasPlaylistCovers(Context context) { return isEnabled(context); }

	/** True once per change of the track list (first call included), and only with the custom library. */
	public static boolean shouldReloadRecent(Context context) {
		if (!isEnabled(context)) {
			return false;
		}
		// The class lock makes the read, compare and store one step, so two callers cannot both
		// get true for the same change.
		synchronized (LibraryDatabase.class) {
			int current = changeCount;
			if (current != recentSeenCount) {
				recentSeenCount = current;
				return true;
			}
			return false;
		}
	}

	// ----------------------------------------------------------------------------------------
	// The composer and album artist lists, in the order their sort menus chose, with sections.
	// ----------------------------------------------------------------------------------------

	public static IndexedItemHolder getItemHolder(Context context) {
		// Composer rows go through toArtistItem with albumArtists false, so the holder's items are
		// GenreItem.
		return loadArtistHolder(context, "composers_info", COMPOSER_COLUMNS, LibraryQueries.getComposerSortOrder(context), false);
	}

	public static IndexedItemHolder createHolder(Context context) {
		// Album artist rows become AlbumItem entries in the order of the album artist sort menu.
		return loadArtistHolder(context, "albumartists_info", ALBUM_ARTIST_COLUMNS, LibraryQueries.getAlbumArtistSort(context), true);
	}

	public static IndexedItemHolder getAlbumHolder(Context context) {
		return createHolder(context);
	}

	private static IndexedItemHolder loadArtistHolder(Context context, String view, String[] columns, String order,
			boolean albumArtists) {
		LibraryDatabase db = getInstance(context);
		if (db == null) {
			return null;
		}
		IndexedItemHolder holder = new IndexedItemHolder();
		ArrayList<Artist> items = new ArrayList<Artist>();
		ArrayList<String> sections = new ArrayList<String>();
		Cursor cursor = null;
		try {
			// The order is raw SQL from a sort preference; an invalid one raises SQLiteException
			// and the method returns null.
			cursor = db.getReadableDatabase().query(view, columns, null, null, null, null, order);
			char last = 0;
			while (cursor.moveToNext()) {
				String name = cursor.getString(1);
				char section = LibraryHelper.getSectionLetter(name);
				// A new section starts at the first item and whenever the letter changes. Example:
				// "Alpha", "Axe", "Bell" give sections A and B, sectionStart {0:0, 1:2} and
				// itemSection {0:0, 1:0, 2:1}.
				if (items.isEmpty() || section != last) {
					sections.add(String.valueOf(section));
					holder.sectionStart.put(sections.size() - 1, items.size());
					last = section;
				}
				holder.itemSection.put(items.size(), sections.size() - 1);
				items.add(toArtistItem(cursor, name, albumArtists));
			}
		} catch (SQLiteException e) {
			// null rather than an empty holder, so callers can tell a failed query from an empty
			// list.
			return null;
		} finally {
			close(cursor);
		}
		holder.sections = sections.toArray();
		holder.items = items.toArray(new Artist[0]);
		return holder;
	}

	// ----------------------------------------------------------------------------------------
	// Helpers
	// ----------------------------------------------------------------------------------------

	private static String placeholders(int count) {
		// One "?" per value joined by commas: 3 gives "?,?,?" for an IN list.
		StringBuilder sb = new StringBuilder(count * 2);
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(',');
			}
			sb.append('?');
		}
		return sb.toString();
	}

	private static void close(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	private static boolean isEmpty(String value) {
		// Whitespace-only strings count as empty, so a selection of spaces adds no clause.
		return value == null || value.trim().length() == 0;
	}

	private static String trimOrNull(String value) {
		if (value == null) {
			return null;
		}
		value = value.trim();
		// Trimmed, and empty becomes null, so blank tags are stored as missing and fillMissing
		// replaces them.
		return value.length() == 0 ? null : value;
	}

	private static boolean isContentUri(String path) {
		return path != null && path.startsWith("content://");
	}

	/** Part of a path or document URI before its last separator. */
	private static String parentOf(String path) {
		if (path == null) {
			return null;
		}
		if (isContentUri(path)) {
			// Document URIs encode inner separators as %2F, so the later of that and '/' marks the
			// parent: "...%2FAlbum%2Fsong.mp3" gives "...%2FAlbum". Without either, the whole URI
			// is returned.
			int index = Math.max(path.lastIndexOf("%2F"), path.lastIndexOf('/'));
			return index > 0 ? path.substring(0, index) : path;
		}
		// File.getParent, which is null for a bare name without a separator.
		return new File(path).getParent();
	}

	/** "is_blacklisted = 0", plus the short-track limit when short tracks are hidden. */
	private static String baseSelection(Context context, List<String> args) {
		String selection = "is_blacklisted = 0";
		if (LibraryHelper.isHideShortTracks(context)) {
			try {
				// The limit is a string preference; if it does not parse, the duration clause is
				// left out entirely, so the "?" and its argument stay paired.
				long limit = Long.parseLong(LibraryHelper.getShortTrackDuration(context));
				// This argument is added before any caller arguments, matching the order the
				// placeholders appear in the final selection.
				selection += " AND duration > ?";
				args.add(String.valueOf(limit));
			} catch (Throwable ignored) {
			}
		}
		return selection;
	}

	private static Track readTrack(Cursor cursor) {
		// The constructor takes id, data, title, artist, duration, album, album_id and track,
		// which are TRACK_COLUMNS indexes 3, 2, 0, 1, 7, 5, 4, 6; reordering the columns breaks
		// every reader.
		Track track = new Track(cursor.getLong(3), cursor.getString(2), cursor.getString(0), cursor.getString(1),
				cursor.getInt(7), cursor.getString(5), cursor.getLong(4), cursor.getInt(6));
		// year is not a constructor argument, so the ninth column is set afterwards; readers of
		// AUDIO_COLUMNS do not have it.
		track.year = cursor.getInt(8);
		return track;
	}

	private static ArrayList<Track> readTracks(Cursor cursor) {
		// Sized from the row count up front; a null cursor yields an empty list.
		ArrayList<Track> tracks = new ArrayList<Track>(cursor != null ? cursor.getCount() : 0);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				tracks.add(readTrack(cursor));
			}
		}
		return tracks;
	}

	private static Album readAlbum(Cursor cursor) {
		Album album = new Album(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3));
		album.albumArtist = cursor.getString(2);
		int year = cursor.getInt(4);
		// The newest non-zero year is used, else the oldest; both 0 leaves album.year unset.
		// Example: maxyear 0, minyear 1999 gives "1999".
		if (year < 1) {
			year = cursor.getInt(5);
		}
		if (year > 0) {
			album.year = String.valueOf(year);
		}
		return album;
	}

	private static ArtistItem readArtist(Cursor cursor) {
		// ArtistItem takes track count, album count, id and name, which are ARTIST_COLUMNS 2, 3, 0
		// and 1.
		return new ArtistItem(cursor.getInt(2), cursor.getInt(3), cursor.getLong(0), cursor.getString(1));
	}

	private static long longFor(SQLiteDatabase db, String sql, String[] args) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, args);
			// Only the first column of the first row is read; no row gives 0, so callers use
			// COUNT, IFNULL(..., 0) or IFNULL(..., -1) where 0 could be mistaken for a real id.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		} finally {
			close(cursor);
		}
		return 0;
	}

	// ----------------------------------------------------------------------------------------
	// Tracks
	// ----------------------------------------------------------------------------------------

	/**
	 * Tracks of the audio table. The selection, sort order and limit are SQL for that table; the
	 * blacklist and short-track filter are added in front. Empty on failure.
	 */
	public static ArrayList<Track> queryTracks(Context context, String selection, String sortOrder, String limit,
											   String[] selectionArgs) {
		LibraryDatabase db = getInstance(context);
		if (db == null) {
			return new ArrayList<Track>(0);
		}
		ArrayList<String> args = new ArrayList<String>();
		// Starts from the blacklist and short-track filter, whose arguments go into args first.
		String where = baseSelection(context, args);
		if (!isEmpty(selection)) {
			where = "(" + where + ") AND (" + selection + ")";
			if (selectionArgs != null) {
				Collections.addAll(args, selectionArgs);
			}
		}
		Cursor cursor = null;
		try {
			// sortOrder and limit go in as raw SQL; a bad value from a sort preference ends in
			// SQLiteException and an empty list.
			cursor = db.getReadableDatabase().query("audio", TRACK_COLUMNS, where, args.toArray(new String[args.size()]),
					null, null, sortOrder, limit);
			return readTracks(cursor);
		} catch (SQLiteException e) {
			return new ArrayList<Track>(0);
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return new ArrayList<Track>(0);
		} finally {
			close(cursor);
		}
	}

	/** A single row by id, whether hidden or not, or null. */
	public static Track queryTrackRow(Context context, long id) {
		// queryOneTrack adds no blacklist filter, so hidden rows are found too.
		return queryOneTrack(context, "id = ?", new String[]{String.valueOf(id)});
	}

	/** The track stored under exactly this path (or document URI), or null. */
	public static Track findTrackRow(Context context, String path) {
		if (path == null) {
			return null;
		}
		return queryOneTrack(context, "data = ?", new String[]{path});
	}

	private static Track queryOneTrack(Context context, String selection, String[] args) {
		LibraryDatabase db = getInstance(context);
		if (db == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			// Limited to one row, so for title matches the first match in table order wins.
			cursor = db.getReadableDatabase().query("audio", TRACK_COLUMNS, selection, args, null, null, null, "1");
			if (cursor != null && cursor.moveToFirst()) {
				return readTrack(cursor);
			}
		} catch (SQLiteException ignored) {
		} catch (Throwable t) {
			BPUtils.reportError(t);
		} finally {
			close(cursor);
		}
		return null;
	}

	/**
	 * Matches the whole path first, then any track whose path ends with it; a bare file name only
	 * matches whole file names.
	 */
	public static Track findTrackByPath(Context context, String path) {
		if (isEmpty(path)) {
			return null;
		}
		Track track = findTrackRow(context, path);
		if (track != null) {
			return track;
		}
		// A leading "/" keeps "a.mp3" from matching "ba.mp3": only whole path parts can match the
		// end of data.
		String suffix = path.startsWith("/") ? path : "/" + path;
		// Backslash is escaped first, then the LIKE wildcards, so a literal "%" or "_" in the path
		// is matched as itself. Example: "Music/a_b.mp3" becomes the pattern "%/Music/a\_b.mp3".
		String escaped = suffix.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
		return queryOneTrack(context, "data LIKE ? ESCAPE '\\'", new String[]{"%" + escaped});
	}

	/** First track with this title (case-insensitive) and, when given, this artist. */
	public static Track findTrackByTitle(Context context, String title, String artist) {
		if (isEmpty(title)) {
			return null;
		}
		if (isEmpty(artist)) {
			// COLLATE NOCASE makes the comparison case-insensitive for ASCII letters.
			return queryOneTrack(context, "title = ? COLLATE NOCASE", new String[]{title});
		}
		return queryOneTrack(context, "title = ? COLLATE NOCASE AND artist = ? COLLATE NOCASE", new String[]{title, artist});
	}

	/** Every row, hidden ones included, for the scanner's clean and refresh passes. */
	public static ArrayList<Track> getAllTracks(Context context) {
		LibraryDatabase db = getInstance(context);
		if (db == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			// Ordered by id, so scanner passes see tracks in insertion order; null, not an empty
			// list, on failure so a failed read is not taken for an empty library.
			cursor = db.getReadableDatabase().query("audio", TRACK_COLUMNS, null, null, null, null, "id");
			return readTracks(cursor);
		} catch (SQLiteException e) {
			return null;
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return null;
		} finally {
			close(cursor);
		}
	}

	/**
	 * All tracks in the "Library_Custom" order with a header row at 0 and section letters for
	 * title orders, cached softly like the MediaStore library. Null when empty.
	 */
	public static TrackIndex loadTrackIndex(Context context) {
		if (context == null) {
			return null;
		}
		// title_key is the order used when the "Library_Custom" sort preference is unset.
		String sortOrder = LibraryQueries.getTrackSortOrder(context, "Library_Custom", "title_key");
		if (LibraryHelper.isForceAzSort(context)) {
			sortOrder = "title COLLATE NOCASE ASC";
		}
		// Section letters only make sense for title orders; any other order gets no sections.
		boolean useSections = sortOrder.startsWith("title_key") || sortOrder.startsWith("title ");
		ArrayList<Track> tracks = queryTracks(context, null, sortOrder, null, null);
		// An empty library gives null, the same as a missing index.
		if (tracks.isEmpty()) {
			return null;
		}
		TrackIndex library = new TrackIndex();
		// Untyped because it holds the Track rows and, at index 0, the Track.SHUFFLE_ALL header.
		ArrayList trackList = new ArrayList(tracks.size() + 1);
		ArrayList<String> sections = new ArrayList<String>(useSections ? 40 : 0);
		char lastSection = '?';
		// Position 1 is the first track, since the header is inserted at 0 after the loop.
		int position = 1;
		// The cache is shared, so every put happens under its own lock, as all access to it in
		// this class does.
		synchronized (LibraryHelper.trackCache) {
			for (Track track : tracks) {
				trackList.add(track);
				LibraryHelper.trackCache.put(track.id, track);
				if (useSections) {
					char section = LibraryHelper.getSectionLetter(track.title);
					if (position == 1) {
						// The header row at 0 belongs to the first section.
						library.trackToSection.put(0, 0);
					}
					if (section != lastSection) {
						sections.add(String.valueOf(section));
						// The first section starts at 0, the header, instead of 1, so jumping to
						// it shows the header too. Example: Apple, Axe, Bell give sections A and
						// B, A starting at 0 and B at position 3.
						library.sectionToTrack.put(sections.size() - 1, position == 1 ? 0 : position);
						lastSection = section;
					}
					library.trackToSection.put(position, sections.size() - 1);
				}
				position++;
			}
		}
		// Inserted last so the positions used in the section maps already count it.
		trackList.add(0, Track.SHUFFLE_ALL);
		library.tracks = trackList;
		library.sectionLetters = sections.toArray();
		// Held through a SoftReference, so the garbage collector may drop it when memory is short
		// and the next caller rebuilds it.
		LibraryHelper.libraryCache = new SoftReference(library);
		return library;
	}

	/**
	 * Tracks whose title, artist or album contains the text. albumOrder sorts by album and track
	 * number instead of title; wide also matches album artist, composer and genre.
	 */
	public static ArrayList<Track> searchTracks(String query, Context context, boolean albumOrder, boolean wide) {
		if (query == null) {
			return new ArrayList<Track>(0);
		}
		// The text is used as given inside "%...%", so any "%" or "_" in it act as wildcards.
		String like = "%" + query.trim() + "%";
		String selection = "title LIKE ? OR artist LIKE ? OR album LIKE ?";
		String[] args;
		if (wide) {
			selection += " OR album_artist LIKE ? OR composer LIKE ? OR genre LIKE ?";
			args = new String[]{like, like, like, like, like, like};
		} else {
			args = new String[]{like, like, like};
		}
		// Album order sorts by album key, then disc, then track number; the other order uses the
		// normalized title key.
		String order = albumOrder ? "album_key, disc, track" : "title_key";
		return queryTracks(context, selection, order, null, args);
	}

	/** Tracks for a spoken or typed "play ..." request, in album order. */
	public static ArrayList<Track> queryItemTracks(String query, Context context, boolean albumOrder, boolean wide) {
		return searchTracks(query, context, albumOrder, wide);
	}

	/** The first requested column of the matching visible tracks, as Long values (null for NULL). */
	public static Long[] queryIdColumn(Context context, String selection, String[] selectionArgs, String sortOrder,
									   String[] projection) {
		LibraryDatabase db = getInstance(context);
		// Only the first projected column is read, so an empty projection returns null before any
		// query.
		if (db == null || projection == null || projection.length == 0) {
			return null;
		}
		ArrayList<String> args = new ArrayList<String>();
		String where = baseSelection(context, args);
		if (!isEmpty(selection)) {
			where = "(" + where + ") AND (" + selection + ")";
			if (selectionArgs != null) {
				Collections.addAll(args, selectionArgs);
			}
		}
		Cursor cursor = null;
		try {
			cursor = db.getReadableDatabase().query("audio", projection, where, args.toArray(new String[args.size()]),
					null, null, sortOrder);
			Long[] values = new Long[cursor.getCount()];
			int i = 0;
			while (cursor.moveToNext()) {
				// Boxed so a NULL column stays null instead of reading as 0.
				values[i++] = cursor.isNull(0) ? null : cursor.getLong(0);
			}
			return values;
		} catch (SQLiteException e) {
			return null;
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return null;
		} finally {
			close(cursor);
		}
	}

	private static ArrayList<Track> tracksBy(Context context, String column, long id, String sortKey, String defaultOrder) {
		// -1 is the "none" id stored in the tables, so it yields an empty list without a query.
		if (context == null || id == -1) {
			return new ArrayList<Track>(0);
		}
		// The sort preference under sortKey wins; defaultOrder is used only when it is unset.
		String order = LibraryQueries.getTrackSortOrder(context, sortKey, defaultOrder);
		return queryTracks(context, column + " = ?", order, null, new String[]{String.valueOf(id)});
	}

	public static ArrayList<Track> getAlbumTracks(Context context, long albumId) {
		// Disc, then track number, then path: files with no numbers (0) come first, in path order.
		return tracksBy(context, "album_id", albumId, "Album_Custom", "disc, track, data");
	}

	public static ArrayList<Track> getArtistTracks(Context context, long artistId) {
		return tracksBy(context, "artist_id", artistId, "Artist_Custom", "album_key ASC, disc , track");
	}

	public static ArrayList<Track> getAlbumArtistTracks(Context context, long albumArtistId) {
		return tracksBy(context, "album_artist_id", albumArtistId, "AlbumArtist", "album_key ASC, disc , track");
	}

	/** Tracks of an AlbumItem (album artist). */
	public static ArrayList<Track> getAlbumSongs(Context context, long albumArtistId) {
		return getAlbumArtistTracks(context, albumArtistId);
	}

	/** Tracks of an AlbumItem (album artist). */
	public static ArrayList<Track> getAlbumItemTracks(Context context, long albumArtistId) {
		return getAlbumArtistTracks(context, albumArtistId);
	}

	public static ArrayList<Track> getComposerTracks(Context context, long composerId) {
		return tracksBy(context, "composer_id", composerId, "Composer", "album_key ASC, disc , track");
	}

	/** Tracks of a GenreItem (composer). */
	public static ArrayList<Track> getGenreItemTracks(Context context, long composerId) {
		return getComposerTracks(context, composerId);
	}

	public static ArrayList<Track> getGenreTracks(Context context, long genreId) {
		return tracksBy(context, "genre_id", genreId, "Genre_Custom", "album_key ASC, disc , track");
	}

	/** Tracks of a genre group. */
	public static ArrayList<Track> getGroupTracks(Context context, long genreId) {
		return getGenreTracks(context, genreId);
	}

	public static ArrayList<Track> getMostPlayedTracks(int limit, Context context) {
		// Only played tracks; equal counts go to the most recently played first.
		return queryTracks(context, "play_count_total > 0", "play_count_total DESC, last_played DESC", String.valueOf(limit), null);
	}

	public static ArrayList<Track> getMostPlayed(Context context, int limit) {
		return getMostPlayedTracks(limit, context);
	}

	public static ArrayList<Track> getMostPlayedThisMonth(int limit, Context context) {
		// play_count_segment is zeroed at each new month by checkSegment, so this ranks this
		// month's plays.
		return queryTracks(context, "play_count_segment > 0", "play_count_segment DESC, last_played DESC", String.valueOf(limit), null);
	}

	public static ArrayList<Track> getTopRatedTracks(Context context, int limit) {
		return queryTracks(context, "rating > 0", "rating DESC, play_count_total DESC", String.valueOf(limit), null);
	}

	public static ArrayList<Track> getTopRated(int limit, Context context) {
		return getTopRatedTracks(context, limit);
	}

	/** A random mix, played tracks first. */
	public static ArrayList<Track> getInstantMix(int limit, Context context) {
		// (play_count_total > 0) is 1 or 0 in SQLite, so DESC puts played tracks first and
		// RANDOM() shuffles within each group.
		return queryTracks(context, null, "(play_count_total > 0) DESC, RANDOM()", String.valueOf(limit), null);
	}

	public static long[] getTrackIds(List tracks) {
		if (tracks == null) {
			return new long[0];
		}
		ArrayList<Long> ids = new ArrayList<Long>(tracks.size());
		for (Object item : tracks) {
			// Entries that are not MediaItem2 or have a negative id are dropped, so the result can
			// be shorter than the list.
			if (item instanceof MediaItem2 && ((MediaItem2) item).id >= 0) {
				ids.add(((MediaItem2) item).id);
			}
		}
		long[] result = new long[ids.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = ids.get(i);
		}
		return result;
	}

	/** The stored path of the track, or the one it carries when it has no row. */
	public static String getTrackPath(Context context, Track track) {
		if (track == null) {
			return null;
		}
		// Falls back to the path carried by the track when it has no row or the read fails.
		String path = stringForTrack(context, "data", track.id);
		return path != null ? path : track.path;
	}

	/**
	 * column is put into the projection as given; callers pass fixed column names.
	 */
	private static String stringForTrack(Context context, String column, long trackId) {
		LibraryDatabase db = getInstance(context);
		if (db == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = db.getReadableDatabase().query("audio", new String[]{column}, "id = ?",
					new String[]{String.valueOf(trackId)}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (SQLiteException ignored) {
		} catch (Throwable t) {
			BPUtils.reportError(t);
		} finally {
			close(cursor);
		}
		return null;
	}

	public static String getGenreName(Context context, long trackId) {
		return stringForTrack(context, "genre", trackId);
	}

	/** The track's SAF document, from its stored document URI; null for plain files. */
	public static DocumentFile getTrackDocument(Context context, long trackId) {
		String data = stringForTrack(context, "data", trackId);
		// isContentUri is also false for null, so a track without a row gives null.
		if (!isContentUri(data)) {
			return null;
		}
		try {
			return DocumentFile.fromTreeUri(context, Uri.parse(data));
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return null;
		}
	}

	/** The SAF document of the track's folder. */
	public static DocumentFile getParentDocument(Context context, long trackId) {
		LibraryDatabase db = getInstance(context);
		if (db == null) {
			return null;
		}
		String folder = null;
		Cursor cursor = null;
		try {
			// The folder comes from the folders row the track joins to, not from its own path.
			cursor = db.getReadableDatabase().rawQuery("SELECT f.path FROM audio a JOIN folders f ON f.id = a.folder_id WHERE a.id = ?",
					new String[]{String.valueOf(trackId)});
			if (cursor != null && cursor.moveToFirst()) {
				folder = cursor.getString(0);
			}
		} catch (Throwable t) {
			BPUtils.reportError(t);
		} finally {
			close(cursor);
		}
		if (folder == null) {
			return null;
		}
		try {
			if (isContentUri(folder)) {
				return DocumentFile.fromTreeUri(context, Uri.parse(folder));
			}
			// Plain folders are looked up as documents through TagEditorFragment.findDocumentFile.
			return TagEditorFragment.findDocumentFile(context, new File(folder), true);
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return null;
		}
	}

	/** Maps every track id to the value of one numeric audio column. */
	public static LongSparseArray getDatabaseValue(Context context, String column) {
		// The column name becomes part of the SQL, so only names listed in columns are accepted;
		// any other gives null.
		LibraryDatabase db = getInstance(context);
		boolean known = false;
		for (String name : columns) {
			if (name.equals(column)) {
				known = true;
				break;
			}
		}
		if (db == null || !known) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = db.getReadableDatabase().query("audio", new String[]{"id", column}, null, null, null, null, "id");
			LongSparseArray values = new LongSparseArray(cursor.getCount());
			while (cursor.moveToNext()) {
				// Rows come ordered by id, so each append adds the next larger key at the end.
				values.append(cursor.getLong(0), cursor.getLong(1));
			}
			return values;
		} catch (SQLiteException e) {
			return null;
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return null;
		} finally {
			close(cursor);
		}
	}

	/** Stored rating mapped to stars: 0 none, 1-63 one, 64-127 two, 128-195 three, 196-254 four, 255 five. */
	public static int getRating(Context context, Track track) {
		if (track == null) {
			return 0;
		}
		// Read as a string so that NULL or a missing row gives 0 stars.
		String value = stringForTrack(context, "rating", track.id);
		int rating;
		try {
			rating = value == null ? 0 : Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
		// Example: a stored 200 is at least 196 and below 255, so it shows as 4 stars; only
		// exactly 255 gives 5.
		if (rating <= 0) {
			return 0;
		} else if (rating < 64) {
			return 1;
		} else if (rating < 128) {
			return 2;
		} else if (rating < 196) {
			return 3;
		} else if (rating < 255) {
			return 4;
		}
		return 5;
	}

	/**
	 * Library values of a track for the tag editor: title holds the album artist, year the disc
	 * number and genreId the play count; path, trackNumber and artist are the stored tags.
	 */
	public static TrackInfo getTrackInfo(Context context, Track track) {
		TrackInfo info = new TrackInfo();
		if (track == null) {
			return info;
		}
		LibraryDatabase db = getInstance(context);
		if (db == null) {
			return info;
		}
		Cursor cursor = null;
		try {
			cursor = db.getReadableDatabase().query("audio", new String[]{"data", "album_artist", "track", "artist", "play_count_total", "disc"},
					"id = ?", new String[]{String.valueOf(track.id)}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				info.path = cursor.getString(0);
				info.title = cursor.getString(1);
				info.trackNumber = cursor.getInt(2);
				info.artist = cursor.getString(3);
				info.genreId = cursor.getInt(4);
				info.year = cursor.getInt(5);
			}
		} catch (SQLiteException ignored) {
		} catch (Throwable t) {
			BPUtils.reportError(t);
		} finally {
			close(cursor);
		}
		return info;
	}

	/** Format line such as "44.1KHZ 320kbps MP3" from the values stored at scan time. */
	public static String getTrackInfoText(Context context, Track track) {
		if (track == null) {
			return "";
		}
		LibraryDatabase db = getInstance(context);
		if (db == null) {
			return "";
		}
		Cursor cursor = null;
		try {
			cursor = db.getReadableDatabase().query("audio", new String[]{"sample_rate", "bitrate", "data"},
					"id = ?", new String[]{String.valueOf(track.id)}, null, null, null);
			if (cursor == null || !cursor.moveToFirst()) {
				return "";
			}
			StringBuilder sb = new StringBuilder();
			// Held as a double so the division keeps its fraction: 44100 gives "44.1KHZ" and 48000
			// gives "48.0KHZ"; 1000 or less prints in HZ.
			double sampleRate = cursor.getInt(0);
			if (sampleRate > 0) {
				if (sampleRate > 1000) {
					sb.append(sampleRate / 1000).append("KHZ");
				} else {
					sb.append(sampleRate).append("HZ");
				}
			}
			// The space is always added, so the format text is separated from the rate even when
			// one of them is missing.
			sb.append(' ');
			int bitrate = cursor.getInt(1);
			if (bitrate > 0) {
				sb.append(bitrate).append("kbps ");
			}
			String data = cursor.getString(2);
			if (data != null) {
				// Decoded first so an encoded document URI yields its readable name; the text
				// after the last dot, upper-cased, is shown, or the whole name when there is no
				// dot.
				String name = Uri.decode(data);
				sb.append(name.substring(name.lastIndexOf('.') + 1).toUpperCase(Locale.US));
			}
			return sb.toString();
		} catch (SQLiteException e) {
			return "";
		} finally {
			close(cursor);
		}
	}

	/** Extra now-playing texts: play count, a details line and a play summary. */
	public static final class TrackDetails {
		/**
		 * Total play count; details and summary start empty, so a missing row gives empty texts.
		 */
		public int count;
		public String details = "";
		public String summary = "";
	}

	public static TrackDetails getTrackDetails(Context context, Track track) {
		TrackDetails result = new TrackDetails();
		if (track == null) {
			return result;
		}
		LibraryDatabase db = getInstance(context);
		if (db == null) {
			return result;
		}
		Cursor cursor = null;
		try {
			cursor = db.getReadableDatabase().query("audio", new String[]{"play_count_total", "album_artist", "year", "genre",
							"composer", "last_played", "play_count_segment", "rating"},
					"id = ?", new String[]{String.valueOf(track.id)}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				result.count = cursor.getInt(0);
				StringBuilder details = new StringBuilder();
				// Album artist, year, genre and composer are joined by middle dots; empty and
				// "<unknown>" parts are skipped, and year is added only when above 0.
				appendPart(details, cursor.getString(1));
				if (cursor.getInt(2) > 0) {
					appendPart(details, String.valueOf(cursor.getInt(2)));
				}
				appendPart(details, cursor.getString(3));
				appendPart(details, cursor.getString(4));
				result.details = details.toString();

				StringBuilder summary = new StringBuilder();
				// Singular only for exactly 1: "1 play", "5 plays"; with 2 this month it reads "5
				// plays (2 this month)".
				summary.append(result.count).append(result.count == 1 ? " play" : " plays");
				int monthly = cursor.getInt(6);
				if (monthly > 0) {
					summary.append(" (").append(monthly).append(" this month)");
				}
				long lastPlayed = cursor.getLong(5);
				if (lastPlayed > 0) {
					// last_played holds System.currentTimeMillis from addPlay, shown as a medium
					// date in the device locale.
					summary.append(" \u00b7 ").append(DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date(lastPlayed)));
				}
				int stars = cursor.getInt(7);
				if (stars > 0) {
					// The stored value only decides whether stars are shown; the count comes from
					// getRating, which reads the rating again.
					summary.append(" \u00b7 ").append(getRating(context, track)).append('\u2605');
				}
				result.summary = summary.toString();
			}
		} catch (SQLiteException ignored) {
		} catch (Throwable t) {
			BPUtils.reportError(t);
		} finally {
			close(cursor);
		}
		return result;
	}

	private static void appendPart(StringBuilder sb, String part) {
		// Skips the placeholder that fillMissing stores for missing artists and albums.
		if (isEmpty(part) || "<unknown>".equals(part)) {
			return;
		}
		if (sb.length() > 0) {
			sb.append(" \u00b7 ");
		}
		sb.append(part.trim());
	}

	/** Drops a changed track from the track caches. */
	public static void notifyTrackChanged(Context context, long trackId) {
		synchronized (LibraryHelper.trackCache) {
			// Only this track leaves the per-id cache; the whole list cache is cleared, since it
			// holds the track too.
			LibraryHelper.trackCache.remove(trackId);
		}
		LibraryHelper.clearLibraryCache();
	}

	/** Called after switching library source: clears the list caches and tells media observers. */
	public static void notifyLibraryChanged(Context context) {
		// Counted as a change so shouldReloadRecent reports true once after the switch.
		changeCount++;
		LibraryHelper.clearCaches();
		if (context != null) {
			try {
				// Observers registered on the MediaStore audio URI are woken up and reload their
				// lists; a failure here is ignored.
				context.getContentResolver().notifyChange(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null);
			} catch (Throwable ignored) {
			}
		}
	}

	// ----------------------------------------------------------------------------------------
	// Statistics
	// ----------------------------------------------------------------------------------------

	/** Sets imported play statistics on a track; -1 dates leave the stored value. */
	public boolean setPlayStatistics(long trackId, int totalPlayCount, int segmentPlayCount, long dateAdded, long lastPlayed) {
		try {
			ContentValues values = new ContentValues(5);
			values.put("play_count_total", totalPlayCount);
			values.put("play_count_segment", segmentPlayCount);
			// Stamped with the current month, so checkSegment does not zero the imported monthly
			// count.
			values.put("segment_value", segmentValue);
			// Only positive dates are written; 0 or -1 keeps the stored value.
			if (dateAdded > 0) {
				values.put("date_added", dateAdded);
			}
			if (lastPlayed > 0) {
				values.put("last_played", lastPlayed);
			}
			// false when no row has this id as well as on failure.
			return getWritableDatabase().update("audio", values, "id = ?", new String[]{String.valueOf(trackId)}) > 0;
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return false;
		}
	}

	/** Counts for the Play Now statistics cards; times in minutes. */
	public static PlayNowStats getPlayNowStats(Context context) {
		LibraryDatabase db = getInstance(context);
		if (db == null) {
			return null;
		}
		PlayNowStats stats = new PlayNowStats();
		Cursor cursor = null;
		try {
			SQLiteDatabase sql = db.getReadableDatabase();
			// SUM(play_count_total = 0) counts never-played tracks, since the comparison is 1 or
			// 0. The time sums multiply plays by duration in milliseconds, and CASE drops the -1
			// "no genre" id from the genre count.
			cursor = sql.rawQuery("SELECT COUNT(*), SUM(play_count_total = 0), IFNULL(SUM(play_count_total), 0),"
					+ " IFNULL(SUM(play_count_segment), 0), IFNULL(SUM(play_count_total * duration), 0),"
					+ " IFNULL(SUM(play_count_segment * duration), 0), COUNT(DISTINCT CASE WHEN genre_id >= 0 THEN genre_id END)"
					+ " FROM audio WHERE is_blacklisted = 0", null);
			if (cursor != null && cursor.moveToFirst()) {
				stats.tracksCount = cursor.getInt(0);
				stats.neverPlayedCount = cursor.getInt(1);
				stats.totalPlayCount = cursor.getLong(2);
				stats.monthlyPlayedCount = cursor.getInt(3);
				// Milliseconds to minutes, rounded down: 3 plays of a 240000 ms track give 720000,
				// that is 12 minutes.
				stats.totalTime = cursor.getLong(4) / 60000;
				stats.monthlyTime = cursor.getLong(5) / 60000;
				stats.genreCount = cursor.getInt(6);
			}
			// Counted from the views, so albums and artists with only blacklisted tracks are left
			// out.
			stats.albumsCount = (int) longFor(sql, "SELECT COUNT(*) FROM albums_info", null);
			stats.artistsCount = (int) longFor(sql, "SELECT COUNT(*) FROM artists_info", null);
		} catch (SQLiteException ignored) {
		} catch (Throwable t) {
			BPUtils.reportError(t);
		} finally {
			close(cursor);
		}
		return stats;
	}

	/** Row count of one of the library's tables or views; -1 for any other name. */
	public long countRows(String table) {
		boolean known = false;
		// The name is placed into the SQL text, so only the listed tables and views are counted;
		// anything else gives -1.
		for (String name : COUNTABLE) {
			if (name.equals(table)) {
				known = true;
				break;
			}
		}
		if (!known) {
			return -1;
		}
		try {
			return DatabaseUtils.queryNumEntries(getReadableDatabase(), table);
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return -1;
		}
	}

	public static int countGenreSongs(LibraryDatabase db, long genreId) {
		if (db == null) {
			return 0;
		}
		try {
			// Counts only visible tracks, which getPinnedItems uses to drop genres that no longer
			// have any.
			return (int) longFor(db.getReadableDatabase(), "SELECT COUNT(*) FROM audio WHERE genre_id = ? AND is_blacklisted = 0",
					new String[]{String.valueOf(genreId)});
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return 0;
		}
	}

	// ----------------------------------------------------------------------------------------
	// Albums
	// ----------------------------------------------------------------------------------------

	/** Albums of albums_info; selection, order and limit are SQL for that view. */
	public static ArrayList<Album> queryAlbums(Context context, String selection, String sortOrder, String limit) {
		// Takes no selection arguments, so values must be written into selection itself.
		return queryAlbumsWhere(context, selection, null, sortOrder, limit);
	}

	private static ArrayList<Album> queryAlbumsWhere(Context context, String selection, String[] args, String sortOrder, String limit) {
		ArrayList<Album> albums = new ArrayList<Album>();
		LibraryDatabase db = getInstance(context);
		if (db == null) {
			return albums;
		}
		Cursor cursor = null;
		try {
			// albums_info only has albums with at least one visible track.
			cursor = db.getReadableDatabase().query("albums_info", ALBUM_COLUMNS, selection, args, null, null, sortOrder, limit);
			while (cursor.moveToNext()) {
				albums.add(readAlbum(cursor));
			}
		} catch (SQLiteException ignored) {
		} catch (Throwable t) {
			BPUtils.reportError(t);
		} finally {
			close(cursor);
		}
		return albums;
	}

	public static Album getAlbum(Context context, long albumId) {
		// The album must have a visible track; null otherwise.
		ArrayList<Album> albums = queryAlbumsWhere(context, "album_id = ?", new String[]{String.valueOf(albumId)}, null, "1");
		return albums.isEmpty() ? null : albums.get(0);
	}

	/** First album with this name. */
	public static Album getAlbum(Context context, String albumName) {
		if (albumName == null) {
			return null;
		}
		// Several albums can share a name under different artists or folders; album_key order
		// picks the first.
		ArrayList<Album> albums = queryAlbumsWhere(context, "album = ?", new String[]{albumName}, "album_key", "1");
		return albums.isEmpty() ? null : albums.get(0);
	}

	/** Albums with the given ids in the given order (ids not found are left out). */
	public static ArrayList<Album> getAlbums(Context context, long[] albumIds, String sortOrder) {
		ArrayList<Album> result = new ArrayList<Album>();
		if (albumIds == null || albumIds.length == 0) {
			return result;
		}
		// Ids go into a set and every album is loaded, so the result keeps sortOrder's order, not
		// the order of albumIds, and duplicate ids count once.
		HashSet<Long> wanted = new HashSet<Long>(albumIds.length * 2);
		for (long id : albumIds) {
			wanted.add(id);
		}
		for (Album album : queryAlbumsWhere(context, null, null, sortOrder, null)) {
			if (wanted.contains(album.id)) {
				result.add(album);
			}
		}
		return result;
	}

	public static ArrayList<Album> getAlbumsForTracks(Context context, long[] albumIds, String sortOrder) {
		return getAlbums(context, albumIds, sortOrder);
	}

	public static ArrayList<Album> queryAlbumsById(Context context, long[] albumIds, String sortOrder) {
		return getAlbums(context, albumIds, sortOrder);
	}

	/**
	 * The album page: every album in the "default_Custom" album order, with section letters for
	 * name orders. Hides albums under three tracks when "hide_small_albums" is on.
	 */
	public static SparseArrayHolder getAlbums(Context context) {
		if (context == null) {
			return null;
		}
		// Forced A-Z overrides the sort preference with a case-insensitive name order.
		String sortOrder = LibraryHelper.isForceAzSort(context) ? "album COLLATE NOCASE"
				: LibraryQueries.getAlbumSortOrder(context, "default_Custom", "album_key");
		// numsongs > 2 keeps albums with three or more visible tracks.
		String where = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hide_small_albums", false)
				? "numsongs > 2" : null;
		ArrayList<Album> albums = queryAlbumsWhere(context, where, null, sortOrder, null);
		if (albums.isEmpty()) {
			return null;
		}
		// Sections only for the name orders; other orders give an empty section list.
		boolean sectioned = sortOrder.startsWith("album_key") || sortOrder.startsWith("album COLLATE") || "album".equals(sortOrder);
		SparseArrayHolder holder = new SparseArrayHolder();
		ArrayList<String> sections = new ArrayList<String>();
		if (sectioned) {
			char last = '?';
			for (int position = 0; position < albums.size(); position++) {
				char section = LibraryHelper.getSectionLetter(albums.get(position).title);
				if (section != last) {
					sections.add(String.valueOf(section));
					holder.positionForSection.put(sections.size() - 1, position);
					last = section;
				}
				holder.sectionForPosition.put(position, sections.size() - 1);
			}
		}
		holder.sections = sections.toArray();
		holder.items = albums;
		return holder;
	}

	public static SparseArrayHolder loadAlbums(Context context) {
		return getAlbums(context);
	}

	/** Distinct album ids of the visible tracks matching the selection (SQL for the audio table). */
	public static long[] getAlbumIds(Context context, String selection) {
		LibraryDatabase db = getInstance(context);
		if (db == null) {
			return null;
		}
		// selection is raw SQL and takes no arguments; it is combined with the blacklist filter
		// only, not the short-track filter.
		String where = isEmpty(selection) ? "is_blacklisted = 0" : "is_blacklisted = 0 AND (" + selection + ")";
		Cursor cursor = null;
		try {
			// Grouped by album id and ordered by each group's smallest album key, so ids come in
			// album-name order.
			cursor = db.getReadableDatabase().query("audio", new String[]{"album_id"}, where, null, "album_id", null, "MIN(album_key)");
			long[] ids = new long[cursor.getCount()];
			int i = 0;
			while (cursor.moveToNext()) {
				ids[i++] = cursor.getLong(0);
			}
			return ids;
		} catch (SQLiteException e) {
			return null;
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return null;
		} finally {
			close(cursor);
		}
	}

	/** Album id of each given track in the given order, repeats kept; tracks without a row are left out. */
	public static long[] getAlbumIds(Context context, long[] trackIds) {
		LibraryDatabase db = getInstance(context);
		if (db == null || trackIds == null) {
			return new long[0];
		}
		// Lookups are collected first and the order of trackIds is rebuilt afterwards, since IN
		// returns rows in its own order.
		HashMap<Long, Long> albumOfTrack = new HashMap<Long, Long>(trackIds.length * 2);
		try {
			SQLiteDatabase sql = db.getReadableDatabase();
			// Ids are bound in batches of at most 500 per statement: 1200 ids run as 0-499,
			// 500-999 and 1000-1199.
			for (int start = 0; start < trackIds.length; start += 500) {
				int end = Math.min(trackIds.length, start + 500);
				String[] args = new String[end - start];
				for (int i = start; i < end; i++) {
					args[i - start] = String.valueOf(trackIds[i]);
				}
				Cursor cursor = sql.query("audio", new String[]{"id", "album_id"}, "id IN (" + placeholders(args.length) + ")",
						args, null, null, null);
				try {
					while (cursor.moveToNext()) {
						albumOfTrack.put(cursor.getLong(0), cursor.getLong(1));
					}
				} finally {
					close(cursor);
				}
			}
		} catch (SQLiteException e) {
			return new long[0];
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return new long[0];
		}
		ArrayList<Long> albumIds = new ArrayList<Long>(trackIds.length);
		for (long trackId : trackIds) {
			Long albumId = albumOfTrack.get(trackId);
			// Tracks without a row and albums with a negative id are skipped; repeats stay, one
			// album id per matching track.
			if (albumId != null && albumId >= 0) {
				albumIds.add(albumId);
			}
		}
		long[] result = new long[albumIds.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = albumIds.get(i);
		}
		return result;
	}

	private static ArrayList<Album> albumsOfMap(Context context, String map, String column, long id) {
		// Newest album first by default, then by album key.
		String order = LibraryQueries.getAlbumSortOrder(context, "Artist_Custom", "minyear DESC, album_key");
		return queryAlbumsWhere(context, "album_id IN (SELECT album_id FROM " + map + " WHERE " + column + " = ?)",
				new String[]{String.valueOf(id)}, order, null);
	}

	public static ArrayList<Album> getAlbumArtistAlbums(Context context, long albumArtistId) {
		return albumsOfMap(context, "albumartists_albums_map", "album_artist_id", albumArtistId);
	}

	/** Albums of a GenreItem (composer). */
	public static ArrayList<Album> getGenreAlbums(Context context, long composerId) {
		return albumsOfMap(context, "composers_albums_map", "composer_id", composerId);
	}

	/** Albums most played this month. */
	public static ArrayList<Album> getPopularAlbums(Context context, int limit) {
		// Like the monthly track list, this relies on checkSegment zeroing the segment counts each
		// month.
		return queryAlbums(context, "play_count_segment > 0", "play_count_segment DESC", String.valueOf(limit));
	}

	public static ArrayList<Album> getMonthlyTopAlbums(Context context, int limit) {
		return getPopularAlbums(context, limit);
	}

	/** cover_filepath of the album (a track path for embedded covers). */
	public static String getAlbumArtPath(Context context, long albumId) {
		LibraryDatabase db = getInstance(context);
		if (db == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			// Read from the albums table, so blacklisting does not hide a cover path.
			cursor = db.getReadableDatabase().query("albums", new String[]{"cover_filepath"}, "album_id = ?",
					new String[]{String.valueOf(albumId)}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (SQLiteException ignored) {
		} catch (Throwable t) {
			BPUtils.reportError(t);
		} finally {
			close(cursor);
		}
		return null;
	}

	public static String getAlbumArt(Context context, long albumId) {
		return getAlbumArtPath(context, albumId);
	}

	/**
	 * How a cover may be written into an album folder: 1 as a file, 2 through SAF, 0 not at all
	 * (also when "album_cover_copyfolder" is off).
	 */
	public static int getWriteMode(Context context, String directory) {
		if (context == null || directory == null) {
			return 0;
		}
		// Writing into album folders is off unless the user enabled "album_cover_copyfolder".
		if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("album_cover_copyfolder", false)) {
			return 0;
		}
		// With SAF in use the folder must be a writable document; plain file checks are only for
		// the non-SAF case.
		if (Prefs.useSaf(context)) {
			try {
				DocumentFile folder = isContentUri(directory) ? DocumentFile.fromTreeUri(context, Uri.parse(directory))
						: TagEditorFragment.findDocumentFile(context, new File(directory), true);
				return folder != null && folder.canWrite() ? 2 : 0;
			} catch (Throwable t) {
				return 0;
			}
		}
		File folder = new File(directory);
		return folder.isDirectory() && folder.canWrite() ? 1 : 0;
	}

	/**
	 * Cover of a track's album: a cover/folder/front image next to the track (type 2), embedded
	 * art (type 1, the track path), or any other image in the folder (type 2). Null when none.
	 * tag may carry the already read tag of the track.
	 */
	public static Pair<String, Integer> getCoverInfo(Context context, String trackPath, Tag tag) {
		if (trackPath == null) {
			return null;
		}
		try {
			// Document URIs cannot be listed through File, so only embedded art is checked for
			// them.
			if (isContentUri(trackPath)) {
				return hasEmbeddedArt(context, trackPath) ? new Pair<String, Integer>(trackPath, 1) : null;
			}
			File dir = new File(trackPath).getParentFile();
			// Named cover images take priority over embedded art, and any other image comes last.
			String image = findFolderImage(dir, true);
			if (image != null) {
				return new Pair<String, Integer>(image, 2);
			}
			boolean embedded;
			// A tag the caller already read saves opening the file again.
			if (tag != null) {
				embedded = tag.getFirstArtwork() != null;
			} else {
				embedded = hasEmbeddedArt(context, trackPath);
			}
			if (embedded) {
				return new Pair<String, Integer>(trackPath, 1);
			}
			image = findFolderImage(dir, false);
			if (image != null) {
				return new Pair<String, Integer>(image, 2);
			}
		} catch (Throwable t) {
			BPUtils.reportError(t);
		}
		return null;
	}

	private static String findFolderImage(File dir, boolean knownNamesOnly) {
		if (dir == null) {
			return null;
		}
		// listFiles is null for unreadable or missing folders, which ends the search.
		File[] files = dir.listFiles();
		if (files == null) {
			return null;
		}
		if (knownNamesOnly) {
			// COVER_NAMES is the outer loop, so priority follows its order, not the folder
			// listing: cover.jpg beats folder.jpg wherever they appear.
			for (String name : COVER_NAMES) {
				for (File file : files) {
					if (file.isFile() && file.getName().equalsIgnoreCase(name)) {
						return file.getAbsolutePath();
					}
				}
			}
			return null;
		}
		for (File file : files) {
			String name = file.getName().toLowerCase(Locale.US);
			// Hidden files starting with "." are skipped; the first jpg, jpeg or png in listing
			// order wins.
			if (file.isFile() && !name.startsWith(".") && (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png"))) {
				return file.getAbsolutePath();
			}
		}
		return null;
	}

	private static String findDocumentImage(DocumentFile folder) {
		if (folder == null) {
			return null;
		}
		DocumentFile[] files = folder.listFiles();
		// Only the known cover names are tried for documents, in COVER_NAMES order.
		for (String cover : COVER_NAMES) {
			for (DocumentFile file : files) {
				if (file.isFile() && cover.equalsIgnoreCase(file.getName())) {
					return file.getUri().toString();
				}
			}
		}
		return null;
	}

	private static boolean hasEmbeddedArt(Context context, String path) {
		// For plain files jaudiotagger is tried first; if it reads a tag that answer is final.
		if (!isContentUri(path)) {
			try {
				Tag tag = AudioFileIO.read(new File(path)).getTag();
				if (tag != null) {
					return tag.getFirstArtwork() != null;
				}
			} catch (Throwable ignored) {
			}
		}
		// Reached for document URIs, unreadable files and files without a tag.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (isContentUri(path)) {
				retriever.setDataSource(context, Uri.parse(path));
			} else {
				retriever.setDataSource(path);
			}
			return retriever.getEmbeddedPicture() != null;
		} catch (Throwable t) {
			return false;
		} finally {
			try {
				// release is wrapped so a failure there cannot replace the result.
				retriever.release();
			} catch (Throwable ignored) {
			}
		}
	}

	/** Finds covers for albums that have none or whose cover file is gone; returns how many got one. */
	public static int repairCovers(Context context, ArtworkProgressListener listener) {
		LibraryDatabase db = getInstance(context);
		if (db == null) {
			return 0;
		}
		ArrayList<long[]> albums = new ArrayList<long[]>();
		ArrayList<String> paths = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = db.getReadableDatabase().query("albums", new String[]{"album_id", "cover_type", "cover_filepath"},
					null, null, null, null, "album_id");
			while (cursor.moveToNext()) {
				// Id and cover type are packed into a long pair; the path is held at the same
				// index in paths.
				albums.add(new long[]{cursor.getLong(0), cursor.getInt(1)});
				paths.add(cursor.getString(2));
			}
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return 0;
		} finally {
			close(cursor);
		}
		int total = albums.size();
		int filled = 0;
		for (int i = 0; i < total; i++) {
			if (listener != null && listener.isCancelled()) {
				break;
			}
			long albumId = albums.get(i)[0];
			int type = (int) albums.get(i)[1];
			String cover = paths.get(i);
			// A cover is missing when the type is 0, the path is null, or a plain file can no
			// longer be read; document URI covers are taken as present.
			boolean missing = type == 0 || cover == null || (!isContentUri(cover) && !new File(cover).canRead());
			if (missing) {
				// The first visible track by disc and track supplies the folder and tag to search.
				ArrayList<Track> tracks = queryTracks(context, "album_id = ?", "disc, track", "1", new String[]{String.valueOf(albumId)});
				Pair<String, Integer> info = tracks.isEmpty() ? null : getCoverInfo(context, tracks.get(0).path, null);
				if (info != null) {
					try {
						ContentValues values = new ContentValues(2);
						values.put("cover_filepath", info.first);
						values.put("cover_type", info.second);
						if (db.getWritableDatabase().update("albums", values, "album_id = ?", new String[]{String.valueOf(albumId)}) > 0) {
							// The cached artwork for this album is evicted only when the row
							// really changed, and only then is it counted.
							AlbumArtHelper.evictAlbumArt(context, albumId);
							filled++;
						}
					} catch (Throwable t) {
						BPUtils.reportError(t);
					}
				}
			}
			if (listener != null) {
				// Progress after every album, checked or not, so total and done reach the same
				// value unless cancelled.
				listener.onProgress(total, i + 1, filled);
			}
		}
		return filled;
	}

	public static int repairAlbumCovers(Context context, ArtworkProgressListener listener) {
		return repairCovers(context, listener);
	}

	// ----------------------------------------------------------------------------------------
	// Artists
	// ----------------------------------------------------------------------------------------

	/** Artists of artists_info; selection, order and limit are SQL for that view. */
	public static ArtistItem[] queryArtists(Context context, String selection, String sortOrder, String limit) {
		return queryArtistsWhere(context, selection, null, sortOrder, limit);
	}

	private static ArtistItem[] queryArtistsWhere(Context context, String selection, String[] args, String sortOrder, String limit) {
		LibraryDatabase db = getInstance(context);
		if (db == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			// Returns null on failure, unlike the album queries, which return empty lists.
			cursor = db.getReadableDatabase().query("artists_info", ARTIST_COLUMNS, selection, args, null, null, sortOrder, limit);
			ArtistItem[] artists = new ArtistItem[cursor.getCount()];
			int i = 0;
			while (cursor.moveToNext()) {
				artists[i++] = readArtist(cursor);
			}
			return artists;
		} catch (SQLiteException e) {
			return null;
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return null;
		} finally {
			close(cursor);
		}
	}

	/** Artists most played this month. */
	public static ArtistItem[] getPopularArtists(Context context, int limit) {
		String selection = "play_count_segment > 0";
		// With small artists hidden, artists with fewer than three visible tracks drop out.
		if (LibraryQueries.isHideSmallArtists(context)) {
			selection += " AND number_of_tracks > 2";
		}
		return queryArtists(context, selection, "play_count_segment DESC", String.valueOf(limit));
	}

	public static ArtistItem[] getMonthlyTopArtists(Context context, int limit) {
		return getPopularArtists(context, limit);
	}

	/** The artist with exactly this name (ignoreCase compares without case), or null. */
	public static ArtistItem getArtist(Context context, String name, boolean ignoreCase) {
		if (name == null) {
			return null;
		}
		// COLLATE NOCASE is added only when ignoreCase is set.
		ArtistItem[] artists = queryArtistsWhere(context, ignoreCase ? "artist = ? COLLATE NOCASE" : "artist = ?",
				new String[]{name}, null, "1");
		return artists == null || artists.length == 0 ? null : artists[0];
	}

	/**
	 * The artist of this name with counts that include tracks where it appears next to other
	 * artists ("A feat. B", "A & B"), the same tracks getArtistLikeClause matches.
	 */
	public static ArtistItem getSmartArtist(Context context, String name) {
		ArtistItem artist = getArtist(context, name, true);
		if (artist == null) {
			return null;
		}
		LibraryDatabase db = getInstance(context);
		Cursor cursor = null;
		try {
			// The artist id fills the first "?" and the 25 LIKE patterns the rest, in the order
			// getArtistLikeClause lists them.
			String[] like = getArtistLikeArgs(artist.title);
			String[] args = new String[like.length + 1];
			args[0] = String.valueOf(artist.id);
			System.arraycopy(like, 0, args, 1, like.length);
			cursor = db.getReadableDatabase().rawQuery("SELECT COUNT(*), COUNT(DISTINCT album_id) FROM audio"
					+ " WHERE is_blacklisted = 0 AND (artist_id = ? OR " + getArtistLikeClause() + ")", args);
			if (cursor != null && cursor.moveToFirst()) {
				// Counts include tracks matched by artist_id or by any pattern, each track once.
				return new ArtistItem(cursor.getInt(0), cursor.getInt(1), artist.id, artist.title);
			}
		} catch (Throwable t) {
			BPUtils.reportError(t);
		} finally {
			close(cursor);
		}
		// Falls back to the plain counts when the combined query fails.
		return artist;
	}

	/** Artists with tracks in the genre, or in the year for a YearGroup. */
	public static ArtistItem[] getArtistsForGenre(Context context, Genre genre) {
		if (genre == null) {
			return null;
		}
		// A YearGroup matches on the year column, treating genre.id as the year; other genres
		// match on genre_id.
		String column = genre instanceof YearGroup ? "year" : "genre_id";
		String order = LibraryHelper.isForceAzSort(context) ? "artist COLLATE NOCASE" : "artist_key";
		return queryArtistsWhere(context, "id IN (SELECT artist_id FROM audio WHERE " + column + " = ? AND is_blacklisted = 0)",
				new String[]{String.valueOf(genre.id)}, order, null);
	}

	public static AlbumItem getAlbumArtistById(int albumArtistId, Context context) {
		return (AlbumItem) getArtistItemById(context, "albumartists_info", ALBUM_ARTIST_COLUMNS, albumArtistId, true);
	}

	private static GenreItem getComposerById(Context context, long composerId) {
		return (GenreItem) getArtistItemById(context, "composers_info", COMPOSER_COLUMNS, composerId, false);
	}

	/** One row of the album artist or composer view, as the item its list shows. */
	private static Artist getArtistItemById(Context context, String view, String[] columns, long id, boolean albumArtist) {
		LibraryDatabase db = getInstance(context);
		if (db == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = db.getReadableDatabase().query(view, columns, "id = ?", new String[]{String.valueOf(id)}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return toArtistItem(cursor, cursor.getString(1), albumArtist);
			}
		} catch (SQLiteException ignored) {
		} catch (Throwable t) {
			BPUtils.reportError(t);
		} finally {
			close(cursor);
		}
		return null;
	}

	private static Artist toArtistItem(Cursor cursor, String name, boolean albumArtist) {
		// Album artist rows become AlbumItem and composer rows GenreItem, both taking id, track
		// count, album count and name.
		return albumArtist ? new AlbumItem(cursor.getLong(0), cursor.getInt(2), cursor.getInt(3), name)
				: new GenreItem(cursor.getLong(0), cursor.getInt(2), cursor.getInt(3), name);
	}

	/**
	 * The 25 LIKE patterns matching an artist name next to other artists; they fill the 25 "?" of
	 * getArtistLikeClause (LibraryQueries builds the same count for album artists).
	 */
	public static String[] getArtistLikeArgs(String name) {
		String escaped = name == null ? "" : name;
		String[] args = new String[ARTIST_LIKE_COUNT];
		int i = 0;
		for (String separator : ARTIST_SEPARATORS) {
			// Example for "N": "N, %" and "%, N", then the same for " & " and each other
			// separator, and finally "%(feat. N)%". The name is used as given, so "%" or "_" in it
			// act as wildcards.
			args[i++] = escaped + separator + "%";
			args[i++] = "%" + separator + escaped;
		}
		args[i] = "%(feat. " + escaped + ")%";
		return args;
	}

	public static String[] getArtistSelectionArgs(String name) {
		return getArtistLikeArgs(name);
	}

	/** 25 "artist LIKE ?" terms joined by OR, for getArtistLikeArgs. */
	public static String getArtistLikeClause() {
		StringBuilder sb = new StringBuilder();
		// One "artist LIKE ?" per pattern; its count must match getArtistLikeArgs.
		for (int i = 0; i < ARTIST_LIKE_COUNT; i++) {
			if (i > 0) {
				sb.append(" OR ");
			}
			sb.append("artist LIKE ?");
		}
		return sb.toString();
	}

	public static String getVariousArtistIds() {
		return getArtistLikeClause();
	}

	// ----------------------------------------------------------------------------------------
	// Folders
	// ----------------------------------------------------------------------------------------

	/** Every folder holding visible tracks, by path. */
	public static ArrayList<FolderItem> queryFolders(Context context) {
		ArrayList<FolderItem> folders = new ArrayList<FolderItem>();
		LibraryDatabase db = getInstance(context);
		if (db == null) {
			return folders;
		}
		Cursor cursor = null;
		try {
			// The join keeps only folders with visible tracks, and counts them per folder.
			cursor = db.getReadableDatabase().rawQuery("SELECT f.path, COUNT(a.id), f.name FROM folders f JOIN audio a ON a.folder_id = f.id"
					+ " WHERE a.is_blacklisted = 0 GROUP BY f.id ORDER BY f.path COLLATE NOCASE", null);
			while (cursor.moveToNext()) {
				FolderItem folder = new FolderItem(cursor.getString(0));
				folder.trackCount = cursor.getInt(1);
				// Document URIs do not end in a readable name, so the stored one is shown.
				if (cursor.getString(2) != null) {
					folder.title = cursor.getString(2);
				}
				folders.add(folder);
			}
		} catch (SQLiteException ignored) {
		} catch (Throwable t) {
			BPUtils.reportError(t);
		} finally {
			close(cursor);
		}
		return folders;
	}

	/** Tracks directly inside a folder (path or SAF document URI), in the "Folder_Custom" order. */
	public static ArrayList<Track> queryFolderEntries(Context context, String folder) {
		if (folder == null || !isEnabled(context)) {
			return null;
		}
		// A trailing "/" is stripped to match the stored folder path; "/" on its own is kept.
		if (folder.length() > 1 && folder.endsWith("/")) {
			folder = folder.substring(0, folder.length() - 1);
		}
		String order = LibraryQueries.getTrackSortOrder(context, "Folder_Custom", "data ASC");
		// Folder paths are compared exactly, so only tracks directly inside this folder match, not
		// those in subfolders.
		return queryTracks(context, "folder_id IN (SELECT id FROM folders WHERE path = ?)", order, null, new String[]{folder});
	}

	// ----------------------------------------------------------------------------------------
	// Playlists
	// ----------------------------------------------------------------------------------------

	private static Playlist readPlaylist(Cursor cursor) {
		// Playlist takes name, data path and id; last_modified is kept for the synchronization
		// check.
		Playlist playlist = new Playlist(cursor.getString(1), cursor.getString(2), cursor.getLong(0));
		playlist.dateModified = cursor.getLong(3);
		return playlist;
	}

	private static final String[] PLAYLIST_COLUMNS = {"id", "name", "data", "last_modified"};

	/** All playlists but the favourites, in the user's playlist order, with track counts. */
	public static ArrayList<Playlist> getPlaylists(Context context) {
		ArrayList<Playlist> playlists = new ArrayList<Playlist>();
		LibraryDatabase db = getInstance(context);
		if (db == null) {
			return playlists;
		}
		Cursor cursor = null;
		try {
			SQLiteDatabase sql = db.getReadableDatabase();
			String order = LibraryQueries.getPlaylistSortOrder(context);
			// The user's playlist order is raw SQL; if it fails, name order is used instead.
			try {
				cursor = sql.query("audio_playlists", PLAYLIST_COLUMNS, "name IS NULL OR name != ?",
						new String[]{FAVORITES_PLAYLIST}, null, null, order);
			} catch (SQLiteException e) {
				cursor = sql.query("audio_playlists", PLAYLIST_COLUMNS, "name IS NULL OR name != ?",
						new String[]{FAVORITES_PLAYLIST}, null, null, "name COLLATE NOCASE");
			}
			while (cursor.moveToNext()) {
				Playlist playlist = readPlaylist(cursor);
				// One count query per playlist, made while the cursor is still open.
				playlist.trackCount = (int) longFor(sql, "SELECT COUNT(*) FROM audio_playlists_map WHERE playlist_id = ?",
						new String[]{String.valueOf(playlist.id)});
				playlists.add(playlist);
			}
		} catch (SQLiteException ignored) {
		} catch (Throwable t) {
			BPUtils.reportError(t);
		} finally {
			close(cursor);
		}
		return playlists;
	}

	private static Playlist getPlaylistById(Context context, long playlistId) {
		LibraryDatabase db = getInstance(context);
		if (db == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = db.getReadableDatabase().query("audio_playlists", PLAYLIST_COLUMNS, "id = ?",
					new String[]{String.valueOf(playlistId)}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				return readPlaylist(cursor);
			}
		} catch (SQLiteException ignored) {
		} catch (Throwable t) {
			BPUtils.reportError(t);
		} finally {
			close(cursor);
		}
		return null;
	}

	/** Id of the first playlist with this name, or -1. */
	public static int getPlaylistId(Context context, String name) {
		LibraryDatabase db = getInstance(context);
		if (db == null || name == null) {
			return -1;
		}
		Cursor cursor = null;
		try {
			// Ordered by id, so the oldest of same-named playlists is returned.
			cursor = db.getReadableDatabase().query("audio_playlists", new String[]{"id"}, "name = ?", new String[]{name},
					null, null, "id", "1");
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} catch (SQLiteException ignored) {
		} catch (Throwable t) {
			BPUtils.reportError(t);
		} finally {
			close(cursor);
		}
		return -1;
	}

	public static Playlist getFavoritesPlaylistDb(Context context) {
		int id = getPlaylistId(context, FAVORITES_PLAYLIST);
		return id == -1 ? null : getPlaylistById(context, id);
	}

	public static Playlist getFavoritesPlaylist(Context context) {
		return getFavoritesPlaylistDb(context);
	}

	public static ArrayList<Track> getPlaylistTracks(Context context, long playlistId) {
		// Ties in play_order keep insertion order through the map row id.
		return playlistTracks(context, playlistId, "m.play_order, m.id", null);
	}

	private static ArrayList<Track> playlistTracks(Context context, long playlistId, String order, String limit) {
		LibraryDatabase db = getInstance(context);
		if (db == null) {
			return new ArrayList<Track>(0);
		}
		Cursor cursor = null;
		try {
			// The JOIN leaves out entries whose track row no longer exists, and no blacklist
			// filter is applied.
			String sql = "SELECT " + TRACK_SELECT + " FROM audio_playlists_map m JOIN audio a ON a.id = m.track_id"
					+ " WHERE m.playlist_id = ? ORDER BY " + order;
			String[] args;
			if (limit != null) {
				// The limit is bound as a parameter rather than written into the SQL.
				sql += " LIMIT ?";
				args = new String[]{String.valueOf(playlistId), limit};
			} else {
				args = new String[]{String.valueOf(playlistId)};
			}
			cursor = db.getReadableDatabase().rawQuery(sql, args);
			return readTracks(cursor);
		} catch (SQLiteException e) {
			return new ArrayList<Track>(0);
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return new ArrayList<Track>(0);
		} finally {
			close(cursor);
		}
	}

	public static long[] getPlaylistTrackIds(Context context, long playlistId) {
		LibraryDatabase db = getInstance(context);
		if (db == null) {
			return new long[0];
		}
		Cursor cursor = null;
		try {
			cursor = db.getReadableDatabase().query("audio_playlists_map", new String[]{"track_id"}, "playlist_id = ?",
					new String[]{String.valueOf(playlistId)}, null, null, "play_order, id");
			long[] ids = new long[cursor.getCount()];
			int i = 0;
			while (cursor.moveToNext()) {
				ids[i++] = cursor.getLong(0);
			}
			return ids;
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return new long[0];
		} finally {
			close(cursor);
		}
	}

	/**
	 * Creates a playlist (replacing playlists of the same name) with the given tracks. path is the
	 * playlist file it was read from, if any.
	 */
	public static boolean insertPlaylistTracks(Context context, String name, String path, List tracks) {
		LibraryDatabase db = getInstance(context);
		if (db == null || isEmpty(name)) {
			return false;
		}
		// Trimmed so " Mix" and "Mix" count as the same playlist name.
		name = name.trim();
		try {
			SQLiteDatabase sql = db.getWritableDatabase();
			int existing;
			// Deletes same-named playlists one by one, up to 20, and the new one is then inserted
			// with that name.
			for (int i = 0; i < 20 && (existing = getPlaylistId(context, name)) != -1; i++) {
				deletePlaylistRows(sql, existing);
			}
			ContentValues values = new ContentValues(4);
			values.put("name", name);
			values.put("data", path);
			values.put("date_added", System.currentTimeMillis());
			long lastModified = 0;
			// Document URIs have no File time, so they keep 0.
			if (path != null && !isContentUri(path)) {
				lastModified = new File(path).lastModified();
			}
			values.put("last_modified", lastModified);
			long id = sql.insert("audio_playlists", null, values);
			if (id == -1) {
				return false;
			}
			// The cache is cleared after the insert, even when no tracks are added.
			LibraryHelper.clearPlaylistCache();
			if (tracks == null || tracks.isEmpty()) {
				return true;
			}
			Playlist playlist = new Playlist(name, path, id);
			// The new id goes into a fresh Playlist object so addTracksToPlaylist can append to
			// it.
			return addTracksToPlaylist(context, tracks, playlist);
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return false;
		}
	}

	private static int maxPlayOrder(SQLiteDatabase sql, long playlistId) {
		return (int) longFor(sql, "SELECT IFNULL(MAX(play_order), 0) FROM audio_playlists_map WHERE playlist_id = ?",
				new String[]{String.valueOf(playlistId)});
	}

	/** Appends the tracks (or track ids) after the playlist's last entry. */
	public static boolean addTracksToPlaylist(Context context, List tracks, Playlist playlist) {
		LibraryDatabase db = getInstance(context);
		if (db == null || playlist == null || playlist.id == -1 || tracks == null) {
			return false;
		}
		SQLiteDatabase sql = null;
		try {
			sql = db.getWritableDatabase();
			sql.beginTransaction();
			// New entries continue after the highest play_order; an empty playlist gives 0, so the
			// first entry gets 1.
			int order = maxPlayOrder(sql, playlist.id);
			ContentValues values = new ContentValues(3);
			for (Object item : tracks) {
				long trackId;
				if (item instanceof MediaItem2) {
					trackId = ((MediaItem2) item).id;
				} else if (item instanceof Long) {
					trackId = (Long) item;
				} else {
					// Items that are neither MediaItem2 nor Long, and negative ids, are skipped
					// without failing.
					continue;
				}
				if (trackId < 0) {
					continue;
				}
				values.clear();
				values.put("playlist_id", playlist.id);
				values.put("track_id", trackId);
				values.put("play_order", ++order);
				sql.insert("audio_playlists_map", null, values);
			}
			sql.setTransactionSuccessful();
			return true;
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return false;
		} finally {
			// Ending without setTransactionSuccessful rolls back, so after an error none of the
			// new entries stay.
			if (sql != null && sql.inTransaction()) {
				sql.endTransaction();
			}
		}
	}

	/** Adds one track with the given play order. */
	public static boolean addTrackToPlaylist(Context context, Track track, Playlist playlist, int playOrder) {
		LibraryDatabase db = getInstance(context);
		if (db == null || track == null || playlist == null || playlist.id == -1) {
			return false;
		}
		try {
			ContentValues values = new ContentValues(3);
			values.put("playlist_id", playlist.id);
			values.put("track_id", track.id);
			values.put("play_order", playOrder);
			// Duplicate entries are possible; play_order is taken as given.
			return db.getWritableDatabase().insert("audio_playlists_map", null, values) != -1;
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return false;
		}
	}

	public static boolean addTrack(Context context, Track track, Playlist playlist, int playOrder) {
		return addTrackToPlaylist(context, track, playlist, playOrder);
	}

	/** Removes every entry of the playlist; true also for an already empty one. */
	public static boolean clearPlaylistTracks(Context context, Playlist playlist) {
		LibraryDatabase db = getInstance(context);
		if (db == null || playlist == null || playlist.id == -1) {
			return false;
		}
		try {
			// Deleting from an empty playlist changes no rows but still returns true.
			db.getWritableDatabase().delete("audio_playlists_map", "playlist_id = ?", new String[]{String.valueOf(playlist.id)});
			return true;
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return false;
		}
	}

	public static boolean clearPlaylist(Context context, Playlist playlist) {
		return clearPlaylistTracks(context, playlist);
	}

	/** Removes the entries at this play order. */
	public static boolean removeTrackFromPlaylistDb(Context context, int playOrder, Playlist playlist) {
		LibraryDatabase db = getInstance(context);
		if (db == null || playlist == null) {
			return false;
		}
		try {
			// Every entry with that play order is removed, since orders need not be unique.
			return db.getWritableDatabase().delete("audio_playlists_map", "playlist_id = ? AND play_order = ?",
					new String[]{String.valueOf(playlist.id), String.valueOf(playOrder)}) > 0;
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return false;
		}
	}

	/** Removes every entry of these tracks. */
	public static boolean removeSongsFromPlaylistDb(Context context, Long[] trackIds, Playlist playlist) {
		LibraryDatabase db = getInstance(context);
		if (db == null || playlist == null || trackIds == null || trackIds.length == 0) {
			return false;
		}
		SQLiteDatabase sql = null;
		try {
			sql = db.getWritableDatabase();
			sql.beginTransaction();
			int removed = 0;
			// Null ids are skipped; all entries of each listed track are removed.
			for (Long trackId : trackIds) {
				if (trackId != null) {
					removed += sql.delete("audio_playlists_map", "playlist_id = ? AND track_id = ?",
							new String[]{String.valueOf(playlist.id), String.valueOf(trackId)});
				}
			}
			sql.setTransactionSuccessful();
			return removed > 0;
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return false;
		} finally {
			if (sql != null && sql.inTransaction()) {
				sql.endTransaction();
			}
		}
	}

	/** Sets one column of the playlist row (for example "name"). */
	public static boolean renamePlaylistDb(Context context, Playlist playlist, String column, String value) {
		boolean changed = setPlaylistValue(context, playlist, column, value);
		if (changed) {
			// Only for a successful update does the object take the new value as its title.
			playlist.title = value;
			LibraryHelper.clearPlaylistCache();
		}
		return changed;
	}

	public static boolean setPlaylistValue(Context context, Playlist playlist, String column, String value) {
		LibraryDatabase db = getInstance(context);
		if (db == null || playlist == null || column == null) {
			return false;
		}
		try {
			ContentValues values = new ContentValues(1);
			values.put(column, value);
			return db.getWritableDatabase().update("audio_playlists", values, "id = ?", new String[]{String.valueOf(playlist.id)}) > 0;
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return false;
		}
	}

	/** Turns keeping the playlist in step with its file on or off. */
	public static boolean setPlaylistSyncEnabled(Context context, long playlistId, boolean enabled) {
		LibraryDatabase db = getInstance(context);
		if (db == null) {
			return false;
		}
		try {
			ContentValues values = new ContentValues(1);
			values.put("is_synchronized", enabled ? 1 : 0);
			return db.getWritableDatabase().update("audio_playlists", values, "id = ?", new String[]{String.valueOf(playlistId)}) > 0;
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return false;
		}
	}

	public static boolean setPlaylistOption(Context context, long playlistId, boolean enabled) {
		return setPlaylistSyncEnabled(context, playlistId, enabled);
	}

	/**
	 * Removes the entries, the playlist row and any Play Now pin of it, so no pin refers to a
	 * deleted playlist.
	 */
	private static void deletePlaylistRows(SQLiteDatabase sql, long playlistId) {
		String[] args = {String.valueOf(playlistId)};
		sql.delete("audio_playlists_map", "playlist_id = ?", args);
		sql.delete("audio_playlists", "id = ?", args);
		sql.delete("pinned_items", "item_type = ? AND item_id = ?", new String[]{String.valueOf(PIN_PLAYLIST), String.valueOf(playlistId)});
	}

	public static boolean deletePlaylist(Context context, Playlist playlist) {
		LibraryDatabase db = getInstance(context);
		if (db == null || playlist == null || playlist.id == -1) {
			return false;
		}
		try {
			// Image files go first, while the row still holds their paths.
			clearPlaylistImage(context, playlist);
			SQLiteDatabase sql = db.getWritableDatabase();
			// Checked before deleting, since the result reports whether the playlist existed.
			boolean existed = longFor(sql, "SELECT COUNT(*) FROM audio_playlists WHERE id = ?", new String[]{String.valueOf(playlist.id)}) > 0;
			deletePlaylistRows(sql, playlist.id);
			LibraryHelper.clearPlaylistCache();
			return existed;
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return false;
		}
	}

	private static int playOrderOf(Context context, long trackId, long playlistId, boolean last, int missing) {
		LibraryDatabase db = getInstance(context);
		if (db == null) {
			return missing;
		}
		Cursor cursor = null;
		try {
			cursor = db.getReadableDatabase().query("audio_playlists_map", new String[]{"play_order"},
					"playlist_id = ? AND track_id = ?", new String[]{String.valueOf(playlistId), String.valueOf(trackId)},
					null, null, last ? "play_order DESC" : "play_order", "1");
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} catch (Throwable t) {
			BPUtils.reportError(t);
			// A failed query gives -1, whichever value was asked for a missing track.
			return -1;
		} finally {
			close(cursor);
		}
		return missing;
	}

	/** Play order of the track's first entry, -1 when it is not in the playlist. */
	public static int getTrackOrder(long trackId, long playlistId, Context context) {
		return playOrderOf(context, trackId, playlistId, false, -1);
	}

	/** Play order of the track's first entry, 1 when it is not in the playlist. */
	public static int getPlayOrder(long trackId, long playlistId, Context context) {
		return playOrderOf(context, trackId, playlistId, false, 1);
	}

	/** Play order of the track's last entry, 1 when it is not in the playlist. */
	public static int getLastPlayOrder(long trackId, long playlistId, Context context) {
		return playOrderOf(context, trackId, playlistId, true, 1);
	}

	/** Moves the entry at list position from to position to and renumbers the playlist from 1. */
	public static boolean moveTrack(Context context, long playlistId, Track track, Track nextTrack, int from, int to) {
		LibraryDatabase db = getInstance(context);
		if (db == null) {
			return false;
		}
		SQLiteDatabase sql = null;
		Cursor cursor = null;
		try {
			sql = db.getWritableDatabase();
			cursor = sql.query("audio_playlists_map", new String[]{"id", "track_id"}, "playlist_id = ?",
					new String[]{String.valueOf(playlistId)}, null, null, "play_order, id");
			ArrayList<long[]> rows = new ArrayList<long[]>(cursor.getCount());
			while (cursor.moveToNext()) {
				rows.add(new long[]{cursor.getLong(0), cursor.getLong(1)});
			}
			close(cursor);
			cursor = null;
			// The given index is trusted only if the row there holds the track; otherwise the
			// track's first entry is searched.
			if (from < 0 || from >= rows.size() || (track != null && rows.get(from)[1] != track.id)) {
				from = -1;
				for (int i = 0; track != null && i < rows.size(); i++) {
					if (rows.get(i)[1] == track.id) {
						from = i;
						break;
					}
				}
			}
			if (from < 0) {
				return false;
			}
			long[] moved = rows.remove(from);
			// The target is clamped after removal: rows [A,B,C,D], from 3 to 0 give [D,A,B,C],
			// renumbered 1 to 4.
			to = Math.max(0, Math.min(to, rows.size()));
			rows.add(to, moved);
			sql.beginTransaction();
			ContentValues values = new ContentValues(1);
			for (int i = 0; i < rows.size(); i++) {
				// Every entry is renumbered from 1, so gaps and repeated play orders are gone
				// after a move.
				values.put("play_order", i + 1);
				sql.update("audio_playlists_map", values, "id = ?", new String[]{String.valueOf(rows.get(i)[0])});
			}
			sql.setTransactionSuccessful();
			return true;
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return false;
		} finally {
			close(cursor);
			if (sql != null && sql.inTransaction()) {
				sql.endTransaction();
			}
		}
	}

	public static boolean hasPlaylists(Context context) {
		// The file is checked first so that asking does not create the database.
		if (context == null || !context.getDatabasePath(DATABASE_NAME).exists()) {
			return false;
		}
		LibraryDatabase db = getInstance(context);
		try {
			return db != null && longFor(db.getReadableDatabase(), "SELECT COUNT(*) FROM audio_playlists", null) > 0;
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return false;
		}
	}

	// Playlist images

	private static String playlistImage(Context context, Playlist playlist, String column) {
		LibraryDatabase db = getInstance(context);
		if (db == null || playlist == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = db.getReadableDatabase().query("audio_playlists", new String[]{column, "image_full"}, "id = ?",
					new String[]{String.valueOf(playlist.id)}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				String path = cursor.getString(0);
				// Falls back to the full-size image when the sized copy is missing or unreadable.
				return path != null && new File(path).canRead() ? path : cursor.getString(1);
			}
		} catch (SQLiteException ignored) {
		} catch (Throwable t) {
			BPUtils.reportError(t);
		} finally {
			close(cursor);
		}
		return null;
	}

	private static Bitmap decodeImage(String path, int maxSize) {
		if (path == null || !new File(path).canRead()) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (maxSize > 0) {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				int sample = 1;
				// Doubles the sample size while both halved sides stay at or above maxSize.
				// Example: 1600x1200 with 400 gives 2 (800x600); 4 would give 400x300, below 400
				// in height.
				while (options.outWidth / (sample * 2) >= maxSize && options.outHeight / (sample * 2) >= maxSize) {
					sample *= 2;
				}
				options = new BitmapFactory.Options();
				options.inSampleSize = sample;
			}
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			// Too large an image gives null instead of ending the app.
			return null;
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return null;
		}
	}

	/** The playlist's own image at full size, or null. */
	public static Bitmap getPlaylistArtwork(Context context, Playlist playlist) {
		return decodeImage(playlistImage(context, playlist, "image_full"), 0);
	}

	public static Bitmap loadPlaylistCover(Context context, Playlist playlist) {
		return getPlaylistArtwork(context, playlist);
	}

	/** Grid-size playlist image. */
	public static Bitmap getPlaylistBitmap(Context context, Playlist playlist) {
		return decodeImage(playlistImage(context, playlist, "image_grid"), 400);
	}

	/** List-size playlist image. */
	public static Bitmap loadPlaylistCoverSmall(Context context, Playlist playlist) {
		return decodeImage(playlistImage(context, playlist, "image_small"), 160);
	}

	/** Deletes the playlist's image files and clears the image columns. */
	public static boolean clearPlaylistImage(Context context, Playlist playlist) {
		LibraryDatabase db = getInstance(context);
		if (db == null || playlist == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			SQLiteDatabase sql = db.getWritableDatabase();
			String[] args = {String.valueOf(playlist.id)};
			cursor = sql.query("audio_playlists", new String[]{"image_full", "image_grid", "image_small"}, "id = ?", args,
					null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				// Deletes all three files; a failed delete does not stop the columns from being
				// cleared.
				for (int i = 0; i < 3; i++) {
					String path = cursor.getString(i);
					if (path != null) {
						new File(path).delete();
					}
				}
			}
			ContentValues values = new ContentValues(3);
			values.putNull("image_full");
			values.putNull("image_grid");
			values.putNull("image_small");
			// false when no row has this id.
			return sql.update("audio_playlists", values, "id = ?", args) > 0;
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return false;
		} finally {
			close(cursor);
		}
	}

	/** Resets the playlist's picture to the default artwork. */
	public static boolean resetPlaylist(Context context, Playlist playlist) {
		return clearPlaylistImage(context, playlist);
	}

	// Import and synchronisation

	/** The MediaStore playlists URI when MediaStore has playlists to import, else null. */
	public static Uri getImportSource(Context context) {
		if (context == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, new String[]{"_id"},
					null, null, null);
			// Only reports the URI when at least one MediaStore playlist exists.
			return cursor != null && cursor.getCount() > 0 ? MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI : null;
		} catch (Throwable t) {
			return null;
		} finally {
			close(cursor);
		}
	}

	/**
	 * Copies the MediaStore playlists into the library, matching members by path. Playlists whose
	 * name already exists are skipped when skipExisting is set and replaced otherwise. Returns
	 * the number imported.
	 */
	public static int importPlaylists(Context context, boolean skipExisting, ScanListener listener) {
		LibraryDatabase db = getInstance(context);
		if (db == null) {
			return 0;
		}
		ArrayList<long[]> ids = new ArrayList<long[]>();
		ArrayList<String[]> playlists = new ArrayList<String[]>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
					new String[]{"_id", "name", "_data"}, null, null, "name");
			while (cursor != null && cursor.moveToNext()) {
				ids.add(new long[]{cursor.getLong(0)});
				playlists.add(new String[]{cursor.getString(1), cursor.getString(2)});
			}
		} catch (Throwable t) {
			return 0;
		} finally {
			close(cursor);
		}
		int imported = 0;
		int total = playlists.size();
		for (int i = 0; i < total; i++) {
			if (listener != null && listener.isCancelled()) {
				break;
			}
			String name = playlists.get(i)[0];
			// Nameless playlists are always skipped; with skipExisting, so are names already in
			// the library.
			if (isEmpty(name) || (skipExisting && getPlaylistId(context, name) != -1)) {
				continue;
			}
			ArrayList<Long> trackIds = new ArrayList<Long>();
			Cursor members = null;
			try {
				members = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", ids.get(i)[0]),
						new String[]{"_data"}, null, null, "play_order");
				SQLiteDatabase sql = db.getReadableDatabase();
				while (members != null && members.moveToNext()) {
					String data = members.getString(0);
					if (data != null) {
						// Members are matched by exact path; MAX gives the newest row, and paths
						// not in the library are dropped.
						long id = longFor(sql, "SELECT IFNULL(MAX(id), -1) FROM audio WHERE data = ?", new String[]{data});
						if (id >= 0) {
							trackIds.add(id);
						}
					}
				}
			} catch (Throwable t) {
				BPUtils.reportError(t);
			} finally {
				close(members);
			}
			// Without skipExisting this replaces any playlist of the same name, and the MediaStore
			// file path is kept as data.
			if (insertPlaylistTracks(context, name, playlists.get(i)[1], trackIds)) {
				imported++;
			}
			if (listener != null) {
				listener.onProgress(total, i + 1, imported, name);
			}
		}
		return imported;
	}

	/** Playlist step of the first scan: imports the Android playlists. */
	public static int processScannedTracks(Context context, boolean skipExisting, ScanListener listener) {
		return importPlaylists(context, skipExisting, listener);
	}

	/**
	 * Synchronizes the playlists marked is_synchronized with their files: a file changed since the
	 * last read replaces the playlist's tracks. Returns the number updated.
	 */
	public static int updateArtwork(Context context, ScanListener listener) {
		LibraryDatabase db = getInstance(context);
		if (db == null) {
			return 0;
		}
		ArrayList<Playlist> synced = new ArrayList<Playlist>();
		Cursor cursor = null;
		try {
			// Only playlists with synchronization on and a file path are checked.
			cursor = db.getReadableDatabase().query("audio_playlists", PLAYLIST_COLUMNS, "is_synchronized = 1 AND data IS NOT NULL",
					null, null, null, "id");
			while (cursor.moveToNext()) {
				synced.add(readPlaylist(cursor));
			}
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return 0;
		} finally {
			close(cursor);
		}
		int updated = 0;
		for (int i = 0; i < synced.size(); i++) {
			if (listener != null && listener.isCancelled()) {
				break;
			}
			Playlist playlist = synced.get(i);
			File file = playlist.getFile();
			// Any difference from the stored time counts as changed, older as well as newer.
			if (file != null && file.canRead() && file.lastModified() != playlist.dateModified) {
				if (LibraryQueries.updatePlaylistModified(context, playlist) == 1) {
					updated++;
				}
			}
			if (listener != null) {
				listener.onProgress(synced.size(), i + 1, updated, playlist.title);
			}
		}
		if (updated > 0) {
			LibraryHelper.clearPlaylistCache();
		}
		return updated;
	}

	// ----------------------------------------------------------------------------------------
	// Play Now pins
	// ----------------------------------------------------------------------------------------

	private static int pinType(MediaItem2 item) {
		// Subclasses are checked before their parents: AlbumItem and GenreItem are Artists and
		// YearGroup is a Genre, so reordering would store them under the wrong type.
		if (item instanceof Album) {
			return PIN_ALBUM;
		} else if (item instanceof AlbumItem) {
			return PIN_ALBUM_ARTIST;
		} else if (item instanceof GenreItem) {
			return PIN_COMPOSER;
		} else if (item instanceof Artist) {
			return PIN_ARTIST;
		} else if (item instanceof Playlist) {
			return PIN_PLAYLIST;
		} else if (item instanceof YearGroup) {
			return PIN_YEAR;
		} else if (item instanceof Genre) {
			return PIN_GENRE;
		}
		return -1;
	}

	public static boolean pinToPlayNow(Context context, MediaItem2 item) {
		LibraryDatabase db = getInstance(context);
		int type = pinType(item);
		if (db == null || type == -1) {
			return false;
		}
		try {
			ContentValues values = new ContentValues(4);
			values.put("item_type", type);
			values.put("item_id", item.id);
			values.put("title", item.title);
			values.put("date_added", System.currentTimeMillis());
			// CONFLICT_IGNORE returns -1 for an existing pin, so pinning twice reports false.
			return db.getWritableDatabase().insertWithOnConflict("pinned_items", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1;
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return false;
		}
	}

	public static boolean unpinFromPlayNow(Context context, MediaItem2 item) {
		LibraryDatabase db = getInstance(context);
		int type = pinType(item);
		if (db == null || type == -1) {
			return false;
		}
		try {
			return db.getWritableDatabase().delete("pinned_items", "item_type = ? AND item_id = ?",
					new String[]{String.valueOf(type), String.valueOf(item.id)}) > 0;
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return false;
		}
	}

	public static boolean isPinned(Context context, MediaItem2 item) {
		LibraryDatabase db = getInstance(context);
		int type = pinType(item);
		if (db == null || type == -1) {
			return false;
		}
		try {
			return longFor(db.getReadableDatabase(), "SELECT COUNT(*) FROM pinned_items WHERE item_type = ? AND item_id = ?",
					new String[]{String.valueOf(type), String.valueOf(item.id)}) > 0;
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return false;
		}
	}

	/** Menu "pin" entry. */
	public static boolean addShortcut(Context context, MediaItem2 item) { return pinToPlayNow(context, item); }

	/** Menu "unpin" entry. */
	public static boolean hideItem(Context context, MediaItem2 item) { return unpinFromPlayNow(context, item); }

	/** Playlist menu "unpin" entry. */
	public static boolean handlePlaylistOptionTwo(Context context, Playlist playlist) { return unpinFromPlayNow(context, playlist); }

	/** Playlist menu "pin" entry. */
	public static boolean handlePlaylistOptionThree(Context context, Playlist playlist) { return pinToPlayNow(context, playlist); }

	public static boolean isPinnedToPlayNow(Context context, Playlist playlist) { return isPinned(context, playlist); }

	public static boolean isPlaylistPinned(Context context, Playlist playlist) { return isPinned(context, playlist); }

	/** The pinned items, oldest pin first; items that no longer exist are left out. */
	public static ArrayList<MediaItem2> getPinnedItems(Context context) {
		ArrayList<MediaItem2> items = new ArrayList<MediaItem2>();
		LibraryDatabase db = getInstance(context);
		if (db == null) {
			return items;
		}
		ArrayList<long[]> pins = new ArrayList<long[]>();
		ArrayList<String> titles = new ArrayList<String>();
		Cursor cursor = null;
		try {
			cursor = db.getReadableDatabase().query("pinned_items", new String[]{"item_type", "item_id", "title"}, null, null,
					null, null, "date_added, id");
			while (cursor.moveToNext()) {
				pins.add(new long[]{cursor.getInt(0), cursor.getLong(1)});
				titles.add(cursor.getString(2));
			}
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return items;
		} finally {
			close(cursor);
		}
		for (int i = 0; i < pins.size(); i++) {
			int type = (int) pins.get(i)[0];
			long id = pins.get(i)[1];
			MediaItem2 item = null;
			switch (type) {
				case PIN_ALBUM:
					item = getAlbum(context, id);
					break;
				case PIN_ARTIST:
					ArtistItem[] artists = queryArtistsWhere(context, "id = ?", new String[]{String.valueOf(id)}, null, "1");
					item = artists == null || artists.length == 0 ? null : artists[0];
					break;
				case PIN_ALBUM_ARTIST:
					item = getAlbumArtistById((int) id, context);
					break;
				case PIN_COMPOSER:
					item = getComposerById(context, id);
					break;
				case PIN_PLAYLIST:
					item = getPlaylistById(context, id);
					break;
				case PIN_GENRE:
					// Genres are kept only while they still have visible tracks; their title comes
					// from the pin row.
					if (countGenreSongs(db, id) > 0) {
						item = new Genre(titles.get(i), id);
					}
					break;
				case PIN_YEAR:
					// Years need no row: the pinned id is the year itself.
					item = new YearGroup((int) id);
					break;
				default:
					break;
			}
			if (item != null) {
				items.add(item);
			}
		}
		return items;
	}

	// ----------------------------------------------------------------------------------------
	// Names and ids
	// ----------------------------------------------------------------------------------------

	private synchronized long lookupOrInsert(HashMap<String, Long> cache, String table, String column, String keyColumn,
											 String name, boolean create) {
		// Callers pass trimmed names, so null means missing or blank and never gets an id.
		if (name == null) {
			return -1;
		}
		// The cache is keyed by exact text, so names differing only in case get separate rows.
		Long cached = cache.get(name);
		if (cached != null) {
			return cached;
		}
		try {
			SQLiteDatabase sql = getWritableDatabase();
			Cursor cursor = sql.query(table, new String[]{"id"}, column + " = ?", new String[]{name}, null, null, null);
			try {
				if (cursor != null && cursor.moveToFirst()) {
					long id = cursor.getLong(0);
					cache.put(name, id);
					return id;
				}
			} finally {
				close(cursor);
			}
			// Without create a missing name gives -1 and nothing is written.
			if (!create) {
				return -1;
			}
			ContentValues values = new ContentValues(2);
			values.put(column, name);
			if (keyColumn != null) {
				// The genre table has no key column, so null skips the sort key.
				values.put(keyColumn, LibraryHelper.normalizeSortKey(name));
			}
			// A failed insert returns -1 and is not cached, so the next call tries again.
			long id = sql.insert(table, null, values);
			if (id != -1) {
				cache.put(name, id);
			}
			return id;
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return -1;
		}
	}

	/** Id of the artist; with create set a missing artist is added. -1 when none. */
	public long getOrCreateArtistId(String name, boolean create) {
		return lookupOrInsert(artistIds, "artists", "artist", "artist_key", trimOrNull(name), create);
	}

	public long getOrInsertArtist(String name, boolean create) {
		return getOrCreateArtistId(name, create);
	}

	/** Id of an existing artist, or -1. */
	public long getArtistId(String name) {
		return getOrCreateArtistId(name, false);
	}

	public long getOrCreateAlbumArtistId(String name) {
		return lookupOrInsert(albumArtistIds, "albumartists", "album_artist", "album_artist_key", trimOrNull(name), true);
	}

	public int getOrCreateComposerId(String name) {
		return (int) lookupOrInsert(composerIds, "composers", "composer", "composer_key", trimOrNull(name), true);
	}

	public long getOrCreateGenreId(String name) {
		return lookupOrInsert(genreIds, "audio_genres", "name", null, trimOrNull(name), true);
	}

	private synchronized long getOrCreateFolderId(String path, String name) {
		if (path == null) {
			return -1;
		}
		Long cached = folderIds.get(path);
		if (cached != null) {
			return cached;
		}
		try {
			SQLiteDatabase sql = getWritableDatabase();
			// MAX with IFNULL turns "no row" into -1, keeping a real id 0 apart from none.
			long id = longFor(sql, "SELECT IFNULL(MAX(id), -1) FROM folders WHERE path = ?", new String[]{path});
			if (id == -1) {
				ContentValues values = new ContentValues(2);
				values.put("path", path);
				values.put("name", name);
				id = sql.insert("folders", null, values);
			}
			if (id != -1) {
				folderIds.put(path, id);
			}
			return id;
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return -1;
		}
	}

	private String albumGroupKey(String album, String albumArtist, String path) {
		// Mode 0 keys album and album artist, lower-cased: "Blue" by "X" gives "blue\nx". Mode 1
		// gives "blue", so all albums named Blue merge; mode 2 uses the folder instead of the
		// artist.
		String key = album.trim().toLowerCase(Locale.ROOT);
		if (albumMergeMode == 1) {
			return key;
		} else if (albumMergeMode == 2) {
			return key + "\n" + parentOf(path);
		}
		return key + "\n" + (albumArtist == null ? "" : albumArtist.trim().toLowerCase(Locale.ROOT));
	}

	/**
	 * Id of the album (grouped by albumMergeMode), created when missing. A new album takes the
	 * given cover; without one (and without a coverType) its cover is looked up next to path.
	 * dateAdded defaults to now. -1 on failure.
	 */
	public int getOrCreateAlbumId(Context context, String album, String albumArtist, int year, String path,
								  String coverPath, Integer coverType, Long dateAdded) {
		return (int) albumId(context, album, albumArtist, year, path, coverPath, coverType, dateAdded, null);
	}

	public int getOrInsertAlbum(Context context, String album, String albumArtist, String path, int year,
								String coverPath, Integer coverType, Long dateAdded) {
		return getOrCreateAlbumId(context, album, albumArtist, year, path, coverPath, coverType, dateAdded);
	}

	private synchronized long albumId(Context context, String album, String albumArtist, int year, String path,
									  String coverPath, Integer coverType, Long dateAdded, Pair<String, Integer> scannedCover) {
		// Blank album names get no album row and -1.
		album = trimOrNull(album);
		if (album == null) {
			return -1;
		}
		albumArtist = trimOrNull(albumArtist);
		String groupKey = albumGroupKey(album, albumArtist, path);
		try {
			SQLiteDatabase sql = getWritableDatabase();
			// An existing album is returned unchanged: its year, cover and artist are not updated
			// from later tracks.
			long id = longFor(sql, "SELECT IFNULL(MAX(album_id), -1) FROM albums WHERE group_key = ?", new String[]{groupKey});
			if (id != -1) {
				return id;
			}
			// Cover priority: an explicit coverPath, then the scanner's cover, then a lookup by
			// getCoverInfo; tagValues passes a coverType of 0, so that lookup only runs for direct
			// calls without a coverType.
			Pair<String, Integer> cover = scannedCover;
			if (coverPath != null) {
				// Without coverType, a cover path equal to the track path means embedded art (1),
				// anything else an image (2).
				cover = new Pair<String, Integer>(coverPath, coverType != null ? coverType : (coverPath.equals(path) ? 1 : 2));
			} else if (cover == null && coverType == null && context != null) {
				cover = getCoverInfo(context, path, null);
			}
			ContentValues values = new ContentValues(10);
			values.put("group_key", groupKey);
			values.put("album", album);
			values.put("album_key", LibraryHelper.normalizeSortKey(album));
			values.put("album_artist", albumArtist);
			values.put("album_artist_key", LibraryHelper.normalizeSortKey(albumArtist));
			// Creates the album artist row too, so albums_info can show it.
			values.put("album_artist_id", getOrCreateAlbumArtistId(albumArtist));
			values.put("year", year);
			values.put("cover_filepath", cover != null ? cover.first : null);
			values.put("cover_type", cover != null ? cover.second : 0);
			values.put("date_added", dateAdded != null ? dateAdded : System.currentTimeMillis());
			// The new album_id, or -1 when the insert fails.
			return sql.insert("albums", null, values);
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return -1;
		}
	}

	// ----------------------------------------------------------------------------------------
	// Scanner
	// ----------------------------------------------------------------------------------------

	/** Tag values of one file. */
	private static final class ScannedTags {
		/**
		 * Filled by readFileTags or readRetrieverTags, then completed by fillMissing.
		 */
		String title, artist, album, albumArtist, composer, genre;
		int year, track, disc, duration, bitrate, sampleRate;
		boolean hasArtwork;
	}

	private static String tagValue(Tag tag, FieldKey key) {
		try {
			// Read errors become null, so one broken field does not lose the others.
			return trimOrNull(tag.getFirst(key));
		} catch (Throwable t) {
			return null;
		}
	}

	/** Leading number of a tag value: "2005-03-01" gives 2005, "3/12" gives 3. */
	private static int leadingNumber(String value) {
		if (value == null) {
			return 0;
		}
		int end = 0;
		value = value.trim();
		// At most 9 digits are read, so parseInt cannot overflow: a 12-digit run yields its first
		// 9 digits.
		while (end < value.length() && end < 9 && Character.isDigit(value.charAt(end))) {
			end++;
		}
		return end == 0 ? 0 : Integer.parseInt(value.substring(0, end));
	}

	/** ID3v1 genre numbers, "(13)" or "13", become their names. */
	private static String genreName(String genre) {
		if (genre == null) {
			return null;
		}
		String number = genre;
		if (number.startsWith("(") && number.endsWith(")")) {
			number = number.substring(1, number.length() - 1);
		}
		// Only 1 to 3 digits count as a number; an unknown number keeps the original text,
		// parentheses included.
		if (number.matches("\\d{1,3}")) {
			String name = GenreTypes.getInstanceOf().getValueForId(Integer.parseInt(number));
			if (name != null) {
				return name;
			}
		}
		return genre;
	}

	private static ScannedTags readFileTags(Context context, File file) {
		ScannedTags tags = new ScannedTags();
		try {
			AudioFile audioFile = AudioFileIO.read(file);
			AudioHeader header = audioFile.getAudioHeader();
			if (header != null) {
				// The precise length in seconds becomes rounded milliseconds: 215.4321 s gives
				// 215432.
				tags.duration = (int) Math.round(header.getPreciseTrackLength() * 1000);
				tags.bitrate = (int) header.getBitRateAsNumber();
				tags.sampleRate = header.getSampleRateAsNumber();
			}
			Tag tag = audioFile.getTag();
			if (tag != null) {
				tags.title = tagValue(tag, FieldKey.TITLE);
				tags.artist = tagValue(tag, FieldKey.ARTIST);
				tags.album = tagValue(tag, FieldKey.ALBUM);
				tags.albumArtist = tagValue(tag, FieldKey.ALBUM_ARTIST);
				tags.composer = tagValue(tag, FieldKey.COMPOSER);
				tags.genre = genreName(tagValue(tag, FieldKey.GENRE));
				tags.year = leadingNumber(tagValue(tag, FieldKey.YEAR));
				tags.track = leadingNumber(tagValue(tag, FieldKey.TRACK));
				tags.disc = leadingNumber(tagValue(tag, FieldKey.DISC_NO));
				try {
					tags.hasArtwork = tag.getFirstArtwork() != null;
				} catch (Throwable ignored) {
				}
			}
			return tags;
		} catch (Throwable t) {
			// Files jaudiotagger cannot read are tried through MediaMetadataRetriever, which may
			// return null.
			return readRetrieverTags(context, file.getAbsolutePath());
		}
	}

	/** Tags through MediaMetadataRetriever, for documents and files jaudiotagger cannot read; null when it cannot either. */
	private static ScannedTags readRetrieverTags(Context context, String path) {
		ScannedTags tags = new ScannedTags();
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (isContentUri(path)) {
				retriever.setDataSource(context, Uri.parse(path));
			} else {
				retriever.setDataSource(path);
			}
			tags.title = trimOrNull(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
			tags.artist = trimOrNull(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
			tags.album = trimOrNull(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
			tags.albumArtist = trimOrNull(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST));
			tags.composer = trimOrNull(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_COMPOSER));
			tags.genre = genreName(trimOrNull(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)));
			tags.year = leadingNumber(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR));
			tags.track = leadingNumber(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CD_TRACK_NUMBER));
			tags.disc = leadingNumber(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DISC_NUMBER));
			tags.duration = leadingNumber(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			// The retriever reports bits per second, divided here to kbps as jaudiotagger gives
			// it.
			tags.bitrate = leadingNumber(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)) / 1000;
			tags.hasArtwork = retriever.getEmbeddedPicture() != null;
			// No duration and no MIME type means nothing usable was read, so the file is not
			// added.
			if (tags.duration <= 0 && retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE) == null) {
				return null;
			}
		} catch (Throwable t) {
			// Not a media file the retriever knows.
			return null;
		} finally {
			try {
				retriever.release();
			} catch (Throwable ignored) {
			}
		}
		return tags;
	}

	/** Missing tags fall back to the file name, "<unknown>" and the folder name. */
	private static void fillMissing(ScannedTags tags, String fileName, String folderName) {
		if (tags.title == null) {
			// The extension is dropped: "song.live.mp3" gives "song.live"; ".hidden" keeps its
			// whole name since the dot is at 0.
			int dot = fileName != null ? fileName.lastIndexOf('.') : -1;
			tags.title = dot > 0 ? fileName.substring(0, dot) : fileName;
		}
		if (tags.artist == null) {
			tags.artist = "<unknown>";
		}
		if (tags.album == null) {
			tags.album = folderName != null ? folderName : "<unknown>";
		}
		if (tags.albumArtist == null) {
			// Set after artist is filled, so a missing album artist becomes the artist or
			// "<unknown>".
			tags.albumArtist = tags.artist;
		}
	}

	/** Column values of a track's tags, with the ids of its artist, album artist, album, composer and genre. */
	private ContentValues tagValues(Context context, String path, ScannedTags tags, Pair<String, Integer> cover, long dateAdded) {
		ContentValues values = new ContentValues(24);
		values.put("title", tags.title);
		values.put("title_key", LibraryHelper.normalizeSortKey(tags.title));
		values.put("artist", tags.artist);
		values.put("artist_key", LibraryHelper.normalizeSortKey(tags.artist));
		// Ids are created as needed; album_id goes through albumId with this track's cover, or a
		// (null, 0) pair when none was found.
		values.put("artist_id", getOrCreateArtistId(tags.artist, true));
		values.put("album_artist", tags.albumArtist);
		values.put("album_artist_key", LibraryHelper.normalizeSortKey(tags.albumArtist));
		values.put("album_artist_id", getOrCreateAlbumArtistId(tags.albumArtist));
		values.put("album", tags.album);
		values.put("album_key", LibraryHelper.normalizeSortKey(tags.album));
		values.put("album_id", albumId(context, tags.album, tags.albumArtist, tags.year, path, null, 0, dateAdded,
				cover != null ? cover : new Pair<String, Integer>(null, 0)));
		values.put("composer", tags.composer);
		// Composer and genre stay -1 when missing, so they join no composer or genre.
		values.put("composer_id", tags.composer != null ? getOrCreateComposerId(tags.composer) : -1);
		values.put("genre", tags.genre);
		values.put("genre_id", tags.genre != null ? getOrCreateGenreId(tags.genre) : -1);
		values.put("track", tags.track);
		values.put("disc", tags.disc);
		values.put("year", tags.year);
		values.put("duration", tags.duration);
		values.put("bitrate", tags.bitrate);
		values.put("sample_rate", tags.sampleRate);
		return values;
	}

	private boolean insertTrack(Context context, String path, long folderId, ScannedTags tags, Pair<String, Integer> cover,
								long dateAdded, long dateModified, long size) {
		ContentValues values = tagValues(context, path, tags, cover, dateAdded);
		values.put("data", path);
		values.put("folder_id", folderId);
		values.put("date_added", dateAdded);
		values.put("date_modified", dateModified);
		values.put("size", size);
		values.put("segment_value", segmentValue);
		Long oldId;
		// clearedTrackIds is taken once per path: the removed id is reused so playlist entries
		// kept through clearLibrary point at this track again.
		synchronized (clearedTrackIds) {
			oldId = clearedTrackIds.remove(path);
		}
		if (oldId != null) {
			values.put("id", oldId);
		}
		SQLiteDatabase sql = getWritableDatabase();
		long id = sql.insert("audio", null, values);
		if (id == -1) {
			return false;
		}
		// The genre map row is written only for tracks with a genre.
		long genreId = values.getAsLong("genre_id");
		if (genreId >= 0) {
			ContentValues map = new ContentValues(2);
			map.put("genre_id", genreId);
			map.put("track_id", id);
			sql.insert("audio_genres_map", null, map);
		}
		// Counted so shouldReloadRecent reports the new track once.
		changeCount++;
		return true;
	}

	/** Cover of a scanned track: a named folder image, embedded art, then any image in a plain folder. */
	private static Pair<String, Integer> scanCover(String path, File folder, DocumentFile documentFolder, ScannedTags tags) {
		// Named images come first: documents are only searched by name, plain folders also for any
		// image at the end.
		String image = documentFolder != null ? findDocumentImage(documentFolder) : findFolderImage(folder, true);
		if (image != null) {
			return new Pair<String, Integer>(image, 2);
		}
		if (tags.hasArtwork) {
			return new Pair<String, Integer>(path, 1);
		}
		image = findFolderImage(folder, false);
		return image != null ? new Pair<String, Integer>(image, 2) : null;
	}

	private static boolean isKnownPath(SQLiteDatabase sql, String path) {
		// Exact match on data, the same UNIQUE column insert checks.
		return longFor(sql, "SELECT COUNT(*) FROM audio WHERE data = ?", new String[]{path}) > 0;
	}

	/**
	 * Reads the file's tags and adds it; true only for a newly added track. useFileTimestamp
	 * dates it by its modification time instead of now.
	 */
	public boolean addFile(Context context, File file, boolean useFileTimestamp) {
		if (file == null || !file.isFile() || !file.canRead()) {
			return false;
		}
		String path = file.getAbsolutePath();
		try {
			// Known paths return false before any tag reading, which keeps rescans cheap.
			if (isKnownPath(getReadableDatabase(), path)) {
				return false;
			}
			File parent = file.getParentFile();
			ScannedTags tags = readFileTags(context, file);
			if (tags == null) {
				return false;
			}
			fillMissing(tags, file.getName(), parent != null ? parent.getName() : null);
			Pair<String, Integer> cover = scanCover(path, parent, null, tags);
			// useFileTimestamp dates the track by its file time; otherwise by now.
			long dateAdded = useFileTimestamp ? file.lastModified() : System.currentTimeMillis();
			// The parent's absolute path is the folder key, so tracks in one folder share one
			// folders row.
			long folderId = getOrCreateFolderId(parent != null ? parent.getAbsolutePath() : null, parent != null ? parent.getName() : null);
			return insertTrack(context, path, folderId, tags, cover, dateAdded, file.lastModified(), file.length());
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return false;
		}
	}

	/** SAF form of addFile; the track's data is its document URI. */
	public boolean addDocumentFile(Context context, DocumentFile file, boolean useFileTimestamp) {
		if (file == null || !file.isFile()) {
			return false;
		}
		// The document URI is stored as data, so isContentUri later tells SAF tracks apart.
		String path = file.getUri().toString();
		try {
			if (isKnownPath(getReadableDatabase(), path)) {
				return false;
			}
			DocumentFile parent = file.getParentFile();
			ScannedTags tags = readRetrieverTags(context, path);
			if (tags == null) {
				return false;
			}
			fillMissing(tags, file.getName(), parent != null ? parent.getName() : null);
			Pair<String, Integer> cover = scanCover(path, null, parent, tags);
			long modified = file.lastModified();
			// A file time of 0 is unknown and falls back to now.
			long dateAdded = useFileTimestamp && modified > 0 ? modified : System.currentTimeMillis();
			// Without a parent document, the folder key is derived from the URI by parentOf.
			long folderId = getOrCreateFolderId(parent != null ? parent.getUri().toString() : parentOf(path),
					parent != null ? parent.getName() : null);
			return insertTrack(context, path, folderId, tags, cover, dateAdded, modified, file.length());
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return false;
		}
	}

	/**
	 * Reads the tags of a track's file again when it changed since the scan; true when the row
	 * was updated.
	 */
	public static boolean updateTrack(Context context, Track track) {
		LibraryDatabase db = getInstance(context);
		if (db == null || track == null || track.path == null) {
			return false;
		}
		try {
			String path = track.path;
			long modified;
			long size;
			ScannedTags tags;
			String fileName;
			String folderName = null;
			Pair<String, Integer> cover;
			if (isContentUri(path)) {
				DocumentFile document = DocumentFile.fromTreeUri(context, Uri.parse(path));
				if (document == null || !document.exists()) {
					return false;
				}
				modified = document.lastModified();
				size = document.length();
				// An unchanged modification time, compared with the stored one, means no re-read;
				// a missing row reads as 0.
				if (modified == longFor(db.getReadableDatabase(), "SELECT date_modified FROM audio WHERE id = ?",
						new String[]{String.valueOf(track.id)})) {
					return false;
				}
				tags = readRetrieverTags(context, path);
				fileName = document.getName();
				cover = scanCover(path, null, document.getParentFile(), tags);
			} else {
				File file = new File(path);
				if (!file.canRead()) {
					return false;
				}
				modified = file.lastModified();
				size = file.length();
				if (modified == longFor(db.getReadableDatabase(), "SELECT date_modified FROM audio WHERE id = ?",
						new String[]{String.valueOf(track.id)})) {
					return false;
				}
				tags = readFileTags(context, file);
				fileName = file.getName();
				File parent = file.getParentFile();
				folderName = parent != null ? parent.getName() : null;
				cover = scanCover(path, parent, null, tags);
			}
			if (tags == null) {
				return false;
			}
			fillMissing(tags, fileName, folderName);
			// The current time only dates an album this call newly creates; the track's own
			// date_added, data and folder stay.
			ContentValues values = db.tagValues(context, path, tags, cover, System.currentTimeMillis());
			values.put("date_modified", modified);
			values.put("size", size);
			boolean updated = db.getWritableDatabase().update("audio", values, "id = ?", new String[]{String.valueOf(track.id)}) > 0;
			if (updated) {
				synchronized (LibraryHelper.trackCache) {
					LibraryHelper.trackCache.remove(track.id);
				}
			}
			return updated;
		} catch (Throwable t) {
			BPUtils.reportError(t);
			return false;
		}
	}

	/** Deletes the rows of these tracks (not their files) and entries that no longer have tracks. */
	public static int removeTracks(Context context, Track[] tracks) {
		LibraryDatabase db = getInstance(context);
		if (db == null || tracks == null || tracks.length == 0) {
			return 0;
		}
		SQLiteDatabase sql = null;
		int removed = 0;
		try {
			sql = db.getWritableDatabase();
			// All deletes run in one transaction, so on failure no rows are removed.
			sql.beginTransaction();
			for (Track track : tracks) {
				if (track == null) {
					continue;
				}
				String[] args = {String.valueOf(track.id)};
				// Genre and playlist entries go with the track; playlists lose it for good.
				removed += sql.delete("audio", "id = ?", args);
				sql.delete("audio_genres_map", "track_id = ?", args);
				sql.delete("audio_playlists_map", "track_id = ?", args);
				synchronized (LibraryHelper.trackCache) {
					LibraryHelper.trackCache.remove(track.id);
				}
			}
			// Inside the transaction, so artists, albums and folders left without tracks go in the
			// same step.
			db.removeOrphans(sql);
			sql.setTransactionSuccessful();
		} catch (Throwable t) {
			BPUtils.reportError(t);
		} finally {
			if (sql != null && sql.inTransaction()) {
				sql.endTransaction();
			}
		}
		// Callers see the change only when something was deleted.
		if (removed > 0) {
			changeCount++;
			LibraryHelper.clearCaches();
		}
		return removed;
	}

	/** removeTracks for the delete action: LibraryHelper.RESULT_NONE when rows were deleted. */
	public static int deleteTrackRows(Context context, Track[] tracks) {
		// Maps the row count to the result codes the delete action expects.
		return removeTracks(context, tracks) > 0 ? LibraryHelper.RESULT_NONE : LibraryHelper.RESULT_STORE_NOT_DELETED;
	}

	private synchronized void removeOrphans(SQLiteDatabase sql) {
		// Rows referenced by no track at all, blacklisted ones included, are deleted.
		sql.execSQL("DELETE FROM artists WHERE id NOT IN (SELECT artist_id FROM audio)");
		sql.execSQL("DELETE FROM albumartists WHERE id NOT IN (SELECT album_artist_id FROM audio)");
		sql.execSQL("DELETE FROM composers WHERE id NOT IN (SELECT composer_id FROM audio)");
		sql.execSQL("DELETE FROM albums WHERE album_id NOT IN (SELECT album_id FROM audio)");
		sql.execSQL("DELETE FROM folders WHERE id NOT IN (SELECT folder_id FROM audio)");
		sql.execSQL("DELETE FROM audio_genres WHERE id NOT IN (SELECT genre_id FROM audio)");
		sql.execSQL("DELETE FROM audio_genres_map WHERE track_id NOT IN (SELECT id FROM audio)");
		// Cached ids may name deleted rows, so every name cache is emptied.
		clearNameCaches();
	}

	private synchronized void clearNameCaches() {
		artistIds.clear();
		albumArtistIds.clear();
		composerIds.clear();
		genreIds.clear();
		folderIds.clear();
	}

	/**
	 * Empties the library (tracks, artists, albums, genres, composers, folders). Playlists,
	 * bookmarks and pins stay. The next scan runs as a first scan.
	 */
	public synchronized void clearLibrary(Context context) {
		SQLiteDatabase sql = getWritableDatabase();
		sql.beginTransaction();
		try {
			// Only tracks in some playlist are remembered, so their ids can be reused on rescan.
			Cursor cursor = sql.rawQuery("SELECT DISTINCT a.data, a.id FROM audio a JOIN audio_playlists_map m ON m.track_id = a.id", null);
			try {
				synchronized (clearedTrackIds) {
					while (cursor.moveToNext()) {
						clearedTrackIds.put(cursor.getString(0), cursor.getLong(1));
					}
				}
			} finally {
				close(cursor);
			}
			// Playlists, their entries, bookmarks and pins are not in this list and stay.
			for (String table : new String[]{"audio", "artists", "albumartists", "composers", "albums", "audio_genres",
					"audio_genres_map", "folders"}) {
				sql.delete(table, null, null);
			}
			// On failure the transaction rolls back and the caches are left as they were.
			sql.setTransactionSuccessful();
		} finally {
			sql.endTransaction();
		}
		clearNameCaches();
		changeCount++;
		synchronized (LibraryHelper.trackCache) {
			LibraryHelper.trackCache.clear();
		}
		if (context != null) {
			PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("music_scanner_first", false).commit();
		}
	}

	/** Counts one play of the track: total and this month's count, and the time it was played. */
	public static void addPlay(Context context, Track track) {
		LibraryDatabase db = getInstance(context);
		if (db == null || track == null) {
			return;
		}
		// One statement increments both counts, so they cannot drift apart; stamping the month
		// keeps checkSegment from zeroing this play.
		db.getWritableDatabase().execSQL("UPDATE audio SET play_count_total = play_count_total + 1,"
				+ " play_count_segment = play_count_segment + 1, segment_value = ?, last_played = ? WHERE id = ?",
				new Object[]{db.segmentValue, System.currentTimeMillis(), track.id});
	}
}
