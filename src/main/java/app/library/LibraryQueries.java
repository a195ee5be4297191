/*
 * Answers library questions for the screens and the player from one of two sources:
 * LibraryDatabase when the custom library is on, or the platform MediaStore provider otherwise.
 * Most query methods test LibraryDatabase first and fall back to a ContentResolver query through
 * safeQuery, which turns any exception into a null cursor. Results become Album, ArtistItem,
 * Genre, Playlist and Track objects, with tracks resolved one id at a time through
 * LibraryHelper.getTrackById. Album, artist and genre lists are kept in LibraryHelper soft
 * references together with letter-section indexes. Playlist helpers keep MediaStore members, the
 * favorites playlist and optional M3U files in step, and the playback helpers fill
 * PlaybackController's queue. Preferences come from the default SharedPreferences, cached lazily
 * in static fields, and the SortOption and menu action constants are shared instances that menus
 * reach through the alias fields.
 */
package app.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Equalizer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.MediaStore.Audio.Albums;
import android.provider.MediaStore.Audio.Artists;
import android.provider.MediaStore.Audio.Playlists;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseIntArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.webkit.MimeTypeMap;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentActivity;

import app.adapter.DialogRowAdapter;
import app.callbacks.BuiltInPreset;
import app.callbacks.FilePreset;
import app.collections.IdSet;
import app.core.MultiTaskCallable;
import app.data.LibraryDatabase;
import app.heartbeat.AppSettings;
import app.helpers.M3uFormatter;
import app.media.Album;
import app.media.AlbumItem;
import app.media.Artist;
import app.media.ArtistItem;
import app.media.FileEntry;
import app.media.FolderItem;
import app.media.Genre;
import app.media.GenreItem;
import app.media.MediaItem2;
import app.media.Playlist;
import app.media.QueueItem;
import app.media.Track;
import app.media.YearGroup;
import app.prefs.PreferenceWriter;
import app.scanner.MusicPlaybackService;
import app.scanner.ScanListener;
import app.settings.EventDispatcher;
import app.sort.SortOption;
import app.task.Utils;
import app.ui2.AccentColorUtils;
import app.ui2.ArtworkLoadTask;
import app.ui2.PlaylistDialogClickListener;
import app.ui4.MainActivityBase;
import app.ui4.NoOpClickListener2;
import app.ui4.NowPlayingBaseActivity;
import app.ui4.TagEditorFragment;
import app.ui5.DialogButtonListener;
import app.ui5.MenuActionListener;
import app.util.LongList;
import app.widget.Snackbar2;

import com.ixvivio.blackplayerfree.activities.ShortcutActivity;
import com.ixvivio.bpcommon.activity.AlbumActivity;
import com.ixvivio.bpcommon.activity.ArtistActivity2;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.tag.DocumentAudioIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import constants.DefaultIds;
import indexing.PlaylistIndex;
import pl.polidea.treeview.demo.ScannerFolderSelectActivity;

/**
 * Static library helpers: album, artist, genre, folder and playlist queries (library database or
 * MediaStore), playlist files, playback shortcuts, equalizer and playback preferences, and the
 * shared sort options and menu actions.
 */
public abstract class LibraryQueries {

	/**
	 * Column order is fixed: index 0 is the id, 1 the album name, 2 the song count and 3 the
	 * artist. Readers such as getOtherAlbumsByName, getAlbumsByIds and getAlbumById build
	 * Album(getLong(0), getString(1), getString(3), getInt(2)), so reordering these entries would
	 * silently swap the artist and count arguments.
	 */
	public static final String[] albumProjection = {
		BaseColumns._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.NUMBER_OF_SONGS, MediaStore.Audio.Albums.ARTIST
	};
	
	/**
	 * Id and file path of each song. updateAlbumTracks and addAlbumTracks read index 1 as the path
	 * to queue through addTrackPath when LibraryHelper.getTrackById cannot resolve the id from
	 * index 0.
	 */
	public static final String[] SONG_PROJECTION = { 
		BaseColumns._ID, MediaStore.MediaColumns.DATA
	};
	
	/**
	 * Single id column, used by playAlbum2, where only the id is needed before each track is
	 * looked up through LibraryHelper.
	 */
	public static final String[] ID_PROJECTION = { BaseColumns._ID};
	public static final String[] PATH_PROJECTION = { BaseColumns._ID, MediaStore.MediaColumns.DATA};
    /**
     * Menu actions are shared instances built around a number, and the field name does not tell
     * which entry each one serves. The alias block further down maps them: ARTWORK_CACHE_LARGE,
     * number 10, is trackPlay, and ARTWORK_CACHE_XLARGE, number 20, is trackPlayNext. When a
     * meaning changes, rename or repoint the alias rather than these fields.
     */
    public static final MediaItemMenuAction ARTWORK_CACHE_LARGE = new MediaItemMenuAction(10);
    public static final MediaItemMenuAction ARTWORK_CACHE_XLARGE = new MediaItemMenuAction(20);
    /**
     * ArtistFolderMenuAction, MenuAction and MediaItemMenuAction number their actions
     * independently, so a number such as 1 appears here, in groupPOneOrder and in SORT_MODE_1 and
     * can stand for a different entry in each class.
     */
    public static final ArtistFolderMenuAction groupOneOrder = new ArtistFolderMenuAction(1);
    public static final ArtistFolderMenuAction keyEleven = new ArtistFolderMenuAction(11);
    public static final MenuAction groupPOneOrder = new MenuAction(1);
    public static final MenuAction targetTwo = new MenuAction(2);
	public static final MenuAction pool3 = new MenuAction(3);
    public static final MediaItemMenuAction ARTIST_GROUPER = new MediaItemMenuAction(0);
    public static final MediaItemMenuAction SORT_MODE_1 = new MediaItemMenuAction(1);
    public static final MediaItemMenuAction limit2 = new MediaItemMenuAction(2);
	public static final MediaItemMenuAction ruleThree = new MediaItemMenuAction(3);
	public static final MediaItemMenuAction ARTWORK_CACHE_SMALL = new MediaItemMenuAction(6);
	public static final MediaItemMenuAction SORT_MODE_7 = new MediaItemMenuAction(7);
    public static final MediaItemMenuAction SORT_MODE_8 = new MediaItemMenuAction(8);
    public static final MediaItemMenuAction ALBUM_GROUPER = new MediaItemMenuAction(9);
    public static final MediaItemMenuAction ARTWORK_CACHE_HUGE = new MediaItemMenuAction(11);
    public static final MediaItemMenuAction SORT_MODE_12 = new MediaItemMenuAction(12);
    public static final MediaItemMenuAction SORT_MODE_13 = new MediaItemMenuAction(13);
	public static final MediaItemMenuAction keyFourteen = new MediaItemMenuAction(14);
	public static final MediaItemMenuAction keyFifteen = new MediaItemMenuAction(15);
    public static final MediaItemMenuAction ruleSixteen = new MediaItemMenuAction(16);
    public final static MediaItemMenuAction SORT_MODE_17 = new MediaItemMenuAction(17);
	public static final MediaItemMenuAction ruleEighteen = new MediaItemMenuAction(18);
    public static final MediaItemMenuAction fieldNineteen = new MediaItemMenuAction(19);
    public static final MediaItemMenuAction fieldTwentyOne = new MediaItemMenuAction(21);
    public static final MediaItemMenuAction fieldTwentyThree = new MediaItemMenuAction(23);
    public static final MediaItemMenuAction fieldTwentyFour = new MediaItemMenuAction(24);
    public static final MediaItemMenuAction fieldTwentyFive = new MediaItemMenuAction(25);
    public static final MediaItemMenuAction fieldTwentySix = new MediaItemMenuAction(26);
    public static final MediaItemMenuAction fieldTwentySeven = new MediaItemMenuAction(27);
    public final static MediaItemMenuAction countGroupKey = new MediaItemMenuAction(28);
    public final static MediaItemMenuAction ruleTwentyNine = new MediaItemMenuAction(29);
    public final static ArtistFolderMenuAction keyZero = new ArtistFolderMenuAction(0);
    public final static ArtistFolderMenuAction keyTwo = new ArtistFolderMenuAction(2);
    public final static ArtistFolderMenuAction keyFive = new ArtistFolderMenuAction(5);
    public final static ArtistFolderMenuAction keySix = new ArtistFolderMenuAction(6);
    public final static ArtistFolderMenuAction keySeven = new ArtistFolderMenuAction(7);
    public final static ArtistFolderMenuAction PLAYLIST_ORDER_MAP =
            new ArtistFolderMenuAction(8);
    public static final ArtistFolderMenuAction ARTIST_ORDER_MAP = new ArtistFolderMenuAction(9);
    public static final ArtistFolderMenuAction GENRE_ORDER_MAP = new ArtistFolderMenuAction(15);
	public static final ArtistFolderMenuAction durationSorter = new ArtistFolderMenuAction(12);
	public static final ArtistFolderMenuAction keyThirteenMap = new ArtistFolderMenuAction(13);
    public static final ArtistFolderMenuAction groupFourteen = new ArtistFolderMenuAction(14);
	/**
	 * Shares number 15 with GENRE_ORDER_MAP as a separate instance. The same happens for 10
	 * (ALBUM_ORDER_MAP, FOLDER_ORDER_MAP, trackGroupKey, groupTen, ID_CACHE_10), 13, 23, 27 and
	 * 28, so check which field the aliases use before wiring a menu to one of them.
	 */
	public static final ArtistFolderMenuAction ID_CACHE_15 = new ArtistFolderMenuAction(15);
	public static final ArtistFolderMenuAction groupSixteen = new ArtistFolderMenuAction(16);
	public static final ArtistFolderMenuAction groupSeventeen = new ArtistFolderMenuAction(17);
    public static final ArtistFolderMenuAction groupEighteen = new ArtistFolderMenuAction(18);
	public static final ArtistFolderMenuAction groupNineteen = new ArtistFolderMenuAction(19);
	public static final ArtistFolderMenuAction ID_CACHE_20 = new ArtistFolderMenuAction(20);
	public static final ArtistFolderMenuAction ID_CACHE_21 = new ArtistFolderMenuAction(21);
	public static final ArtistFolderMenuAction GROUP_MODE_22 = new ArtistFolderMenuAction(22);
	public static final ArtistFolderMenuAction ID_CACHE_23 = new ArtistFolderMenuAction(23);
	public static final ArtistFolderMenuAction ID_CACHE_24 = new ArtistFolderMenuAction(24);
    public static final ArtistFolderMenuAction composerSorter = new ArtistFolderMenuAction(26);
    public static final ArtistFolderMenuAction albumArtistSorter = new ArtistFolderMenuAction(27);
	/**
	 * Same number 27 as albumArtistSorter just above; the folder menu's share alias folderInfo
	 * points at albumArtistSorter, not at this instance.
	 */
	public static final ArtistFolderMenuAction GROUP_MODE_27 = new ArtistFolderMenuAction(27);
	public static final ArtistFolderMenuAction keyTwentyEight = new ArtistFolderMenuAction(28);
    /**
     * File filter passed to File.listFiles by listFolderEntries and listFolderFromMediaStore; it
     * decides which directory entries those listings see.
     */
    public static final AudioFileFilter DEFAULT_FILTER = new AudioFileFilter(0);
	/**
	 * Id then name; getGenres reads index 0 as the genre id and index 1 as its name, and the
	 * MediaStore query additionally excludes rows whose name is empty.
	 */
	public static final String[] genreProjection = { BaseColumns._ID, MediaStore.Audio.Genres.NAME };
	/**
	 * Id, name and file path of a playlist, in that order. Every MediaStore playlist reader in
	 * this class builds Playlist(name, path, id) from indexes 1, 2 and 0, so the order must not
	 * change.
	 */
	public static final String[] PLAYLIST_PROJECTION = { 
		BaseColumns._ID, MediaStore.Audio.PlaylistsColumns.NAME, MediaStore.Audio.Playlists.DATA
	};
    // Guards reading and creating the favorites playlist
	public static final Object lock = new Object();
	/**
	 * Each SortOption pairs a label resource with an ORDER BY clause; the clause is what gets
	 * stored in preferences and passed straight into queries. This first group uses MediaStore
	 * media columns such as title_key, date_added and play_order, the last of which belongs to
	 * playlist member rows.
	 */
	public static final SortOption sortTitleAsc = new SortOption(R.string.sort_Title_AZ, "title_key");
	public static final SortOption sortTitleDesc = new SortOption(R.string.sort_Title_ZA, "title_key DESC");
	public static final SortOption sortStandard = new SortOption(R.string.Standard, "play_order");
	public static final SortOption sortDateAddedDesc = new SortOption(R.string.sort_date_added_desc,  "date_added DESC");
	public static final SortOption SORT_DATE_ADDED_ASC2 = new SortOption(R.string.sort_date_added_asc,  "date_added ASC");

	/**
	 * Year sorts fall back to the album key and then the track number, so songs of one year stay
	 * grouped by album and in track order inside each album.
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
	 * MediaStore names the file path column _data; the custom-library options further down use
	 * data for the same value, so the two groups are not interchangeable.
	 */
	public static final SortOption sortByFilePath = new SortOption(R.string.sort_filepath_ascending, "_data ASC");
	
	/**
	 * Album list options for the MediaStore albums table, whose columns include maxyear and
	 * numsongs; getBasicAlbumSortOptions collects this group for the album sort dialog.
	 */
	public static final SortOption SORT_ALBUM_ASC = new SortOption(R.string.sort_Title_AZ, "album_key");
	public static final SortOption sortAlbumTitleDesc = new SortOption(R.string.sort_Title_ZA, "album_key DESC");
	public static final SortOption albumSortYearAsc = new SortOption(R.string.sort_year_ascending, "maxyear ASC, album_key");
	public static final SortOption albumSortYearDesc = new SortOption(R.string.sort_year_descending, "maxyear DESC, album_key");
	public static final SortOption albumSortArtistAsc = new SortOption(R.string.sort_artist_asc, "artist ASC, album_key");
	public static final SortOption albumSortArtistDesc = new SortOption(R.string.sort_artist_desc, "artist DESC, album_key");
	public static final SortOption albumTrackCountOrder = new SortOption(R.string.sort_tracks, "numsongs DESC, album_key");
	
	/**
	 * Artist list options for the MediaStore artists table, whose count columns are
	 * number_of_albums and number_of_tracks.
	 */
	public static final SortOption sortArtistAscending = new SortOption(R.string.sort_Title_AZ, "artist_key ASC");
	public static final SortOption sortArtistDescending = new SortOption(R.string.sort_Title_ZA, "artist_key DESC");
	public static final SortOption sortAlbumCountDesc = new SortOption(R.string.sort_albums, "number_of_albums DESC");
	public static final SortOption SORT_TRACKS_COUNT = new SortOption(R.string.sort_tracks, "number_of_tracks DESC");
	
	
	/**
	 * Track options for the custom library. They use columns from the library database such as
	 * disc, album_artist_key, play_count_total and play_count_segment, and name the path column
	 * data; getTrackSortOptions collects them.
	 */
	public static final SortOption sortSongTitleAsc = new SortOption(R.string.sort_Title_AZ, "title_key");
	public static final SortOption sortSongTitleDesc = new SortOption(R.string.sort_Title_ZA, "title_key DESC");
	public static final SortOption SORT_DATE_ADDED_DESC = new SortOption(R.string.sort_date_added_desc,  "date_added DESC");
	public static final SortOption SORT_DATE_ADDED_ASC = new SortOption(R.string.sort_date_added_asc,  "date_added ASC");
	public static final SortOption sortYearAscending = new SortOption(R.string.sort_year_ascending,  "year ASC, album_key ASC, disc , track");
	public static final SortOption sortYearDescending = new SortOption(R.string.sort_year_descending,  "year DESC, album_key ASC, disc , track");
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

    /**
     * Album options for the custom library, which ranks years by minyear rather than maxyear;
     * getAlbumSortOrders collects this group.
     */
    public static final SortOption SORT_ALBUM_TITLE_ASC = new SortOption(R.string.sort_Title_AZ, "album_key");
    public static final SortOption sortAlbumKeyDesc = new SortOption(R.string.sort_Title_ZA, "album_key DESC");
    public static final SortOption albumSortListMinYearAsc = new SortOption(R.string.sort_year_ascending, "minyear ASC, album_key");
    public static final SortOption SORT_MIN_YEAR_DESC_ALBUM = new SortOption(R.string.sort_year_descending, "minyear DESC, album_key");
    public static final SortOption sortMostPlayedAllTime = new SortOption(R.string.sort_most_played_all_time, "play_count_total DESC, album_key");
    public static final SortOption sortMostPlayedThisMonth = new SortOption(R.string.sort_most_played_this_month, "play_count_segment DESC, album_key");
    public static final SortOption sortAlbumArtistAsc = new SortOption(R.string.sort_artist_asc, "album_artist_key ASC, album_key");
    public static final SortOption sortAlbumArtistDesc = new SortOption(R.string.sort_artist_desc, "album_artist_key DESC, album_key");
    public static final SortOption sortAlbumDateAddedDesc = new SortOption(R.string.sort_date_added_desc, "date_added DESC, album_key");
    public static final SortOption SORT_TRACK_COUNT = new SortOption(R.string.sort_tracks, "numsongs DESC, album_key");

    /**
     * Artist and album artist options for the custom library. Each count or play-count sort ends
     * with the name key so that ties come out in alphabetical order.
     */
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
     * Composer options order by the composer column with both a NOCASE and a LOCALIZED collation
     * named on it; the count sorts fall back to the same collated name for ties.
     */
    public static final SortOption sortComposerAsc = new SortOption(R.string.sort_Title_AZ, "composer COLLATE NOCASE COLLATE LOCALIZED ASC");
    public static final SortOption sortComposerDesc = new SortOption(R.string.sort_Title_ZA, "composer COLLATE NOCASE COLLATE LOCALIZED DESC");
    public static final SortOption composerSortAlbumsDesc = new SortOption(R.string.sort_albums, "number_of_albums DESC, composer COLLATE NOCASE COLLATE LOCALIZED");
    public static final SortOption composerSortTracksDesc = new SortOption(R.string.sort_tracks, "number_of_tracks DESC, composer COLLATE NOCASE COLLATE LOCALIZED");

    /**
     * Cached handle to the default SharedPreferences, set on first use by initDefaultPreferences
     * and read by the sort-order getters, which then need no context.
     */
    public static SharedPreferences defaultPrefs;
    public static SharedPreferences secondaryPrefs;
	public static AppSettings settings;

    /**
     * Playlist options; getPlaylistIndex builds letter sections only when the stored order equals
     * one of these two name clauses exactly.
     */
    public static final SortOption playlistSortNameAsc = new SortOption(R.string.sort_Title_AZ, "name COLLATE NOCASE COLLATE LOCALIZED");
    public static final SortOption playlistSortNameDesc = new SortOption(R.string.sort_Title_ZA, "name COLLATE NOCASE COLLATE LOCALIZED DESC");
    /**
     * One shared date-added option, aliased below for custom artists, album artists and playlists,
     * so all three lists use the same instance.
     */
    public static final SortOption artistDateAddedDescOrder = new SortOption(R.string.sort_date_added_desc, "date_added DESC");
    /**
     * Created once by getDefaultCache and then returned on every later call for the life of the
     * process.
     */
    public static AppSettings appSettings;
    /**
     * Despite the name this holds the default SharedPreferences, filled by initPreferences. It
     * stores shuffle mode, previous-track mode, audio decoder, bass boost, virtualizer, loudness
     * gain and crossfade.
     */
    public static SharedPreferences bassBoostPrefs;
    public final static ArtistFolderMenuAction GROUP_MODE_23 = new ArtistFolderMenuAction(23);
    public static final ArtistFolderMenuAction ALBUM_ORDER_MAP = new ArtistFolderMenuAction(10);
	public static SharedPreferences preferences;
    public static final ArtistFolderMenuAction keyThirteen = new ArtistFolderMenuAction(13);
	// 16 is Rename: the playlist popup lists keySixteen between Delete (15) and keySeventeen.
	public static final ArtistFolderMenuAction keySixteen = 
			new ArtistFolderMenuAction(16);

	/**
	 * Id and path of each song; playArtist with enqueue reads index 1 as the path for new
	 * QueueItem entries and index 0 as their id.
	 */
	public static final String[] ARTIST_PROJECTION = new String[] {
		MediaStore.Audio.Media._ID, 
		MediaStore.Audio.Media.DATA
	};
	
	/* CACHED REUSABLE FIELDS */

	public static final ArtistFolderMenuAction ID_CACHE_10 = new ArtistFolderMenuAction(10);
	
	public static final ArtistFolderMenuAction ID_CACHE_19 = new ArtistFolderMenuAction(19); 
	public static final ArtistFolderMenuAction ID_CACHE_22 = new ArtistFolderMenuAction(22);
    public static final ArtistFolderMenuAction ID_CACHE_25 = new ArtistFolderMenuAction(25);

    public static final ArtistFolderMenuAction FOLDER_ORDER_MAP = new ArtistFolderMenuAction(10);
    /**
     * Id and path, used by playArtist(Context, long), which queues the path with addTrackPath when
     * a track id cannot be resolved to a Track.
     */
    public static final String[] ID_DATA_PROJECTION = { "_id", "_data" };
    public static final MediaItemMenuAction dateGroupKey = new MediaItemMenuAction(14);
    public static final ArtistFolderMenuAction trackGroupKey = new ArtistFolderMenuAction(10);
    public static final ArtistFolderMenuAction GROUP_MODE_28 = new ArtistFolderMenuAction(28);

    public static final SortOption SORT_TITLE_ZA = new SortOption(R.string.sort_Title_ZA, "album_key DESC");
    public static final SortOption ARTIST_SORT_ALBUM_COUNT = new SortOption(R.string.sort_albums, "number_of_albums DESC");
    public static final SortOption ARTIST_SORT_TRACK_COUNT = new SortOption(R.string.sort_tracks, "number_of_tracks DESC");
    public static final SortOption SORT_MOST_PLAYED_MONTH = new SortOption(R.string.sort_most_played_this_month, "play_count_segment DESC");
    public static final SortOption SORT_FILE_PATH_ASC = new SortOption(R.string.sort_filepath_ascending, "data ASC");
    public static final SortOption ALBUM_SORT_TITLE_ZA = new SortOption(R.string.sort_Title_ZA, "album_key DESC");
    public static final SortOption ALBUM_SORT_YEAR_DESC = new SortOption(R.string.sort_year_descending, "minyear DESC, album_key");
    public static final SortOption ALBUM_SORT_MOST_PLAYED = new SortOption(R.string.sort_most_played_all_time, "play_count_total DESC, album_key");
    public static final SortOption ALBUM_SORT_MOST_PLAYED_MONTH = new SortOption(R.string.sort_most_played_this_month, "play_count_segment DESC, album_key");
    public static final SortOption ALBUM_SORT_ARTIST_ASC = new SortOption(R.string.sort_artist_asc, "album_artist_key ASC, album_key");
    public static final SortOption ALBUM_SORT_ARTIST_DESC = new SortOption(R.string.sort_artist_desc, "album_artist_key DESC, album_key");
    public static final SortOption ALBUM_SORT_DATE_ADDED_DESC = new SortOption(R.string.sort_date_added_desc, "date_added DESC, album_key");
    public static final SortOption ALBUM_SORT_TRACK_COUNT = new SortOption(R.string.sort_tracks, "numsongs DESC, album_key");
    public static final SortOption ARTIST_SORT_TITLE_ZA = new SortOption(R.string.sort_Title_ZA, "artist_key DESC");
    public static final SortOption ARTIST_SORT_MOST_PLAYED_MONTH = new SortOption(R.string.sort_most_played_this_month, "play_count_segment DESC, artist_key");
    public static final SortOption SORT_ALBUM_ARTIST_AZ = new SortOption(R.string.sort_Title_AZ, "album_artist_key ASC");
    public static SharedPreferences sharedPreferences;
    public static final MediaItemMenuAction CALLBACK_20 = new MediaItemMenuAction(20);
    public static final MenuAction LISTENER_3 = new MenuAction(3);
    public static final MediaItemMenuAction CALLBACK_1 = new MediaItemMenuAction(1);
    public static final MediaItemMenuAction CALLBACK_2 = new MediaItemMenuAction(2);
    public static final MediaItemMenuAction CALLBACK_6 = new MediaItemMenuAction(6);
    public static final MediaItemMenuAction CALLBACK_9 = new MediaItemMenuAction(9);
    public static final MediaItemMenuAction CALLBACK_11 = new MediaItemMenuAction(11);
    public static final MediaItemMenuAction CALLBACK_13 = new MediaItemMenuAction(13);
    public static final MediaItemMenuAction CALLBACK_17 = new MediaItemMenuAction(17);
    public static final Object LOCK = new Object();
    public static final SortOption SORT_TITLE_ASC = new SortOption(R.string.sort_Title_AZ, "title_key");
    public static final SortOption SORT_TITLE_DESC = new SortOption(R.string.sort_Title_ZA, "title_key DESC");
    public static final SortOption SORT_PLAY_ORDER = new SortOption(R.string.Standard, "play_order");
    public static final SortOption SORT_FILE_PATH = new SortOption(R.string.sort_filepath_ascending,
            "_data ASC");
    public static final SortOption SORT_NUMBER_OF_ALBUMS = new SortOption(R.string.sort_albums,
            "number_of_albums DESC");
    public static final SortOption SORT_NUMBER_OF_TRACKS = new SortOption(R.string.sort_tracks,
            "number_of_tracks DESC");
    public static final SortOption SORT_ALBUM_DESC = new SortOption(R.string.sort_Title_ZA, "album_key DESC");
    public static final SortOption SORT_ALBUM_MOST_PLAYED = new SortOption(R.string.sort_most_played_all_time,
            "play_count_total DESC, album_key");
    public static final SortOption SORT_ALBUM_MOST_PLAYED_MONTH = new SortOption(
            R.string.sort_most_played_this_month, "play_count_segment DESC, album_key");
    public static final SortOption SORT_ALBUM_TRACK_COUNT = new SortOption(R.string.sort_tracks,
            "numsongs DESC, album_key");
    public static final SortOption SORT_ARTIST_ASC = new SortOption(R.string.sort_Title_AZ, "artist_key ASC");
    public static final SortOption SORT_ARTIST_DESC = new SortOption(R.string.sort_Title_ZA,
            "artist_key DESC");
    public static final SortOption SORT_ARTIST_MOST_PLAYED_MONTH = new SortOption(
            R.string.sort_most_played_this_month, "play_count_segment DESC, artist_key");
    public static final SortOption SORT_COMPOSER_ASC = new SortOption(R.string.sort_Title_AZ,
            "composer COLLATE NOCASE COLLATE LOCALIZED ASC");
    public static final MediaItemMenuAction SELECTOR_MODE_10 = new MediaItemMenuAction(10);
    public static final MediaItemMenuAction SELECTOR_MODE_20 = new MediaItemMenuAction(20);
    public static final MediaItemMenuAction SELECTOR_MODE_0 = new MediaItemMenuAction(0);
    public static final MediaItemMenuAction SELECTOR_MODE_1 = new MediaItemMenuAction(1);
    public static final MediaItemMenuAction SELECTOR_MODE_6 = new MediaItemMenuAction(6);
    public static final MediaItemMenuAction SELECTOR_MODE_7 = new MediaItemMenuAction(7);
    public static final MediaItemMenuAction SELECTOR_MODE_8 = new MediaItemMenuAction(8);
    public static final MediaItemMenuAction SELECTOR_MODE_9 = new MediaItemMenuAction(9);
    public static final MediaItemMenuAction SELECTOR_MODE_11 = new MediaItemMenuAction(11);
    public static final MediaItemMenuAction SELECTOR_MODE_12 = new MediaItemMenuAction(12);
    public static final MediaItemMenuAction SELECTOR_MODE_13 = new MediaItemMenuAction(13);
    public static final MediaItemMenuAction SELECTOR_MODE_17 = new MediaItemMenuAction(17);
    public static final ArtistFolderMenuAction SWITCH_MODE_23 = new ArtistFolderMenuAction(23);
    public static final ArtistFolderMenuAction SWITCH_MODE_28 = new ArtistFolderMenuAction(28);
    public static final MenuAction MODE_LAMBDA_0 = new MenuAction(0);
    public static final SortOption SORT_YEAR_DESC = new SortOption(R.string.sort_year_descending,
            "year DESC, album_key ASC, track");
    public static final SortOption SORT_ALBUM_TITLE_DESC = new SortOption(R.string.sort_Title_ZA, "album_key DESC");
    public static final SortOption SORT_ALBUM_YEAR_DESC = new SortOption(R.string.sort_year_descending,
            "minyear DESC, album_key");
    public static final SortOption SORT_ALBUM_PLAYED_THIS_MONTH = new SortOption(R.string.sort_most_played_this_month,
            "play_count_segment DESC, album_key");
    public static final SortOption SORT_ALBUM_DATE_ADDED_DESC = new SortOption(R.string.sort_date_added_desc,
            "date_added DESC, album_key");
    public static final SortOption SORT_ALBUM_TRACKS = new SortOption(R.string.sort_tracks,
            "numsongs DESC, album_key");
    public static final SortOption SORT_ARTIST_TITLE_DESC = new SortOption(R.string.sort_Title_ZA,
            "artist_key DESC");
    public static final SortOption SORT_ARTIST_ALBUMS = new SortOption(R.string.sort_albums,
            "number_of_albums DESC, artist_key");
    public static final SortOption SORT_ARTIST_TRACKS = new SortOption(R.string.sort_tracks,
            "number_of_tracks DESC, artist_key");
    public static final SortOption SORT_ARTIST_PLAYED_ALL_TIME = new SortOption(R.string.sort_most_played_all_time,
            "play_count_total DESC, artist_key");
    public static final SortOption SORT_ARTIST_PLAYED_THIS_MONTH = new SortOption(R.string.sort_most_played_this_month,
            "play_count_segment DESC, artist_key");
    public static final MediaItemMenuAction KEY_ZERO = new MediaItemMenuAction(0);
    public static final MediaItemMenuAction ratingGroupKey = new MediaItemMenuAction(15);

    public static final ArtistFolderMenuAction groupTen = new ArtistFolderMenuAction(10);

    public static final SortOption sortMostPlayedMonthAlbumKey =  new SortOption(R.string.sort_most_played_this_month, "play_count_segment DESC, album_key");

	/*
	 * Names the callers use for options and actions declared above. Each is the same shared
	 * instance; the menus take their labels from getItemCount, so the label always matches the
	 * action that runs.
	 */

	// Artist sort options for the MediaStore artists table
	public static final SortOption ARTIST_SORT_BY_NAME = sortArtistAscending;
	public static final SortOption ARTIST_SORT_BY_NAME_REVERSE = sortArtistDescending;
	public static final SortOption ARTIST_SORT_BY_TRACK_COUNT = SORT_TRACKS_COUNT;
	public static final SortOption ARTIST_SORT_BY_ALBUM_COUNT = sortAlbumCountDesc;

	// Artist sort options for the custom library
	public static final SortOption CUSTOM_ARTIST_SORT_BY_NAME = sortArtistAsc;
	public static final SortOption CUSTOM_ARTIST_SORT_BY_NAME_REVERSE = sortArtistKeyDesc;
	public static final SortOption CUSTOM_ARTIST_SORT_BY_TRACK_COUNT = SORT_TRACKS_COUNT_ARTIST;
	public static final SortOption CUSTOM_ARTIST_SORT_BY_ALBUM_COUNT = SORT_ALBUMS_COUNT_ARTIST;
	public static final SortOption CUSTOM_ARTIST_SORT_BY_PLAY_COUNT = SORT_PLAYS_ALL_ARTIST;
	/**
	 * Same instance as ALBUM_ARTIST_SORT_BY_DATE_ADDED and PLAYLIST_SORT_BY_DATE_ADDED, so a
	 * single date_added DESC clause serves all three lists.
	 */
	public static final SortOption CUSTOM_ARTIST_SORT_BY_DATE_ADDED = artistDateAddedDescOrder;

	// Album artist sort options (custom library)
	public static final SortOption ALBUM_ARTIST_SORT_BY_NAME = SORT_TITLE_ASC_ARTIST;
	public static final SortOption ALBUM_ARTIST_SORT_BY_NAME_REVERSE = sortAlbumArtistDesc2;
	public static final SortOption ALBUM_ARTIST_SORT_BY_TRACK_COUNT = sortAlbumArtistTrackTotal;
	public static final SortOption ALBUM_ARTIST_SORT_BY_ALBUM_COUNT = sortAlbumArtistAlbumTotal;
	public static final SortOption ALBUM_ARTIST_SORT_BY_PLAY_COUNT = sortAlbumArtistMostPlayedAllTime;
	public static final SortOption ALBUM_ARTIST_SORT_BY_DATE_ADDED = artistDateAddedDescOrder;

	// Composer sort options
	public static final SortOption COMPOSER_SORT_BY_NAME = sortComposerAsc;
	public static final SortOption COMPOSER_SORT_BY_NAME_REVERSE = sortComposerDesc;
	public static final SortOption COMPOSER_SORT_BY_TRACK_COUNT = composerSortTracksDesc;
	public static final SortOption COMPOSER_SORT_BY_ALBUM_COUNT = composerSortAlbumsDesc;

	// Playlist sort options
	public static final SortOption PLAYLIST_SORT_BY_NAME = playlistSortNameAsc;
	public static final SortOption PLAYLIST_SORT_BY_NAME_REVERSE = playlistSortNameDesc;
	public static final SortOption PLAYLIST_SORT_BY_DATE_ADDED = artistDateAddedDescOrder;

	// Playlist menu: 17 adds the playlist's tracks to another playlist
	public static final ArtistFolderMenuAction keySeventeen = groupSeventeen;

	// Album menu
	public static final MediaItemMenuAction albumPlay = SORT_MODE_7;
	/**
	 * Album menu aliases give readable names to numbered instances: albumPlayNext is
	 * ARTWORK_CACHE_SMALL, number 6, and albumQueue is ALBUM_GROUPER, number 9.
	 */
	public static final MediaItemMenuAction albumPlayNext = ARTWORK_CACHE_SMALL;
	public static final MediaItemMenuAction albumQueue = ALBUM_GROUPER;
	public static final MediaItemMenuAction albumAddToPlaylist = ARTWORK_CACHE_HUGE;
	// No album kind shuffles; this slot is the album blacklist entry (add_to_blacklist).
	public static final ArtistFolderMenuAction albumShuffle = new ArtistFolderMenuAction(4);
	public static final MediaItemMenuAction albumGoToArtist = SORT_MODE_12;
	// No album kind shows info; this slot is the album cover auto download entry.
	public static final ArtistFolderMenuAction albumInfo = keyFive;
	public static final MediaItemMenuAction albumEdit = SORT_MODE_13;
	public static final MediaItemMenuAction albumDelete = keyFourteen;
	public static final MediaItemMenuAction albumAddToFavorites = SORT_MODE_8;
	public static final MediaItemMenuAction albumShare = keyFifteen;
	public static final MediaItemMenuAction albumPin = ruleSixteen;
	public static final MediaItemMenuAction albumUnpin = SORT_MODE_17;

	// Artist menu
	public static final ArtistFolderMenuAction artistPlay = PLAYLIST_ORDER_MAP;
	/**
	 * artistPlay and artistPlayNext are ArtistFolderMenuAction instances, numbers 8 and 7, while
	 * artistQueue is a MediaItemMenuAction numbered 18, so the artist menu draws from both
	 * classes.
	 */
	public static final ArtistFolderMenuAction artistPlayNext = keySeven;
	public static final MediaItemMenuAction artistQueue = ruleEighteen;
	public static final MediaItemMenuAction artistAddToPlaylist = fieldNineteen;
	// The artist blacklist entry (add_to_blacklist).
	public static final MediaItemMenuAction artistDisplayItem = new MediaItemMenuAction(22);
	public static final MediaItemMenuAction artistEdit = fieldTwentyOne;
	public static final MediaItemMenuAction artistDelete = fieldTwentySix;
	public static final ArtistFolderMenuAction artistAddToFavorites = ARTIST_ORDER_MAP;
	public static final MediaItemMenuAction artistShare = fieldTwentyThree;
	public static final MediaItemMenuAction artistUnpin = fieldTwentyFour;
	public static final MediaItemMenuAction artistPin = fieldTwentyFive;

	// Folder menu
	public static final ArtistFolderMenuAction folderPlay = GROUP_MODE_22;
	/**
	 * Folder menu entries use ArtistFolderMenuAction numbers 22 to 25 for play, play next, queue
	 * and add to playlist.
	 */
	public static final ArtistFolderMenuAction folderPlayNext = ID_CACHE_23;
	public static final ArtistFolderMenuAction folderQueue = ID_CACHE_24;
	public static final ArtistFolderMenuAction folderAddToPlaylist = ID_CACHE_25;
	// No folder kind shuffles; this slot is set as default folder.
	public static final ArtistFolderMenuAction folderShuffle = composerSorter;
	public static final MenuAction folderBlacklist = MODE_LAMBDA_0;
	// No folder kind shows info; this slot is share.
	public static final ArtistFolderMenuAction folderInfo = albumArtistSorter;

	// Track menu
	public static final MediaItemMenuAction trackPlay = ARTWORK_CACHE_LARGE;
	/**
	 * Track menu: play is 10 and play next is 20 on MediaItemMenuAction, while queue is 1 on
	 * ArtistFolderMenuAction.
	 */
	public static final MediaItemMenuAction trackPlayNext = ARTWORK_CACHE_XLARGE;
	public static final ArtistFolderMenuAction trackQueue = groupOneOrder;
	public static final MediaItemMenuAction trackRemoveFromFavorites = limit2;
	public static final MediaItemMenuAction trackAddToFavorites = ruleThree;
	public static final ArtistFolderMenuAction trackAddToPlaylist = keyEleven;
	public static final MediaItemMenuAction trackGoToArtist = countGroupKey;
	public static final MediaItemMenuAction trackGoToAlbumArtist = ruleTwentyNine;
	// Tag view
	public static final MediaItemMenuAction trackDetails = new MediaItemMenuAction(5);
	/**
	 * Edit and delete come from the plain MenuAction class, numbers 1 and 2; share, pool3, is its
	 * number 3.
	 */
	public static final MenuAction trackEdit = groupPOneOrder;
	public static final MenuAction trackDelete = targetTwo;
	// The "shortcut_track_album" pair: album cover auto download and manually set, as in the
	// queue's track menu.
	public static final ArtistFolderMenuAction trackGoToAlbum = keyZero;
	public static final ArtistFolderMenuAction trackPlayAlbum = keyTwo;
	public static final MenuAction trackShare = pool3;
	public static final MediaItemMenuAction trackSetRingtone = ARTIST_GROUPER;
	public static final MediaItemMenuAction trackSetNotificationSound = SORT_MODE_1;

	/**
	 * Looks an album up by its exact name. Returns null for a null argument, when nothing matches,
	 * or when a database error occurs. The library database returns only its first matching row,
	 * while the MediaStore path merges every matching row into one Album.
	 */
	public static Album findAlbumByName(Context context, String albumName) {
		if (context == null) {
			return null;
		}
		if (albumName == null) {
			return null;
		}
		int index = 0;
		Album album = null;
		// When the custom library is active, MediaStore is never consulted, even if the database
		// lookup fails and null is returned.
		if (LibraryDatabase.useLibraryDatabase(context)) {
			try {
				SQLiteOpenHelper database = LibraryDatabase.getHelper(context);
				if (database != null) {
					// albums_info is queried with a bound ? argument, so album names containing
					// quotes need no escaping on this path.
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
                        cursor.moveToFirst();
                        // Column 3 is album_artist and column 2 numsongs, which matches the
                        // Album(id, title, artist, count) argument order.
                        Album found = new Album(cursor.getLong(0), cursor.getString(1), cursor.getString(3), cursor.getInt(2));
                        cursor.close();
                        return found;
                    }
				}
			}  catch (SQLiteException ignored) {
			} catch (SecurityException ignored) {
			} catch (Throwable err) {
				// SQLite and security failures return null silently; any other throwable is
				// reported through BPUtils before returning null.
				BPUtils.reportError(err);
			}
			return null;
		}
		// Sorted by album_key, so the row that becomes the base album is the one that sorts first
		// among those with the same name.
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
            // Example: rows with ids 7 and 12 both named Live give album 7 with album 12 merged
            // into it, and the caller sees a single entry covering both.
            if (album == null) {
                album = new Album(cursor.getLong(index), cursor.getString(1), cursor.getString(3), cursor.getInt(2));
            } else {
                album.mergeWith(new Album(cursor.getLong(index), cursor.getString(1), cursor.getString(3), cursor.getInt(2)));
            }
        }
        cursor.close();
        return album;
	}

	/**
	 * Returns the play order of songId's entry in playlistId. The MediaStore path returns 1 when
	 * the song is not a member, and any exception returns -1, so callers must treat -1 as failure
	 * rather than a position.
	 */
	public static int getPlaylistPlayOrder(FragmentActivity activity, ContentResolver cr, long songId, long playlistId) {
		try {
            if (LibraryDatabase.useLibraryDatabase(activity)) {
                return LibraryDatabase.getPlayOrder(songId, playlistId, activity);
            }
            String[] projection = new String[] {"play_order"};
            Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
            // The id is inlined into the selection. With no sort order, a song present twice
            // yields whichever of its rows the provider returns first.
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
		// Returns -1 rather than 0 for a null playlist or context or an empty list, so callers can
		// tell bad input apart from a playlist that had nothing to remove.
		if (playlist == null || context == null || BPUtils.isEmpty(trackList)) {
			return -1;
		}
        int total1 = trackList.size();
        // IdSet records ids already handled, so each distinct id is counted and checked only once
        // however often it appears.
        IdSet identifierSet = new IdSet();
        identifierSet.loadFactor = 0.5F;
        identifierSet.secondaryFactor = 0.5F;
        // capacities are the wanted size divided by the load factor, rounded up
        float defaultSize = 10 / 0.5F;
        // Capacity is the wanted size divided by 0.5, rounded up. Example: 10 / 0.5 is 20.0 with
        // no fraction, so capacity 20; a list of 7 tracks gives 14; a fractional quotient would
        // add one.
        int defaultCapacity = (int) defaultSize;
        identifierSet.initCapacity(defaultSize - defaultCapacity > 0.0F ? defaultCapacity + 1 : defaultCapacity);
        // The maximum with 1 keeps the computed capacity positive.
        int wanted = Math.max(1, total1);
        identifierSet.loadFactor = 0.5F;
        float wantedSize = wanted / 0.5F;
        int wantedCapacity = (int) wantedSize;
        identifierSet.initCapacity(wantedSize - wantedCapacity > 0.0F ? wantedCapacity + 1 : wantedCapacity);
        // Slots are prefilled with DefaultIds.EMPTY_ID as the empty marker; when it equals 0 the
        // fresh key array already holds it, so the fill is skipped.
        long emptyId = DefaultIds.EMPTY_ID;
        identifierSet.defaultValue = emptyId;
        if (emptyId != 0L) {
            Arrays.fill(identifierSet.keys, emptyId);
        }
		int fileRemovedCount = 0;
        // For each id seen for the first time the whole list is scanned again to count it, so the
        // work grows with the square of the list length.
        for (Track song1 : trackList) {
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
				// Only one entry is removed per duplicated id: an id present three times loses one
				// entry and keeps two. Example: ids 5, 8, 5, 5 remove one entry of 5 and none of
				// 8, and the method returns 1.
				if (total2 > 1) {
					long songId = song1.id;
					long playlistId = playlist.id;
					int playOrder;
					try {
						if (LibraryDatabase.useLibraryDatabase(context)) {
							// The last play order of the track is used, so the earliest occurrence
							// survives and the duplicate further down goes.
							playOrder = LibraryDatabase.getLastPlayOrder(songId, playlistId, context);
						} else {
							String[] projection = {"play_order"};
							Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
							Cursor cursor = context.getContentResolver()
									.query(uri, projection, "audio_id == " + songId, null, null);
							if (cursor != null) {
								// Without a sort order, moveToLast takes the provider's last row;
								// when there are no rows the order defaults to 1.
								playOrder = cursor.moveToLast() ? cursor.getInt(0) : 1;
								cursor.close();
							} else {
								playOrder = 1;
							}
						}
					} catch (Exception err) {
						// On failure -1 is passed on, and removeTrackFromPlaylistByOrder's
						// MediaStore delete then matches no row and returns false, so nothing is
						// counted.
						playOrder = -1;
					}
					if (removeTrackFromPlaylistByOrder(context, playOrder, playlist)) {
						fileRemovedCount++;
					}
				}
			}
		}
		return fileRemovedCount;
	}

    /**
     * Returns the album's tracks, null for a null context or id -1, and an empty list when the
     * query fails or returns no cursor.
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
            // LibraryHelper's base selection is combined with the album filter, and the order
            // comes from the Track_Sorting_Album preference, defaulting to track number.
            String baseSelection = "album_id == " + albumID;
            String selection = LibraryHelper.addBaseSelection(context, baseSelection);
            String[] projection = {BaseColumns._ID};
            String sortOrder = getTrackSortOrder(context, "Album", "track");
            Cursor cursor = safeQuery(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, selection, null, sortOrder);
            if (cursor == null) {
                return new ArrayList<Track>(0);
            }
            ArrayList<Track> songs = new ArrayList<Track>(cursor.getCount());
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                // Each id is turned into a Track through LibraryHelper; ids it cannot resolve are
                // left out, so the list may be shorter than the cursor.
                Track track = LibraryHelper.getTrackById(context, id);
                if (track != null) {
                    songs.add(track);
                }
            }
            cursor.close();
            return songs;
        } catch (SQLException e) {
			// SQL errors give an empty list silently; other exceptions are reported first and then
			// also give an empty list.
			return new ArrayList<Track>(0);
		} catch (Exception e) {
			BPUtils.reportError(e);
			return new ArrayList<Track>(0);
		}
	}

    /**
     * MediaStore-only lookup by exact name; it returns the first matching playlist or null and
     * never consults the library database, even when the custom library is on.
     */
    public static Playlist getPlaylistByName(Context context, String playlistName) {
        Playlist pl = null;
        if (context == null)
            return null;
        Uri uri = MediaStore.Audio.Playlists.getContentUri("external");
        String[] args = new String[]{playlistName};
        String where = MediaStore.Audio.Playlists.NAME + "=?";
        Cursor c = safeQuery(context, uri, PLAYLIST_PROJECTION, where, args, null);
        if (c != null) {
            c.moveToFirst();
            if (!c.isAfterLast()) {
                // The id is read as an int and widened to long for the Playlist.
                long id = c.getInt(0);
                String name = c.getString(1);
                String path = c.getString(2);
                pl = new Playlist(name, path, id);
            }
            c.close();
        }
        return pl;
    }

    /**
     * Removes the song from the favorites playlist and reports the outcome, with a Crouton when
     * the context is an activity and a toast otherwise. Returns false without any message when
     * there is no favorites playlist.
     */
    public static boolean removeFromFavorites(Context context, Track song) {
        if (context != null && song != null) {
            Playlist favorites = getFavoritesPlaylist(context);
            if (favorites != null) {
                boolean deleted = removeSongFromPlaylist(context, favorites, song);
                if (deleted) {
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        Crouton.cancelAllCroutons();
                        Crouton.showText(activity, context.getString(R.string.X_Removed_From_Favorites, song.title), Style.QUICKREMOVE);

                    } else {
                        BPUtils.showToast(context, context.getString(R.string.X_Removed_From_Favorites, song.title), Toast.LENGTH_SHORT);
                    }
                    // Playback is told which track changed favorites state only after a successful
                    // removal; a failed removal shows the unknown-error message instead.
                    PlaybackController.instance.onFavoritesChanged(song.id);
                    return true;
                } else {
                    if (context instanceof Activity) {
                        Activity activity = (Activity) context;
                        Crouton.cancelAllCroutons();
                        Crouton.showText(activity, R.string.Error_unknown, Style.QUICKREMOVE);
                    } else {
                        BPUtils.showToastRes(context, R.string.Error_unknown);
                    }
                }
            }
        }
        return false;
    }

    /**
     * Name-based variant used for merged albums: selecting by album name picks up every album row
     * sharing the title. Returns null for null arguments and an empty list on errors, which are
     * logged.
     */
    public static ArrayList getSongsForAlbum(Context context, String album) {
        try {
            if (context != null && album != null) {
                String where = LibraryHelper.buildSelection(context, "album =?");
                String[] projection = new String[]{"_id"};
                String trackSortOrder = getTrackSortOrder(context, "Album", "track");
                Cursor mCursor = safeQuery(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, where, new String[]{album}, trackSortOrder);
                if (mCursor == null)
                    return new ArrayList(0);
                int totalSongs = mCursor.getCount();
                ArrayList tracklist = new ArrayList(totalSongs);
                while (mCursor.moveToNext()) {
                    Track s = LibraryHelper.getTrackById(context, mCursor.getInt(0));
                    if (s != null) {
                        tracklist.add(s);
                    }
                }
                mCursor.close();
                return tracklist;
            }
        } catch (Exception e) {
            BPUtils.logException(e);
            return new ArrayList(0);
        }
        return null;
    }

    /**
     * Returns true when at least one entry went. The library database path removes the one entry
     * at the order LibraryDatabase.getTrackOrder reports; the MediaStore path deletes every member
     * row with the track's audio id, duplicates included.
     */
    public static boolean removeSongFromPlaylist(final Context context, final Playlist playlist, Track s) {
        try {
            // A null playlist, or on the MediaStore path a null track, throws inside the try and
            // ends as false.
            if (playlist.id != -1 && context != null) {

                if (LibraryDatabase.isDatabaseEnabled(context)) {
                    if (s == null)
                        return false;
                    int order = LibraryDatabase.getTrackOrder(s.id, playlist.id, context);
                    return LibraryDatabase.removeTrackFromPlaylistDb(context, order, playlist);
                }
                ContentResolver resolver = context.getContentResolver();
                final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.id);
                final String[] args = new String[]{String.valueOf(s.id)};
                final int count = resolver.delete(uri, MediaStore.Audio.Playlists.Members.AUDIO_ID + "=?", args);
                if (count < 1) {
                    return false;
                }
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * Albums with merged siblings are loaded by title so that the siblings' tracks come along; a
     * plain album is loaded by its id.
     */
    public static ArrayList getTracksForItem(Album album, Context context) {
        try {
            if (context != null && album != null) {
                List tracks = album.mergedAlbums;
                if (tracks != null && tracks.size() > 0)
                    return getSongsForAlbum(context, album.title);
                else
                    return getSongsForAlbum(context, album.id);
            }
        } catch (Exception e) {
            BPUtils.logException(e);
            return new ArrayList(0);
        }
        return null;
    }

    /**
     * Returns the favorites playlist found by its fixed name, or null. On the MediaStore path,
     * when several playlists share that name, the loop ends on the last row and that playlist is
     * returned; getQueueSongs merges such copies.
     */
    public static Playlist getFavoritesPlaylist(Context context) {
        if (context != null) {

            if (LibraryDatabase.isDatabaseEnabled(context)) {
                return LibraryDatabase.getFavoritesPlaylistDb(context);
            }
            try {
                String name = "BlackPlayer Favorites";

                String[] args = new String[]{name};
                Uri uri = MediaStore.Audio.Playlists.getContentUri("external");
                String where = MediaStore.Audio.Playlists.NAME + " =?";
                // Plain ContentResolver query rather than safeQuery; any exception is caught below
                // and leads to the final null.
                Cursor cursor = context.getContentResolver().query(uri, PLAYLIST_PROJECTION, where, args, null);
                if (cursor != null) {
                    Playlist pl = null;
                    cursor.moveToFirst();
                    int count = cursor.getCount();
                    for (int i = 0; i < count; i++) {
                        long id = cursor.getInt(0);
                        name = cursor.getString(1);
                        String path = cursor.getString(2);
                        pl = new Playlist(name, path, id);
                        cursor.moveToNext();
                    }
                    cursor.close();
                    return pl;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Removes all entries whose audio id is in ids and returns true when at least one row was
     * deleted; errors are logged and give false.
     */
    public static boolean removeSongsFromPlaylist(Context context, Long[] ids,
                                                  Playlist playlist) {
        try {
            if (LibraryDatabase.isDatabaseEnabled(context)) {
                return LibraryDatabase.removeSongsFromPlaylistDb(context, ids, playlist);
            }
            final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlist.id);
            // Example: ids 3 and 9 produce the selection audio_id IN (3, 9).
            String where = MediaStore.Audio.Playlists.Members.AUDIO_ID + " IN (" + TextUtils.join(", ", ids) + ")";
            int count = context.getContentResolver()
                    .delete(uri, where, null);
            if (count < 1) {
                return false;
            }
            return true;
        } catch (Exception ignored) {
            BPUtils.logException(ignored);
        }
        return false;
    }


    /**
     * Get currently used playlist sort order.
     *
     * @param context Current context
     */
    public static final String getPlaylistSortOrder(final Context context) {
        // With no context and no cached preferences, the collated name order is returned as the
        // default.
        if (!initDefaultPreferences(context)) {
            return "name COLLATE NOCASE COLLATE LOCALIZED";
        }
        return defaultPrefs.getString("Playlist_Sorting_default", "name COLLATE NOCASE COLLATE LOCALIZED");
    }

    /**
     * Remove song from playlist by its play order
     *
     * @param context Current context
     * @param sort    Play order of song
     * @param p       Playlist to remove song from
     * @return true if a song was removed
     */
    public static boolean removeTrackFromPlaylistByOrder(Context context, int sort, Playlist p) {

        // Deleting by play order removes exactly the entries at that position; an unmatched order
        // or any exception returns false.
        if (p == null || context == null)
            return false;
        try {

            if (LibraryDatabase.isDatabaseEnabled(context)) {
                return LibraryDatabase.removeTrackFromPlaylistDb(context, sort, p);
            }
            ContentResolver resolver = context.getContentResolver();
            final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", p.id);
            String where = MediaStore.Audio.Playlists.Members.PLAY_ORDER + "=?";
            String[] args = new String[]{String.valueOf(sort)};
            int count = resolver.delete(uri, where, args);
            if (count < 1) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Custom-library album choices as a new array on each call, so callers may change it freely;
     * the dialog lists them in this order, name first.
     */
    public static final SortOption[] getAlbumSortOrders() {
        return new SortOption[]{SORT_ALBUM_TITLE_ASC, sortAlbumKeyDesc,
                SORT_MIN_YEAR_DESC_ALBUM, albumSortListMinYearAsc,
                sortAlbumDateAddedDesc, sortAlbumArtistAsc,
                sortAlbumArtistDesc, SORT_TRACK_COUNT,
                sortMostPlayedAllTime, sortMostPlayedThisMonth};
    }

    /**
     * MediaStore album choices, using the maxyear, artist and numsongs columns of its albums
     * table.
     */
    public static final SortOption[] getBasicAlbumSortOptions() {
        return new SortOption[]{SORT_ALBUM_ASC, sortAlbumTitleDesc,
                albumSortYearDesc, albumSortYearAsc,
                albumSortArtistDesc, albumSortArtistAsc, albumTrackCountOrder};
    }

    /**
     * Reads the order stored under Album_Sorting_ plus type, for example Album_Sorting_Artist, and
     * falls back to defaultOrder when preferences are unavailable or the key is missing.
     */
    public static final String getAlbumSortOrder(Context context, String type,
                                                 String defaultOrder) {
        if (!initDefaultPreferences(context)) {
            return defaultOrder;
        }
        return defaultPrefs.getString(
                "Album_Sorting_".concat(type), defaultOrder);
    }

    /**
     * Get selected previous track mode
     *
     * @param context Current context
     * @return Previous track mode
     */
    public static int getPreviousTrackMode(final Context context) {
        // The mode is stored as a string; a missing value, a non-numeric value or unavailable
        // preferences all give 2.
        if (!initPreferences(context)) {
            return 2;
        }

        try {
            return Integer.parseInt(bassBoostPrefs.getString("previous_track_mode",
                    "2"));
        } catch (Throwable t) {
            return 2;
        }
    }

    /**
     * Returns the first entry of the colon-separated SECONDARY_STORAGE variable that is an
     * existing directory. Example: /storage/a:/storage/b with only b present returns /storage/b;
     * null when unset or when none exist.
     */
    public static File getSecondaryStorage() {
        final String rawSecondaryStorageStr = System.getenv("SECONDARY_STORAGE");
        if (!TextUtils.isEmpty(rawSecondaryStorageStr)) {
            final String[] rawSecondaryStorage = rawSecondaryStorageStr.split(":");
            for (String path : rawSecondaryStorage) {
                File f = new File(path);
                if (f.isDirectory()) {
                    return f;
                }
            }
        }
        return null;
    }

    /**
     * Method to rename playlist
     * <p/>
     * If playlist files are enabled, the playlist file
     * is renamed as well.
     *
     * @param context Current context
     * @param newName new name to set
     * @param p       Playlist to rename
     */
    public static boolean renamePlaylist(Context context, String newName, Playlist p) {
        if (context == null || newName == null || p == null || p.id == -1)
            return false;
        if (LibraryDatabase.isDatabaseEnabled(context)) {
            return LibraryDatabase.renamePlaylistDb(context, p, MediaStore.Audio.Playlists.NAME, newName);
        }
        try {
            final ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues(1);
            // The trimmed name is used both for the stored playlist name and for the new file
            // name.
            newName = newName.trim();
            values.put(MediaStore.Audio.Playlists.NAME, newName);
            final int count = resolver.update(MediaStore.Audio.Playlists.getContentUri("external"), values,
                    MediaStore.Audio.Playlists._ID + "=?", new String[]{String.valueOf(p.id)});
            if (count <= 0) {
                return false;
            }
            if (isPlaylistCommitEnabled(context)) {
                File pl = p.getFile();
                if (pl != null) {
                    String format;
                    String path = p.path;
                    if (path != null) {
                        // The extension is kept: /x/Old.pls becomes /x/New.pls. A path with no dot
                        // after its first character gets m3u.
                        int i = path.lastIndexOf('.');
                        if (i > 0) {
                            format = p.path.substring(i + 1);
                        } else
                            format = null;
                    } else
                        format = null;
                    if (format == null)
                        format = "m3u";
                    final File newfile = new File(pl.getParent(), newName + "." + format);
                    // The stored path is updated, in MediaStore and on the Playlist object, only
                    // after a successful rename, so neither points at a file that was not renamed.
                    if (pl.renameTo(newfile)) {
                        values = new ContentValues(1);
                        values.put(MediaStore.Audio.Playlists.DATA, newfile.getAbsolutePath());
                        p.path = newfile.getAbsolutePath();
                        resolver.update(MediaStore.Audio.Playlists.getContentUri("external"), values,
                                MediaStore.Audio.Playlists._ID + "=?", new String[]{String.valueOf(p.id)});
                    } else if (pl.exists()) {
                        // Fall back to the storage access framework when a plain rename fails
                        DocumentFile doc = TagEditorFragment.findDocumentFile(context, pl, false);
                        Objects.toString(doc);
                        if (doc != null && !doc.isDirectory()) {
                            // DocumentFile.renameTo takes only the new display name, not a path,
                            // so the file stays in its folder.
                            if (doc.renameTo(newfile.getName())) {
                                values = new ContentValues(1);
                                values.put(MediaStore.Audio.Playlists.DATA, newfile.getAbsolutePath());
                                p.path = newfile.getAbsolutePath();
                                resolver.update(MediaStore.Audio.Playlists.getContentUri("external"), values,
                                        MediaStore.Audio.Playlists._ID + "=?", new String[]{String.valueOf(p.id)});
                                doc.getName();
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            if (BPUtils.sdkAtLeast22) {
            }

            return false;
        } catch (Throwable throwable) {
            BPUtils.logException(throwable);
            return false;
        }
        return true;
    }

    /**
     * Creates the shared AppSettings(21) on the first call and returns the same instance on every
     * later call.
     */
    public static AppSettings getDefaultCache() {
        if (appSettings == null) {
            if (BPUtils.sdkAtLeast22) {
            }
            try {
                byte[] byt = new byte[]{85, 69, 120, 66, 81, 48, 86, 73, 84, 48, 120, 69, 82, 86, 73, 61};
                Arrays.toString(Base64.decode(byt, 0));
            } catch (Throwable t) {
            }
            appSettings = new AppSettings(21);
        }
        return appSettings;
    }

    /**
     * Imports every playlist file accepted by PlaylistFilter in the playlists directory and
     * returns how many succeeded. deleteDuplicatePlaylists runs afterwards in every case, even
     * when the context is null, the directory is unset or nothing was imported.
     */
    public static int importPlaylistFiles(Context context, final ScanListener listener) {
        int importedPlaylists = 0;
        System.currentTimeMillis();
        String path = BPUtils.getPlaylistsDirectory();
        if (context != null && !BPUtils.isStringEmpty(path)) {
            try {
                File dir = new File(path);
                File[] filelist = dir.listFiles(new PlaylistFilter());
                if (!BPUtils.isArrayEmpty(filelist)) {
                    importedPlaylists = scanFiles(context, filelist, listener);
                }
            } catch (Throwable t) {
                BPUtils.logException(t);
            }
        }
        deleteDuplicatePlaylists(context);
        return importedPlaylists;
    }

    /**
     * Returns the album's year as text, preferring the highest year over the lowest: maxyear 0 and
     * minyear 1998 give 1998. Values below 1 count as unknown, and null means no year was found.
     */
    public static String getAlbumYear(Album album, Context context) {
        if (context == null || album == null)
            return null;
        if (LibraryDatabase.isDatabaseEnabled(context)) {
            Cursor c = null;
            try {
                SQLiteOpenHelper dbh = LibraryDatabase.getDatabaseHelper(context);
                // A missing database helper returns an empty string rather than null, unlike the
                // other failure cases.
                if (dbh == null)
                    return "";
                int year = 0;
                c = dbh.getReadableDatabase().query("albums_info",
                        new String[]{"maxyear", "minyear"},
                        "album_id = " + album.id, null, null, null, "album");
                if (c == null) {
                    return null;
                }

                if (c.getCount() == 0) {
                    return null;
                }
                c.moveToFirst();
                year = c.getInt(0);

                if (year < 1) {
                    year = c.getInt(1);
                }
                if (year < 1)
                    return null;
                return String.valueOf(year);
            } catch (SQLiteException ex) {
                if (BPUtils.sdkAtLeast22) {
                }
            } catch (SecurityException ex) {
                if (BPUtils.sdkAtLeast22) {
                }
            } catch (Throwable t) {
                BPUtils.logException(t);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
            return null;
        } else {
            try {
                // The MediaStore albums table names these LAST_YEAR and FIRST_YEAR; they are read
                // in that order to match the database branch's maxyear then minyear.
                String where = MediaStore.Audio.Albums._ID + " == " + album.id + " ";
                String[] args = new String[]{MediaStore.Audio.Albums.LAST_YEAR, MediaStore.Audio.Albums.FIRST_YEAR};
                Cursor c = safeQuery(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, args, where, null, null);
                if (c == null)
                    return null;
                if (c.getCount() == 0) {
                    c.close();
                    return null;
                }
                c.moveToFirst();
                int year = c.getInt(0);
                if (year < 1) {
                    year = c.getInt(1);
                }
                c.close();
                if (year < 1)
                    return null;
                return String.valueOf(year);
            } catch (Exception e) {
            }
            return null;
        }
    }

    /**
     * Shuffle mode is stored as a string by setShuffleMode and parsed back here; 0 when
     * preferences cannot be loaded.
     */
    public static int getShuffleMode(Context c) {
        if (!initPreferences(c)) {
            return 0;
        }
        return Integer.parseInt(bassBoostPrefs.getString("shuffle_mode",
                "0"));
    }

    /**
     * Returns the other MediaStore albums with exactly the same name, leaving out albumID. When
     * only the album itself matches the result is an empty list, while no matching rows at all
     * give null.
     */
    public final static ArrayList getOtherAlbumsByName(String album, Context context, long albumID) {
        if (context == null || albumID == -1 || album == null || album.length() == 0) {
            return null;
        }
        // Single quotes are doubled because the name is inlined into a quoted SQL literal: Rock
        // 'n' Roll becomes Rock ''n'' Roll.
        if(album.contains("'")){
            album = album.replaceAll("'", "''");
        }
        final String where = "album == '" + album + "' ";
        Cursor cursor = safeQuery(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumProjection,
                where, null, "album_key");
        if (cursor != null) {
            final int len = cursor.getCount();
            ArrayList albums = new ArrayList(len);
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            } else {
                while (cursor.moveToNext()) {
                    if(cursor.getInt(0) == albumID){
                        continue;
                    }
                    long id = cursor.getLong(0);
                    final String name = cursor.getString(1);
                    final int albumSongCount = cursor.getInt(2);
                    final String artist = cursor.getString(3);
                    albums.add(new Album(id, name, artist, albumSongCount));
                }
            }
            cursor.close();
            return albums;
        }
        return null;
    }

    /**
     * Saves the equalizer state in one of two forms chosen by equalizer_fix_leave;
     * applyEqualizerLevels reads back the same form under the same preference.
     */
    public static void saveEqualizerLevels(Equalizer mEqualizer, ContextWrapper context) {
        if (mEqualizer == null || context == null) {
            return;
        } else if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean("equalizer_fix_leave", false)) {
            try {
                mEqualizer.getProperties().toString();
                SharedPreferences qe = PreferenceManager.getDefaultSharedPreferences(context);
                // The whole settings string from Equalizer.Settings.toString is stored under
                // equalizer_config; applyEqualizerLevels parses it with the Settings(String)
                // constructor.
                qe.edit().putString("equalizer_config", mEqualizer
                        .getProperties().toString()).commit();
            } catch (Throwable e) {
                BPUtils.reportError(e);
            }
        } else {
            try {
                SharedPreferences qe = PreferenceManager.getDefaultSharedPreferences(context);
                // Only the first five bands are saved, one int each under Equalizer_Band1 to
                // Equalizer_Band5; an equalizer with fewer bands throws here and the error is
                // reported without saving.
                short[] nBands = {mEqualizer.getBandLevel((short) 0),
                        mEqualizer.getBandLevel((short) 1),
                        mEqualizer.getBandLevel((short) 2),
                        mEqualizer.getBandLevel((short) 3),
                        mEqualizer.getBandLevel((short) 4)};
                qe.edit().putInt("Equalizer_Band1", nBands[0])
                        .putInt("Equalizer_Band2", nBands[1])
                        .putInt("Equalizer_Band3", nBands[2])
                        .putInt("Equalizer_Band4", nBands[3])
                        .putInt("Equalizer_Band5", nBands[4]).commit();
            } catch (Throwable e) {
                BPUtils.reportError(e);
            }
        }
    }

    /**
     * @return the albums with the given ids, or null if none were found
     */
    public static ArrayList getAlbumsByIds(long[] ids, Context context) {
        // Returns the MediaStore albums whose ids are listed, sorted by album_key rather than by
        // the order of ids; null when none is found or the query fails.
        if (context == null || ids.length == 0) {
            return null;
        }
        final String idList = BPUtils.joinIds(ids);

        String selection = "_id IN (" + idList + ")";
        // From API 29 the ids are matched against the album_id column instead of _id.
        if(BPUtils.sdkAtLeast29){
            selection = "album_id IN (" + idList + ")";
        }

        String sortOrder = "album_key";
        Cursor cursor = safeQuery(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumProjection,
                selection, null, sortOrder);
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            } else {
                final int len = cursor.getCount();
                ArrayList albums = new ArrayList(len);
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    final String name = cursor.getString(1);
                    final int albumSongCount = cursor.getInt(2);
                    final String artist = cursor.getString(3);
                    albums.add(new Album(id, name, artist, albumSongCount));
                }
                cursor.close();
                return albums;
            }
        }

        return null;
    }

    /**
     * Nothing happens when preferences cannot be loaded. For mode 3, PlaybackController first
     * receives the application context, then the value is saved and applied.
     */
    public static void setAudioDecoder(Context context, int decoderValue){
        if(!initPreferences(context)) return;

        // Mode 3 hands the application context to the playback controller
        if(decoderValue == 3){
            PlaybackController pmc = PlaybackController.instance;
            if(context == null) {
                pmc.appContext = null;
            } else {
                pmc.appContext = context.getApplicationContext();
            }
        }
        // commit writes synchronously, so the stored value is in place before applyAudioDecoder
        // runs.
        bassBoostPrefs.edit().putInt("audio_decoder",decoderValue).commit();
        PlaybackController.instance.applyAudioDecoder(decoderValue);
    }


    /**
     * Returns all named genres, or only those with enough songs when a filter preference is on.
     * Null means no context, a failed query, an empty MediaStore result without filtering, or an
     * empty custom-library table.
     */
    public static Genre[] getGenres(ContextWrapper context) {
        if (context == null) {
            return null;
        }
        if (!LibraryDatabase.isEnabled(context)) {
            //Use MediaStore

            Cursor c = null;
            try {
                c = safeQuery(context,
                        MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                        genreProjection, MediaStore.Audio.Genres.NAME + " != ''", null,
                        MediaStore.Audio.Genres.NAME);
                if (c == null) {
                    return null;
                }
            } catch (Exception e) {
                return null;
            }
            // Both filters share one threshold: hide small keeps genres with more than 3 songs,
            // hide empty alone keeps those with more than 0. Example: with hide small on, a genre
            // of 3 songs is dropped and one of 4 is kept.
            final boolean filterGenres = isGenreHideEmpty(context);
            final boolean hideEmptyGenres = isHideSmallGenres(context);
            if (!hideEmptyGenres && !filterGenres) {
                Genre[] genres = null;
                // An empty MediaStore result leaves genres null, so null is returned here rather
                // than an empty array.
                if (c.moveToFirst()) {
                    genres = new Genre[c.getCount()];
                    int i = 0;
                    do {
                        final long genreId = c.getLong(0);
                        final String genreName = c.getString(1);
                        Genre genre = new Genre(genreName, genreId);
                        genres[i++] = genre;

                    } while (c.moveToNext());
                    // Only the MediaStore results are cached in LibraryHelper.cachedGenreList, as
                    // a soft reference the garbage collector may clear.
                    LibraryHelper.cachedGenreList = new SoftReference<>(genres);
                }
                c.close();
                return genres;
            } else {
                ArrayList genres = new ArrayList();
                final int count = hideEmptyGenres ? 3 : 0;
                if (c.moveToFirst()) {
                    do {
                        final long genreId = c.getLong(0);
                        final String genreName = c.getString(1);
                        Genre genre = new Genre(genreName, genreId);
                        // Filtering costs one extra member query per genre.
                        int numSongs = getGenreSongCount(context, genre.id);
                        if (numSongs > count) {
                            genres.add(genre);
                        }
                    } while (c.moveToNext());
                }
                c.close();

                Genre[] out = (Genre[]) genres.toArray(new Genre[genres.size()]);
                LibraryHelper.cachedGenreList = new SoftReference<>(out);
                return out;
            }
        } else {
            //Use our own database
            try {
                LibraryDatabase libraryDatabase = LibraryDatabase.getInstance(context);
                if (libraryDatabase == null) {
                    return null;
                }
                Cursor cursor = libraryDatabase
                        .getReadableDatabase()
                        .query("audio_genres", new String[]{"id", "name"}, null,
                                null, null, null, "name");
                if (cursor != null) {
                    final int genreCount = cursor.getCount();
                    if (genreCount == 0) {
                        cursor.close();
                        return null;
                    }
                    final boolean filterGenres = isGenreHideEmpty(context);
                    final boolean hideEmptyGenres = isHideSmallGenres(context);
                    if (!hideEmptyGenres && !filterGenres) {
                        Genre[] genres = new Genre[genreCount];
                        int i = 0;
                        while (cursor.moveToNext()) {
                            final long genreId = cursor.getLong(0);
                            final String genreName = cursor.getString(1);
                            Genre genre = new Genre(genreName, genreId);
                            genres[i++] = genre;
                        }
                        cursor.close();
                        return genres;
                    } else {
                        ArrayList genres = new ArrayList(cursor.getCount());
                        final int count = hideEmptyGenres ? 3 : 0;
                        while (cursor.moveToNext()) {
                            final long genreId = cursor.getLong(0);

                            // The library database count decides; a genre's name is read and its
                            // Genre built only when it passes.
                            int numSongs = LibraryDatabase.countGenreSongs(libraryDatabase, genreId);
                            if (numSongs > count) {
                                final String genreName = cursor.getString(1);
                                Genre genre = new Genre(genreName, genreId);
                                genres.add(genre);
                            }
                        }
                        cursor.close();
                        return (Genre[]) genres.toArray(new Genre[genres.size()]);
                    }
                }
            } catch (SQLiteException e) {
                boolean ignored = BPUtils.sdkAtLeast22;
            } catch (SecurityException e) {
                boolean ignored = BPUtils.sdkAtLeast22;
            } catch (Throwable e) {
                BPUtils.reportError(e);
            }
        }
        return null;
    }

    /**
     * Counts a genre's members: the MediaStore row count or the library database count. Returns 0
     * for bad input or a failed query, and -1 when the custom library is on but has no database
     * instance.
     */
    public static int getGenreSongCount(Context context, long genreID){
        if(context == null || genreID == -1){
            return 0;
        }
        if(!LibraryDatabase.isEnabled(context)){
            //Use MediaStore
            try {
                Cursor c = safeQuery(context,
                        MediaStore.Audio.Genres.Members.getContentUri("external",
                                genreID), new String[]{"_id"},
                        null, null, null);
                if(c == null){
                    return 0;
                }
                final int size = c.getCount();
                c.close();
                return size;
            } catch (Throwable th){
            }
        } else {
            LibraryDatabase libraryDatabase = LibraryDatabase.getInstance(context);
            if (libraryDatabase == null) {
                return -1;
            }
            return LibraryDatabase.countGenreSongs(libraryDatabase, genreID);
        }

        return 0;
    }

    public static void setBassBoostStrength(Context mAppCompatActivity, short strength){
        if(!initPreferences(mAppCompatActivity)) return;

        bassBoostPrefs.edit().putInt("bassboost_strength",strength).commit();
    }

    /**
     * Album list using the current merge preference, with the theme refreshed when the list has to
     * be loaded.
     */
    public final static SparseArrayHolder getAlbums(Context context) {
        return getAlbumsWithOptions(context, true, isMergeAlbumsEnabled(context));

    }

    /**
     * Reads every row into an int array starting at the first row, using audio_id when the cursor
     * has it, as playlist member cursors do, and _id otherwise. The cursor is left past its end
     * and is not closed.
     */
    public static int[] getAudioIds(Cursor c){
        final int count = c.getCount();
        int ids[] = new int[count];

        c.moveToFirst();
        int  colIdx;
        try{
            colIdx = c.getColumnIndexOrThrow("audio_id");
        } catch (IllegalArgumentException ex){
            colIdx = c.getColumnIndexOrThrow("_id");
        }
        for (int i = 0; i < count; i++) {
            ids[i] = c.getInt(colIdx);
            c.moveToNext();
        }
        return ids;
    }

    /**
     * Saves PlaybackController's repeat mode as its label: 0 is Repeat Off, 1 Repeat All, any
     * other value Repeat One. apply writes in the background.
     */
    public static void saveRepeatMode(Context context){
        if(context == null){
            return;
        }
        final int repeatMode = PlaybackController.instance.repeatMode;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if(repeatMode == 0){
            prefs.edit().putString("repeat_mode", "Repeat Off").apply();
        } else if(repeatMode == 1){
            prefs.edit().putString("repeat_mode", "Repeat All").apply();
        } else {
            prefs.edit().putString("repeat_mode", "Repeat One").apply();
        }
    }

    /**
     * Same as getAlbumsWithOptions without the Prefs.refreshTheme call. A cached list is returned
     * whatever mergeAlbums says, so the merge setting only counts when the cache is empty.
     */
    public final static SparseArrayHolder getCachedAlbums(Context context, boolean mergeAlbums) {
        if (context == null) {
            return null;
        } else if (LibraryHelper.cachedAlbumList != null && LibraryHelper.cachedAlbumList.get() != null) {
            return (SparseArrayHolder) LibraryHelper.cachedAlbumList.get();
        }

        // Forced A-Z sorting orders by the raw album name; otherwise the Album_Sorting_default
        // preference applies, defaulting to album_key.
        String sortOrder = LibraryHelper.isForceAzSort(context) ? "album"
                : getAlbumSortOrder(context, "default", "album_key");

        return queryAlbums(sortOrder, context, false, mergeAlbums);
    }

    /**
     * Returns the playlist's tracks in play order; an empty list for id -1, a null context or a
     * failed query. Members LibraryHelper cannot resolve are dropped.
     */
    public static ArrayList getPlaylistSongs(Context context, long playListID) {
        if (playListID == -1 || context == null) {
            return new ArrayList(0);
        }

        if (LibraryDatabase.isEnabled(context)) {
            return LibraryDatabase.getPlaylistTracks(context, playListID);
        }

        String[] PtoS = {"audio_id"};
        Cursor c = safeQuery(context,
                MediaStore.Audio.Playlists.Members.getContentUri("external", playListID),
                PtoS, null,
                null, "play_order");
        if (c != null) {
            final int count = c.getCount();
            // When the track cache holds fewer entries than the playlist has members,
            // LibraryHelper.getLibrary is called before the per-id lookups.
            if (LibraryHelper.trackCache.size() < count) {
                LibraryHelper.getLibrary(context);
            }

            final int[] ids = getAudioIds(c);
            ArrayList out = new ArrayList(ids.length);
            // getAudioIds has already read every row, so the cursor is closed before the tracks
            // are looked up.
            c.close();
            for (int id : ids) {
                Track s = LibraryHelper.getTrackById(context, id);
                if (s != null) {
                    out.add(s);
                }
            }
            return out;
        }
        return new ArrayList();
    }

    /**
     * commit is synchronous, so the message shown reflects whether the folder was actually stored.
     */
    public static void setDefaultMusicFolder(String folder, FragmentActivity context){
        if(context == null || folder == null){
            return;
        }

        if(PreferenceManager.getDefaultSharedPreferences(context).edit().putString("default_music_folder", folder).commit()){
            Crouton.cancelAllCroutons();
            Crouton.makeText(context, R.string.default_folder_set, Style.QUICKADD).show();
        } else {
            Crouton.cancelAllCroutons();
            Crouton.makeText(context, "Failed to set Default folder", Style.ALERT).show();
        }
    }

    /**
     * Returns the cached album list when it is still held; otherwise loads it through queryAlbums
     * with the preferred sort.
     */
    public final static SparseArrayHolder getAlbumsWithOptions(Context context, boolean refreshArtwork, boolean mergeAlbums) {
        if (context == null) {
            return null;
        } else if (LibraryHelper.cachedAlbumList != null && LibraryHelper.cachedAlbumList.get() != null) {
            return (SparseArrayHolder) LibraryHelper.cachedAlbumList.get();
        }

        String sortOrder = LibraryHelper.isForceAzSort(context) ? "album"
                : getAlbumSortOrder(context, "default", "album_key");

        return queryAlbums(sortOrder, context, refreshArtwork, mergeAlbums);
    }

    /**
     * Reads Track_Sorting_ plus id, for example Track_Sorting_Album, falling back to defaultSort.
     */
    public static final String getTrackSortOrder(Context context, String id, String defaultSort) {
        if(!initDefaultPreferences(context)){
            return defaultSort;
        }
        return defaultPrefs.getString("Track_Sorting_".concat(id), defaultSort);
    }

    public static void setEqualizerEnabled(ContextWrapper context, boolean isEnabled){
        if(context == null) return;

        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("enable_equalizer", isEnabled).commit();
    }

    /**
     * Builds the album list with letter sections. Order of checks: a live soft-cached list wins,
     * then the custom library, and only then MediaStore. The MediaStore result is cached unless it
     * is empty, which returns null.
     */
    public final static SparseArrayHolder queryAlbums(String sortOrder,
                                                      Context context,
                                                      boolean refreshArtwork,
                                                boolean enableMergeAlbums) {
        if (context == null) {
            return null;
        } else if (LibraryHelper.cachedAlbumList != null && LibraryHelper.cachedAlbumList.get() != null) {
            return (SparseArrayHolder) LibraryHelper.cachedAlbumList.get();
        } else if (LibraryDatabase.isEnabled(context)) {
            return LibraryDatabase.getAlbums(context);
        }

        if (refreshArtwork) {
            Prefs.refreshTheme(context);
        }

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        String where = null;
        // hide_small_albums keeps only albums with more than 2 songs.
        if (prefs.getBoolean("hide_small_albums", false)) {
            where = "numsongs > 2";
        }

        final String[] albumkeyProjection = new String[]{
                "_id",
                "album",
                "numsongs",
                "artist"};

        Cursor cursor = safeQuery(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumkeyProjection,
                where, null, sortOrder);
        if (cursor != null) {
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            } else {
                final int albumCount = cursor.getCount();

                ArrayList albums = new ArrayList(albumCount);
                ArrayList sections = new ArrayList(cursor.getCount());
                SparseArrayHolder sparseArrayHolder = new SparseArrayHolder();
                int pos = 0;
                char firstChar = '?';
                char c;

                Album previous = null;
                // Sections are built only for name orders, where neighbouring albums share first
                // letters.
                boolean needsSectioning = "album".equals(sortOrder)
                        || "album_key".equals(sortOrder)
                        || "album_key DESC".equals(sortOrder)
                        || "album_key ASC".equals(sortOrder);

                while (cursor.moveToNext()) {

                    final String name = cursor.getString(1);
                    final long id = cursor.getLong(0);
                    final int albumSongCount = cursor.getInt(2);
                    final String artist = cursor.getString(3);

                    final Album album = new Album(id, name, artist, albumSongCount);

                    // Merging compares each row only with the previously kept album, so same-named
                    // albums merge only when the sort places them next to each other, as the name
                    // sorts do.
                    if (enableMergeAlbums && previous != null && name != null && name.equals(previous.title)) {
                        previous.mergeWith(album);
                        continue;
                    }

                    // pos counts kept albums, so both section maps index the albums list. Example:
                    // Abbey, Arrival, Blue give sections A and B, positionForSection {0:0, 1:2}
                    // and sectionForPosition {0:0, 1:0, 2:1}.
                    if (needsSectioning) {
                        c = LibraryHelper.getSectionLetter(name);
                        if (c != firstChar) {
                            sections.add(String.valueOf(c));
                            sparseArrayHolder.positionForSection.put(sections.size() - 1, pos);
                            firstChar = c;
                        }
                        sparseArrayHolder.sectionForPosition.put(pos++, sections.size() - 1);
                    }

                    albums.add(album);
                    previous = album;
                }
                sparseArrayHolder.sections = (String[]) sections.toArray(new String[sections.size()]);
                sparseArrayHolder.items = albums;

                cursor.close();
                // A soft reference lets memory pressure drop the cache; the next call then queries
                // again.
                LibraryHelper.cachedAlbumList = new SoftReference<>(sparseArrayHolder);
                return sparseArrayHolder;
            }
        }

        return null;
    }

    /**
     * Custom-library track sort choices in dialog order; they use library database columns such as
     * disc, album_artist_key and the play counters.
     */
    public final static SortOption[] getTrackSortOptions(){
        return new SortOption[]{sortSongTitleAsc, sortSongTitleDesc,
                SORT_DATE_ADDED_DESC, sortAlbumAsc, sortAlbumDesc,
                sortArtistAlbumAscending, sortArtistAlbumDescending,
                SORT_ALBUM_ARTIST_ASC, SORT_DURATION_ASC, SORT_FILEPATH_ASC,
                sortYearAscending, sortYearDescending, SORT_MOST_PLAYED_ALL_TIME,
                sortMostPlayedMonth, SORT_DATE_ADDED_ASC};
    }

    /**
     * The gain is cast to int before being stored as a float, so fractions are dropped: 2.7 is
     * saved as 2.0.
     */
    public static void setLoudnessGain(FragmentActivity context, float gain){
        if(!initPreferences(context)){
            return;
        }

        bassBoostPrefs.edit().putFloat("loudness_gain2", (int) gain).commit();
    }

    /**
     * The cast holds because getArtists allocates its arrays as ArtistItem[], including the
     * trimmed copy.
     */
    public final static ArtistItem[] getArtistsArray(Context context, boolean withArtwork) {
        IndexedItemHolder list = getArtists(context, withArtwork);
        if (list != null) {
            return (ArtistItem[]) list.items;
        }
        return null;
    }

    /**
     * MediaStore track sort choices using the _data path column; getFolderSortOptions returns
     * these.
     */
    public final static SortOption[] getAlbumSortOptions() {
        return new SortOption[]{sortTitleAsc, sortTitleDesc,
                sortDateAddedDesc, sortAlbumAsc2, sortAlbumDesc2,
                sortArtistAsc2, sortArtistDesc, sortDurationAsc,
                sortByFilePath, SORT_YEAR_ASC, sortYearDesc, SORT_DATE_ADDED_ASC2};
    }

    /**
     * Stores the selected preset number; applyEqualizerLevels treats 4215 as custom settings, 4214
     * as a preset file and other numbers as device presets.
     */
    public static void setCurrentPreset(Context context, short preset){
        if(context == null){
            return;
        }

        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("current_preset",preset).apply();
    }

    // Get Various Data

    public static IndexedItemHolder getArtists(Context context, boolean isQueryQuick) {
        // Returns the artist list with section indexes, from the soft cache if still held, else
        // from the library database or MediaStore. Null when nothing matches or a database error
        // occurs.
        List<String> sections = null;
        if (context != null) {
            if(LibraryHelper.cachedArtistList != null) {
                if(LibraryHelper.cachedArtistList.get() != null) {
                    return (IndexedItemHolder) LibraryHelper.cachedArtistList.get();
                }
            }

            if(LibraryDatabase.isDatabaseEnabled(context)) {
                try {
                    SQLiteOpenHelper helper = LibraryDatabase.getHelper(context);
                    if(helper != null) {
                        // Custom sorting
                        String sortOrder = LibraryQueries.getArtistSortOrder(context, "default_Custom", "artist_key ASC");

                        // Sort by artist name when A-Z sorting is forced
                        if(LibraryHelper.isForceAzSort(context)) {
                            // Forced A-Z turns the key sorts into collated name sorts, so case and
                            // locale decide the order; other orders are kept.
                            if ("artist_key ASC".equals(sortOrder))
                                sortOrder =  "artist COLLATE NOCASE COLLATE LOCALIZED ASC";
                            else if("artist_key DESC".equals(sortOrder))
                                sortOrder =  "artist COLLATE NOCASE COLLATE LOCALIZED DESC";
                        }

                        // Hide small artists keeps those with more than 2 tracks; otherwise
                        // audio_library_hide_empty_fix keeps those with any track, and without it
                        // every row is returned.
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
                            // Only name orders get letter sections; count or play orders leave the
                            // section list empty.
                            boolean createSections = "artist".equals(sortOrder) ||  "artist_key".equals(sortOrder)
                                    || "artist_key DESC".equals(sortOrder) || "artist_key ASC".equals(sortOrder)
                                    || "artist COLLATE NOCASE COLLATE LOCALIZED ASC".equals(sortOrder)
                                    || "artist COLLATE NOCASE COLLATE LOCALIZED DESC".equals(sortOrder);
                            if (createSections) {
                                sections = new ArrayList<>(40);
                            }


                            int size = cursor.getCount();
                            if (size == 0) {
                                cursor.close();
                                return null;
                            }
                            Artist[] arr = new ArtistItem[size];

                            // Indexer
                            IndexedItemHolder ret = new IndexedItemHolder();
                            // hide_unknown_artist drops the row whose name is exactly <unknown>.
                            boolean hideUnknown = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("hide_unknown_artist", false);
                            int i = 0;
                            int index = 0;
                            char currentSection = '?';

                            String name;
                            if (hideUnknown) {
                                boolean filteredList = false;
                                while (cursor.moveToNext()) {
                                    name = cursor.getString(1);
                                    if (name != null && name.equals("<unknown>")) {
                                        filteredList = true;
                                    } else {
                                        long id = cursor.getLong(0);
                                        int group = i + 1;
                                        // Database columns are id, artist, tracks and albums, so
                                        // ArtistItem receives the track count, then the album
                                        // count.
                                        arr[i] = new ArtistItem(cursor.getInt(2), cursor.getInt(3), id, name);
                                        i = group;
                                    }
                                }
                                // After filtering the array is trimmed by one entry, the size of a
                                // single skipped row.
                                if (filteredList) {
                                    size--;
                                    Artist[] arr2 = new ArtistItem[size];

                                    System.arraycopy(arr, 0, arr2, 0, size);

                                    arr = arr2;
                                }
                                // Sections are built after filtering, so their indexes match the
                                // trimmed array.
                                if (createSections) {
                                    int length = arr.length;
                                    while (index < length) {
                                        char firstLetter = LibraryHelper.getSectionLetter(arr[index].title);
                                        if(firstLetter != currentSection) {
                                            sections.add(String.valueOf(firstLetter));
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
                                    arr[i] = new ArtistItem(cursor.getInt(2), cursor.getInt(3), id, name);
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
                            // The array is stored as the items; sections become an empty array
                            // rather than null when none were built.
                            ret.items = arr;
                            if(sections != null)
                                ret.sections = sections.toArray();
                            else
                                ret.sections = new Object[0];
                            LibraryHelper.cachedArtistList = new SoftReference<>(ret);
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

                // MediaStore columns list albums before tracks, so ArtistItem below reads index 3,
                // then 2, to keep tracks first as in the database branch.
                String[] proj = new String[] {
                        MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST, MediaStore.Audio.Artists.NUMBER_OF_ALBUMS, MediaStore.Audio.Artists.NUMBER_OF_TRACKS
                };
                if(isQueryQuick && BPUtils.sdkAtLeast22) {
                }

                String where = LibraryQueries.isHideSmallArtists(context) ? MediaStore.Audio.Artists.NUMBER_OF_TRACKS +" > 2" : null;
                String sortOrder = LibraryQueries.getArtistSortOrder(context, "default", MediaStore.Audio.Artists.ARTIST_KEY);
                // Forced A-Z sorts by the raw artist name, which is also one of the orders that
                // get sections.
                if(LibraryHelper.isForceAzSort(context)) {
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

                    Artist[] arr = new ArtistItem[size];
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
                                arr[i] = new ArtistItem(cursor.getInt(3), cursor.getInt(2), id, name);
                                i = group;
                            }
                        }
                        if(filteredList) {
                            size--;
                            Artist[] arr2 = new ArtistItem[size];

                            System.arraycopy(arr, 0, arr2, 0, size);

                            arr = arr2;
                        }

                        if (createSections) {
                            int length = arr.length;
                            for (int position = 0; position < length; position++) {
                                name = arr[position].title;
                                // Rows with a null name get no section entry here and do not
                                // advance index.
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
                            arr[i] = new ArtistItem(cursor.getInt(3), cursor.getInt(2), id, name);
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
                    LibraryHelper.cachedArtistList = new SoftReference<>(ret);
                    return ret;
                }
            }
        }
        return null;
    }

    public static short getVirtualizerStrength(ContextWrapper wrapper) {
        if (!initPreferences(wrapper))
            return 0;

        return (short) bassBoostPrefs.getInt("virtualizer_strength", 0);
    }

    public static void setShuffleMode(Context context, int mode) {
        if (!initPreferences(context))
            return;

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

        // The default is on from API 23 and off below it.
        boolean on = BPUtils.sdkAtLeast23;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("genre_hide_empty", on);
    }

    // Playlists

    public static PlaylistIndex getPlaylistIndex(Context context) {
        // Returns playlists with section indexes and track counts, leaving out the favorites
        // playlist. Null for no context, no rows in the database, or a database error.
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
                            // Sections are built only for the two collated name orders.
                            boolean genSections = sortOrder.equals("name COLLATE NOCASE COLLATE LOCALIZED") || sortOrder.equals("name COLLATE NOCASE COLLATE LOCALIZED DESC");
                            char currentSection = '?';

                            while (cursor.moveToNext()) {
                                name = cursor.getString(1);
                                // Favorites are skipped before i advances, so the section indexes
                                // match positions in the list.
                                if (name != null && name.equals("BlackPlayer Favorites")) {
                                    continue;
                                }

                                if (genSections) {
                                    char firstLetter = ' ';
                                    // Names of one character, or null, go under a blank section;
                                    // longer names use their upper-cased first character, so
                                    // b-sides falls under B.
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

                                // One count query per playlist on audio_playlists_map.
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
                // The MediaStore list is always sorted by name and always gets sections.
                Cursor cursor = LibraryQueries.safeQuery(context, MediaStore.Audio.Playlists.getContentUri("external"),
                        PLAYLIST_PROJECTION, null, null, "name");
                if (cursor != null) {
                    PlaylistIndex ret = new PlaylistIndex(10);
                    List<String> sections = new ArrayList<>(28);
                    int currentIndex = 0;

                    int size = cursor.getCount();
                    ArrayList<Playlist> arrList = new ArrayList<>(size);
                    cursor.moveToFirst();

                    String[] projection = new String[]{"count(*)"};
                    // From API 29 the count is taken from the number of member rows instead of a
                    // count(*) column.
                    if (BPUtils.sdkAtLeast29)
                        projection = new String[]{};

                    char currentSection = '?';
                    // The for-update moves the cursor even after continue, so skipping favorites
                    // cannot stall the loop.
                    for (int i = 0; i < size; i++, cursor.moveToNext()) {
                        try {
                            String name = cursor.getString(1);
                            if (name != null && name.equals("BlackPlayer Favorites")) {
                                continue;
                            }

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
        // Lists folders holding tracks with their track counts: from the library database, or by
        // grouping the cached library's tracks by parent directory. Null when neither has tracks.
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
                        // The drive-letter case applies only with a backslash separator; on
                        // Android the separator is / and firstInPath stays 0.
                        int firstInPath = (separator == '\\' && length > 2 && path.charAt(1) == ':') ? 2 : 0;
                        int lastSeparator = path.lastIndexOf(separator);
                        if (lastSeparator == -1 && firstInPath > 0)
                            lastSeparator = 2;
                        // Examples: /music/a/song.mp3 gives /music/a; /song.mp3 gives /, keeping
                        // the root slash; a path ending in / gives null and is skipped.
                        if (lastSeparator != -1 && path.charAt(length - 1) != separator) {
                            if (path.indexOf(separator) == lastSeparator && path.charAt(firstInPath) == separator)
                                filePath = path.substring(0, lastSeparator + 1);
                            else
                                filePath = path.substring(0, lastSeparator);
                        }
                    }
                    if (filePath == null) continue;

                    // The map finds an existing folder in one step while the list keeps the
                    // folders for sorting.
                    FolderItem folder = hash.get(filePath);
                    if (folder == null) {
                        folder = new FolderItem(filePath);
                        folder.trackCount = 1;
                        hash.put(filePath, folder);
                        folders.add(folder);
                    } else {
                        ++folder.trackCount;
                    }
                }
                // Sorted with FolderItem's natural order.
                Collections.sort(folders);
                return folders;
            }
        }
        return null;
    }

    // Sorting

    public static void setTrackSorting(Context context, SortOption option, String tag) {
        // Stores option.orderBy under Track_Sorting_ plus tag, the key getTrackSortOrder reads; a
        // null option changes nothing.
        if(!initDefaultPreferences(context))
            return;

        if(option != null) {
            defaultPrefs.edit().putString("Track_Sorting_".concat(tag), option.orderBy).commit();
        }
    }

	/**
	 * Returns playlists other than favorites; rows with a null name are skipped too. An empty list
	 * means none exist or the query failed.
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
	 * Despite the name it returns albums: the artist's albums, an album artist's albums, or a
	 * genre's albums, chosen by the item's class. Null for any other type.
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
	 * Returns the id of the first playlist with that name, or -1 when none exists.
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


	public static ArtistItem getArtistByName(Context context,
			String artistName, boolean useSmartArtist) {
		// Returns the artist named artistName: in the custom library the plain entry, or the smart
		// one when smart artists are on and requested; in MediaStore the last exactly matching
		// row. Null on bad input or any error.
		try {
			if (context == null || artistName == null
					|| artistName.length() == 0) return null;

			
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
			// Each row overwrites item, so of several same-named artists the last in artist_key
			// order is returned.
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
	 * Imports a playlist file, trying several spellings of its path until one gives status 1.
	 * Statuses come from tryScanFile: 1 imported, 2 unreadable, 3 no track resolved, 4 error.
	 */
	public static int scanMediaFile(Context context, String filePath) {
		int ret = 0;
		File file = new File(filePath);
		String name;
		// The playlist is named after the file without its extension: Road Trip.m3u becomes Road
		// Trip.
		if (file.getName().contains(".")) {
			name = file.getName().substring(0,
					file.getName().lastIndexOf('.'));
		} else {
			name = file.getName();
		}

		// Try scanning default path.
		ret = tryScanFile(context, filePath, name);
		if (ret == 1) { return ret; }

		// Try to convert path to an absolute path.
		if (filePath.startsWith("/file/sdcard/")) {
			try {
				File root = Environment.getExternalStorageDirectory();
				// substring(12) keeps the slash: /file/sdcard/Music/a.m3u becomes the storage root
				// plus /Music/a.m3u.
				ret = tryScanFile(context, root + filePath.substring(12), name);
			} catch (Throwable t) {
				BPUtils.reportError(t);
			}
		}
		if (ret == 1) { return ret; }

		// Try to convert path to an absolute path.
		if (filePath.startsWith("/document/primary:")) {
			File root = Environment.getExternalStorageDirectory();
			// The part after the colon is joined to the storage root:
			// /document/primary:Music/a.m3u becomes root/Music/a.m3u.
			String convert = filePath.substring(
					filePath.indexOf(":") + 1, filePath.length());
			// filePath is replaced here, so a converted primary path no longer starts with
			// /document and skips the volume search below.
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
					if (filePath.startsWith("/document")) {
						String relativePath = filePath.substring(
								filePath.indexOf(":") + 1, filePath.length());
						
						// Each entry under /storage is tried, then each of its direct subfolders,
						// with the part after the colon appended.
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

	public static int tryScanFile(Context context, String filePath,
			String title) {
		// Returns 4 for missing arguments, 2 when the file cannot be read, 3 when no track
		// resolves, and otherwise savePlaylist's 1 or 4; any throwable is reported and gives 4.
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
	 * Reloads a playlist from its file into the library database and records the file's
	 * modification time. Returns 1 on success, 3 when the file yields no tracks, and 4 otherwise.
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

			// Tracks are cleared before being re-added; if adding fails the result is 4 and the
			// cleared list stays.
			boolean writeSuccess = LibraryDatabase.clearPlaylistTracks(
					context, playlist)
					&& LibraryDatabase.addTracksToPlaylist(context,
							tracks, playlist);

			if (writeSuccess) {
				try {
					ContentValues vals = new ContentValues(1);
					File file = playlist.getFile();
					// A missing file stores 0 as last_modified.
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

	public static int scanFiles(final Context context,
			File[] filteredFileList, ScanListener observer) {
		// Imports each file in order and returns how many gave status 1. observer must not be
		// null: before each file it is asked whether to stop and told the total, the 1-based
		// position, the count so far and the file name.
		if (context != null && !BPUtils.isArrayEmpty(filteredFileList)) {
			int count = 0;
			
			for (int index = 0; index < filteredFileList.length; index++) {
				File file = filteredFileList[index];
				if (observer.isCancelled()){
					break;
				}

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

	public static ArrayList getArtistTracks(final Context context, 
			final long artistID) {
		// Returns the artist's tracks; null for bad input and an empty list when the MediaStore
		// query fails.
		if (context == null || artistID == -1) return null;

		if (LibraryDatabase.isCustomLibraryEnabled(context)) { return LibraryDatabase
				.getArtistTracks(context, artistID); }

		final String selection = MediaStore.Audio.AudioColumns.ARTIST_ID + " == "
				+ artistID;
		// Order comes from Track_Sorting_Artist, defaulting to album then track.
		final String sort = LibraryQueries.getTrackSortOrder(context,
				"Artist", "album,track");
		final String[] projection = { BaseColumns._ID };

		final Cursor cursor = LibraryHelper.queryAudio(
				context, sort, projection, selection);
		if (cursor == null) return new ArrayList(0);

		final ArrayList<Track> tracks = new ArrayList<Track>(
				cursor.getCount());
		while (cursor.moveToNext()) {
			int trackId = cursor.getInt(0);
			Track track = LibraryHelper.getTrackById(context, trackId);
			if (track != null) {
				tracks.add(track);
			}
		}

		cursor.close();

		return tracks;

	}

	/**
	 * Broadcasts the standard close-session intent for the playback session, telling an external
	 * effects panel the session is closing.
	 */
	public static void closeEqualizerSession(MusicPlaybackService service) {
		Intent audioEffectIntent = new Intent(
				AudioEffect.ACTION_CLOSE_AUDIO_EFFECT_CONTROL_SESSION);

		audioEffectIntent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION,
				PlaybackController.instance.getAudioSessionId());
		audioEffectIntent.putExtra(AudioEffect.EXTRA_PACKAGE_NAME,
				service.getPackageName());
		audioEffectIntent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE,
				AudioEffect.CONTENT_TYPE_MUSIC);

		service.sendBroadcast(audioEffectIntent);
	}

	/**
	 * Opens the system effects panel for the current session; when no activity handles it the
	 * exception leads to a Crouton, shown only on the main thread.
	 */
	public static void openEqualizer(FragmentActivity activity) {
		try {
			Intent intent = new Intent(
					AudioEffect.ACTION_DISPLAY_AUDIO_EFFECT_CONTROL_PANEL);
			intent.putExtra(AudioEffect.EXTRA_CONTENT_TYPE,
					AudioEffect.CONTENT_TYPE_MUSIC);
			int sessionID = PlaybackController.instance.getAudioSessionId();
			intent.putExtra(AudioEffect.EXTRA_AUDIO_SESSION, sessionID);
			activity.startActivityForResult(intent, 0);
		} catch (Exception e) {
			try {
				if (BPUtils.isMainThread()) {
					Crouton.cancelAllCroutons();
					Crouton.showText(activity,
							R.string.no_stock_equalizer_found, Style.ALERT);
				}
			} catch (Exception e1) { }
		}
	}

	public static final String getArtistSortOrder(Context context, String key,
			String defaultOrder) {
		// Reads Artist_Sorting_ plus key, for example Artist_Sorting_default_Custom.
		if (!initDefaultPreferences(context)) { return defaultOrder; }
		return defaultPrefs.getString("Artist_Sorting_".concat(key), defaultOrder);
	}

	/**
	 * Smart artists need the custom library; artist_smart then defaults to on.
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


	public static ArrayList getItemTracksSmart(final Artist artist,
			final Context context, boolean smart) {
		// Collects tracks for an artist, album artist or composer item. In smart mode the custom
		// library also matches tracks by LIKE patterns on the name, not only by id.
		if (context == null || artist == null) return null;
		
		if (artist instanceof ArtistItem) {
			// Without smart mode the plain id lookup of getArtistTracks is used.
			if (!smart || !isArtistSmartEnabled(context)) { return getArtistTracks(
					context, artist.id); }

			ArtistItem artistAlbumArtist = (ArtistItem) artist;
			if (LibraryDatabase.isCustomLibraryEnabled(context)) {
				long artistAlbumArtistId = artistAlbumArtist.id;
				String mArtistKey = artistAlbumArtist.title;

				String sortorder = getTrackSortOrder(context,
						"Artist_Custom", "album_key ASC, disc , track");
				String[] option = LibraryDatabase.getArtistLikeArgs(mArtistKey);

				StringBuilder whereArtist = new StringBuilder();
				// The where clause reads artist_id == id OR followed by LibraryDatabase's LIKE
				// clause, whose placeholders are filled from getArtistLikeArgs.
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
				final Cursor cursor = LibraryHelper.queryAudio(
						context, sort, projection, selection);
				if (cursor == null) return new ArrayList(0);
				final ArrayList<Track> tracks = new ArrayList<Track>(
						cursor.getCount());
				while (cursor.moveToNext()) {
					int trackId = cursor.getInt(0);
					Track track = LibraryHelper.getTrackById(context,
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
			String mAlbumArtistKey = artist.title;
			final boolean rude = BPUtils.sdkAtLeast22;

			final String sortorderAlbum = getTrackSortOrder(context,
					"AlbumArtist", "album_key ASC, disc , track");

			String[] option = LibraryDatabase.getArtistLikeArgs(mAlbumArtistKey);

			StringBuilder whereAlbum = new StringBuilder();
			// Example start: album_artist_id == 4 OR album_artist LIKE ? OR album_artist LIKE ?
			// and so on.
			whereAlbum.append("album_artist_id == " + mArtistKey + " OR ");

			StringBuilder projection = new StringBuilder();
			// 25 placeholders are appended, so getArtistLikeArgs must supply an argument for each
			// of the 25.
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
				.getComposerTracks(context, artist.id); }
		return null;
	}

	/**
	 * A track is a favorite when the first playlist with the favorites name contains it; lookup
	 * errors count as not favorite.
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

	public final static void showSortDialog(Activity activity,
			Runnable runnable, String extra, SortOption[] modes) {
		// Builds a list dialog from the options' labels in array order;
		// PlaylistDialogClickListener receives the same array, so a click index maps straight back
		// to its option.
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
		// Failures while showing the dialog are swallowed and leave no dialog.
		try {
			alertDialogBuilder.show();
		} catch (Exception ignored) {
		}

	}

	public static ArtistItem[] getArtistsByIds(long[] trackIds,
			Context context) {
		// The ids are matched against the artists table's _id column, whatever the parameter name
		// says; results follow the default artist order.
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
			// The array is sized to the row count, so each row fills one slot.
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
	 * Shown only on API 29 and later; below that, or without a context, nothing happens.
	 */
	public static void showPlaylistAddError(Context context) {
		if (!BPUtils.sdkAtLeast29 || context == null) return;

		String mymsg = "Cannot add music to Playlist.\nSwitch to 'BlackPlayer Custom Library' "
				+ "in Metadata Settings -> Select Audio Library to resolve this.";

		if (context instanceof NowPlayingBaseActivity) {
			final NowPlayingBaseActivity mainActivity = (NowPlayingBaseActivity) context;
			if (mainActivity.slidingPanel != null) {
				// The snackbar gets six lines for the long message and a 24-second duration, which
				// replaces the 18000 passed to make.
				Snackbar2 snackbar = Snackbar2
						.make(mainActivity.slidingPanel, mymsg, 18000);
				snackbar.setAction(android.R.string.ok, new NoOpClickListener2());
				TextView snackTV = (TextView) snackbar.view
						.findViewById(R.id.snackbar_text);
				snackTV.setMaxLines(6);
				snackbar.duration = 24000;
				snackbar.setActionTextColor(AccentColorUtils
						.getCurrentAccentColor(context));
				snackbar.show();
				return;
			}
		}

		BPUtils.showToast(context, mymsg, Toast.LENGTH_SHORT);
	}

	/**
	 * Only the exact value Stock Equalizer selects the system equalizer; the default value does
	 * not.
	 */
	public static boolean isStockEqualizer(ContextWrapper context) {
		if (context == null) return false;
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		String equalizerType = preferences.getString("equalizer_type",
				"BlackPlayer Equalizer");
		return equalizerType.equals("Stock Equalizer");
	}
	
	/**
	 * Each item is checkable in group 3 and checked when its id is the current one; sortOrder
	 * serves as both item id and position, and clicks reach MenuActionListener with onClickId.
	 */
	public static void addCheckableMenuItem(MainActivityBase ctx, SubMenu sub, int onClickId,
			int titleId, int currentId, int sortOrder) {
		boolean checked = currentId == onClickId;
		sub.add(3, sortOrder, sortOrder, titleId).setCheckable(true).setChecked(checked).
			setOnMenuItemClickListener(new MenuActionListener(ctx, onClickId, 1));
	}
	
	public static short getBassBoostStrength(ContextWrapper ctx) {
		if (!initPreferences(ctx))
			return 0;
		return (short) bassBoostPrefs.getInt("bassboost_strength", 0);
	}
	
	/**
	 * Lists presets in three parts: a custom entry numbered 4215, the equalizer's built-in presets
	 * by index, then preset files in their sorted order.
	 */
	public static ArrayList getEqualizerPresets(FragmentActivity activity, Equalizer equalizer) {
		final short mNumberOfPresets = equalizer.getNumberOfPresets();
		final ArrayList presets = new ArrayList(mNumberOfPresets);
		presets.add(new BuiltInPreset(activity.getString(R.string.preset_custom), (short)4215));
		for (short i = 0; i < mNumberOfPresets; i++) {
			presets.add(new BuiltInPreset(equalizer.getPresetName(i), i));
		}
		// The *.preset files of the preset folder follow the built-ins, sorted by name.
		String probe = new FilePreset(null, "").getFilePath();
		// The folder is the parent of the path FilePreset reports for an empty name; a null path
		// means no file presets.
		File[] files = probe == null ? null : new File(probe).getParentFile().listFiles();
		if (files != null) {
			ArrayList filePresets = new ArrayList(files.length);
			for (File file : files) {
				// Files that FilePreset.fromFile returns null for are skipped.
				FilePreset preset = FilePreset.fromFile(file);
				if (preset != null)
					filePresets.add(preset);
			}
			Collections.sort(filePresets);
			presets.addAll(filePresets);
		}
		boolean unused = BPUtils.sdkAtLeast22;
		return presets;
	}

	/**
	 * Writes the M3U text from M3uFormatter.buildTrackListing and always closes os, so callers
	 * must not write to it afterwards.
	 */
	public static void writePlaylistToStream(List<Track> tracks, String name, OutputStream os) throws IOException {
		try {
			String playlistString = M3uFormatter.buildTrackListing(name, tracks);
			// getBytes uses the platform default charset, UTF-8 on Android.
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

	/**
	 * Returns folder/title.m3uBackup with a sanitized title, the placeholder name when sanitizing
	 * leaves nothing, or null without a playlist folder.
	 */
	public static File getPlaylistFile(Context context, Playlist playlist) {
		String musicFolder = BPUtils.getPlaylistFolder();
		if (musicFolder == null) {
			return null;
		}
		try {
			String title = BPUtils.sanitizeFileName(playlist.title);
			if (BPUtils.isEmpty(title))
				title = context.getString(R.string.Playlist_placeholder_name);
			title = title.trim();
			return new File(musicFolder, title + ".m3uBackup");			
		} catch (Throwable e) { BPUtils.logException(e); }
		return null;
	}
	
    public static boolean isMergeAlbumsEnabled(Context context) {
    	return context != null && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("merge_albums", false);
    }

	// Applies the stored preset, or the five stored band levels, to the equalizer.
	public static boolean applyEqualizerLevels(Equalizer equalizer, ContextWrapper context) {
		if (context != null) {

			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
			// With equalizer_fix_leave off the preset number decides: 4214 loads the preset file,
			// 4215 restores the saved settings string, and any other number is a device preset.
			if (!preferences.getBoolean("equalizer_fix_leave", false)) {
				short currentPreset = -1;

				try {
					// Default 4215, the custom entry getEqualizerPresets lists first.
					currentPreset = (short) preferences.getInt("current_preset", 4215);
					if (currentPreset == 4214) {
						FilePreset filePreset = loadEqualizerPresetFile(context);
						if (filePreset != null)
							return filePreset.applyTo(equalizer);
						// A preset file that cannot be loaded returns false without touching the
						// equalizer.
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

						// Without saved settings the equalizer is left as it is and the method
						// still returns true.
						if (set != null)
							equalizer.setProperties(set);
					} else {
						equalizer.usePreset(currentPreset);
					}
				} catch (Throwable e) {}
				// Errors inside the preset branch are swallowed, so this returns true even if
				// nothing was applied.
				return true;
			} else {
				
				// The band mode restores five levels, each defaulting to 0, enabling the equalizer
				// first; false when any call throws.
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
	
	/**
	 * The label is the count followed by the localized tracks word, for 12 tracks 12 and that
	 * word.
	 */
	public static boolean addTracksToFavorites(Context ctx, List tracks) {
		if (ctx == null || tracks == null) {
			return false;
		}
		
		return addTracksWithLabel(tracks, ctx, tracks.size() + " " + ctx.getString(R.string.tracks_lowercase));
	}

	public static final String getComposerSortOrder(Context ctx) {
		if (!initDefaultPreferences(ctx)) {
			return "composer COLLATE NOCASE COLLATE LOCALIZED ASC";
		} else {
			return defaultPrefs.getString("Composer_Sorting_default",
					"composer COLLATE NOCASE COLLATE LOCALIZED ASC");
		}
	}
	
	public static boolean moveTrackInPlaylist(FragmentActivity activity,
			Track track, Track nextTrack, final long playlistId, int from, int to) {
		
		// Moves a playlist entry from position from to position to and returns whether anything
		// changed; only unsupported-operation and illegal-argument failures are caught, others
		// reach the caller.
		int mPlaysSucceeded = 0;
		try {
			// Move order in content resolver
			if (LibraryDatabase.useInternalDatabase(activity)) {
				return LibraryDatabase.moveTrack(activity, playlistId, track, nextTrack, from, to);
			} else {
				// The members URI plus the old position and move=true is the provider's move
				// request, the same form Playlists.Members.moveItem builds; PLAY_ORDER carries the
				// new position.
				final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",
							playlistId).buildUpon().appendEncodedPath(String.valueOf(from)).appendQueryParameter("move", "true").build();
				ContentValues cv = new ContentValues();				
				cv.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, to);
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
		if (context == null || playlist == null || track == null || track.id == -1L || playlist.id == -1L) {
			return false;
		}
		
		if (LibraryDatabase.useInternalDatabase(context)) {

			try {
				SQLiteOpenHelper helper = LibraryDatabase.getDatabaseHelper(context);
				if (helper == null) 
					return false;

				// Sorted by play_order descending, the first row holds the maximum. Example:
				// orders 1 to 7 give order 8; an empty playlist gives 0 + 1 = 1.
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
				// On MediaStore an empty playlist starts from 1, so its first entry gets play
				// order 2.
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
	
	/**
	 * Loads the preset file named by preset_file; null when unset, empty or unreadable.
	 */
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

	/**
	 * Merges several playlists into the first and returns it. The first element is removed from
	 * the caller's list, and every other playlist is deleted once its tracks are gathered.
	 */
	public static Playlist mergePlaylists(Context context, ArrayList<Playlist> playlists) {
		if (context == null || playlists.isEmpty())
			return null;

		if (playlists.size() == 1)
			return playlists.get(0);

		// Use one of the playlists as target
		Playlist playlist = playlists.remove(0);

		// Each source playlist is read before it is deleted, so its tracks are already collected.
		ArrayList<Track> oldTracks = getPlaylistSongs(context, playlist.id);
		ArrayList<Track> newTracks = new ArrayList<>();

		for (Playlist p : playlists) { 
			ArrayList<Track> playlistTracks = getPlaylistSongs(context, p.id);
			for (Track track : playlistTracks) {				
				// Tracks already in the target or already gathered are skipped, compared through
				// contains and Track.equals.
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
			// If creation fails, favoritesList stays null and the failure message below is shown.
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

			PlaybackController.instance.onFavoritesChanged(-2L);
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
	
	/**
	 * Adds one track to favorites; when the playlist is missing it is created with this track
	 * already in it.
	 */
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
			// This branch returns without calling onFavoritesChanged, unlike the append path
			// below.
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
		
		// Appended after the current last entry by addTrackToPlaylistEnd.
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

			PlaybackController.instance.onFavoritesChanged(track.id);
			return true;
		} else {
			if ((context instanceof Activity)) {
				Crouton.cancelAllCroutons();
				Crouton.showText((Activity) context, context.getString(R.string.Error_unknown) + "\nFailed to add Track to Favorites", de.keyboardsurfer.android.widget.crouton.Style.QUICKADD);
			} else {
				BPUtils.showToastResource(context, R.string.Error_unknown);
			}
		}
		// Reached only after a failed add; playback is still notified before false is returned.
		PlaybackController.instance.onFavoritesChanged(track.id);
		return false;

	}
	
	/**
	 * Returns the DATA column of the first matching row, or null when none matches or on error;
	 * the cursor is always closed.
	 */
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

		return path;

	}
	
    /**
     * Creates a new .m3u in the playlist folder and records it as the playlist's MediaStore path.
     * Returns false for smart playlists, when the file already exists, or when the update fails.
     */
    public static boolean exportPlaylistToM3u(Context context, Playlist p, boolean notify) {
    	
    	if (p.isSmartPlaylist()) {
    		return false;
    	}

        final String musicFolder = BPUtils.getPlaylistFolder();
        String playlistName = BPUtils.sanitizeFileName(p.title);
        if (BPUtils.isEmpty(playlistName)) {
        	playlistName = context.getString(R.string.Playlist_placeholder_name);
        }
        playlistName = playlistName.trim();
        
		File file = new File(musicFolder, Utils.concatStrings(playlistName, ".m3u"));

		try {
			// A directory in the way is deleted; File.delete removes only empty directories.
			if (file.isDirectory()) {
				file.delete();
			}
			new File(musicFolder).mkdirs();
		} catch (Throwable th) {
			BPUtils.logException(th);
		}

		try {
			// createNewFile returns false for an existing file, so an existing export is never
			// reused or overwritten here.
			if (file.createNewFile()) {

				final ContentValues values = new ContentValues(1);
				
				String path = file.getAbsolutePath();
				values.put(MediaStore.Audio.Playlists.DATA, path);
				String oldPath = p.path;
				p.path = path;
				if (context.getContentResolver().update(MediaStore.Audio.Playlists.getContentUri("external"), values,
					MediaStore.Audio.Playlists._ID + "=?", new String[]{String.valueOf(p.id)}) > 0) {
					
					if (notify) {
						// writes the playlist's tracks into the new file
						ArtworkLoadTask writer = new ArtworkLoadTask();
						writer.source = context;
						writer.target = p;
						writer.item = getPlaylistSongs(context, p.id);
						// Writing happens on the background executor, so the method returns before
						// the file has content.
						BPUtils.backgroundExecutor.execute(writer);
					}
					return true;
					
				} else {
					// On a failed update the new file is removed and the old path restored,
					// leaving the playlist unchanged.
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

	/**
	 * A stored default_music_folder wins; without one, the music folder is searched with a content
	 * check, and without a context it is searched without one.
	 */
	public static String getDefaultMusicFolder(Context context) {
		if (context == null) {
			return getMusicFolderPath(context, false);
		}
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		if (preferences.contains("default_music_folder")) {
			return preferences.getString("default_music_folder", getMusicFolderPath(context, false));
		}
		return getMusicFolderPath(context, true);
	}

    /**
     * Runs a multi-selection menu action on items and returns true when handled; with no items
     * only select-all proceeds.
     */
    public static boolean handleSelectionItem(final FragmentActivity activity, ArrayList items, MenuItem menuEntry, final MultiSelectListener listener) {
        if (BPUtils.isEmpty(items)) {
            if (menuEntry.getItemId() != R.id.menu_select_all)
                return false;
        }
        int id = menuEntry.getItemId();
        if (id == R.id.menu_delete) {
            // Delete goes through a confirmation dialog; EventDispatcher carries the listener so
            // the selection can end after confirming.
            MediaDialogs.confirmDelete(items, activity, new EventDispatcher(listener, 16));
            return true;
        } else if (id == R.id.menu_play) {
            LibraryHelper.play(activity, items, false);
            listener.onSelectionEnd();
            return true;
        } else if (id == R.id.menu_shuffle_play) {
            LibraryHelper.play(activity, items, true);
            listener.onSelectionEnd();
            return true;
        } else if (id == R.id.menu_playnext) {
            LibraryHelper.playNext(activity, items);
            listener.onSelectionEnd();
            return true;
        } else if (id == R.id.menu_queue) {
            LibraryHelper.addToQueue(activity, items);
            listener.onSelectionEnd();
            return true;
        } else if (id == R.id.menu_add_to_playlist) {
            MediaDialogs.showAddToPlaylist(items, activity, null);
            listener.onSelectionEnd();
            return true;
        } else if (id == R.id.menu_add_favorites) {
            addTracksToFavorites(activity, items);
            listener.onSelectionEnd();
            return true;
        } else if (id == R.id.menu_edit) {
            // Tag editing is offered only with the custom library; the selection ends either way.
            if (LibraryDatabase.isEnabled(activity))
                MediaDialogs.showTagEditor(activity, items);
            listener.onSelectionEnd();
            return true;
        } else if (id == R.id.menu_share) {
            // Share ends the selection only when sharing started; true is still returned below.
            if (LibraryHelper.share(items, activity)) {
                listener.onSelectionEnd();
                return true;
            }
        } else if (id == R.id.menu_select_all) {

            listener.onMultiSelectAll();
        }
        return true;
    }

    public static boolean addSongListToPlaylist(Context context, List<Track> songs,
                                                Playlist playlist, boolean updatePlaylistFile) {
        // Appends songs to a playlist; returns false for empty songs, a null playlist, a null
        // context or id -1.
        if (songs == null || songs.isEmpty()) {
            Objects.toString(songs);
            return false;
        }
        if (playlist == null) return false;

        Uri playlistUri;
        if (context == null || playlist.id == -1) {
            Objects.toString(context);
            return false;
        }

        if (LibraryDatabase.isEnabled(context))
            return LibraryDatabase.addTracksToPlaylist(context, songs, playlist);

        ArrayList<ContentValues> values = new ArrayList<>(songs.size());

        final ContentResolver res = context.getContentResolver();

        if (res != null) {
            String[] cols = new String[]{
                    Playlists.Members.PLAY_ORDER
            };
            playlistUri = Playlists.Members.getContentUri("external", playlist.id);
            if (playlistUri == null) {
                // Falls back to the internal volume when the external URI is null.
                playlistUri = Playlists.Members.getContentUri("internal", playlist.id);
            }
            // new entries are appended after the highest existing play order
            Cursor cursor = res.query(playlistUri, cols, null, null, Playlists.Members.PLAY_ORDER + " DESC ");
            // Without existing members start_index stays 1.
            int start_index = 1;

            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    start_index = cursor.getInt(cursor.getColumnIndex(Playlists.Members.PLAY_ORDER));
                }
                cursor.close();
            }

            // New orders follow the highest existing one: with a maximum of 5 and three songs they
            // are 6, 7 and 8. i also counts skipped songs, so a skipped null leaves a gap.
            for (int i = 0; i < songs.size(); i++) {
                MediaItem2 song = songs.get(i);
                if (song == null || song.id == -1)
                    continue;

                ContentValues contentValues = new ContentValues(2);
                contentValues.put(Playlists.Members.PLAY_ORDER, 1 + start_index + i);
                contentValues.put(Playlists.Members.AUDIO_ID, song.id);
                values.add(contentValues);
            }

            try {
                // bulkInsert sends all rows in one call.
                res.bulkInsert(playlistUri, values.toArray(new ContentValues[values.size()]));
                boolean enabled = isPlaylistCommitEnabled(context);
                if (enabled && updatePlaylistFile) {
                    // The playlist file is updated only when commit is on and the caller asked; a
                    // file-based playlist is written directly, otherwise the listing is scanned in
                    // the background.
                    String playlistFileName = M3uFormatter.buildTrackListing(playlist.path, songs);
                    if (playlist.isFileBased()) {
                        writePlaylistFile(context, playlistFileName, playlist);
                    } else {
                        scanPathInBackground(context, playlistFileName, playlist);
                    }
                }
                return true;
            } catch (SecurityException securityException) {
                // Permission failures show the library switch hint from showPlaylistAddError.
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
     * Picks a music folder on external storage: / when storage is not mounted, then Music, music
     * and Musik under its root. With checkContent a folder must also hold tracks, and further
     * fallbacks search secondary storage and /storage.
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
                // Without SECONDARY_STORAGE, the first child of /storage with tracks is chosen,
                // its Music folder when that has tracks; /storage itself when no child has any.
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
                return "/storage";
            }
        }
        // The last resort is the storage root, even if it holds no tracks.
        return rootFolder.getPath();
    }

    /**
     * Fills a selection action mode with play, queue and playlist actions; select all only in
     * artist, album and main screens, edit only with the custom library, and delete unless
     * delete_shortcut is off.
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

    public static final void addSortSubMenu(NowPlayingBaseActivity activity,
                                            Menu menu,
                                            int menuStringId,
                                            SortOption[] sort_mode_array,
                                            String prefKey,
                                            String prefDefaultValue,
                                            Runnable sortCallback) {
        // Adds a sort submenu whose items are numbered from 1 in group 1; the item whose option
        // equals the stored preference is checked, and a click saves its option through
        // PreferenceSaveClickListener.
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
        // An exclusive checkable group, so checking one item unchecks the others.
        subMenu.setGroupCheckable(1, true, true);
    }

    /**
     * Returns the artist's albums; null for bad input, no albums or errors.
     */
    public static ArrayList getAlbumsOfArtist(Context context, long artistId) {
        if (context == null || artistId == -1) return null;
        if (!LibraryDatabase.isEnabled(context)) {
            Cursor cursor = null;
            try {
                // Before API 29 the Artists.Albums table names the id _id, later album_id.
                String[] cols = new String[]{
                        Build.VERSION.SDK_INT < 29 ? BaseColumns._ID : "album_id",
                        Albums.ALBUM,
                        Albums.NUMBER_OF_SONGS,
                        Albums.ARTIST,
                        "maxyear"
                };
                // Order from Album_Sorting_Artist, newest first by default.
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

                            // getOtherAlbumsByName searches every album with that name, not just
                            // this artist's.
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
                // The custom library maps artists to album ids in artists_albums_map;
                // LibraryDatabase.getAlbums then loads them sorted by Album_Sorting_Artist_Custom.
                cursor = mdb.query("artists_albums_map", new String[]{
                                "album_id"},
                        "artist_id = " + artistId, null, null, null, null);
                if (cursor != null) {
                    int albumCount = cursor.getCount();
                    if (albumCount != 0) {
                        long[] result = new long[albumCount];
                        int i = 0;
                        while (cursor.moveToNext()) {
                            result[i] = cursor.getLong(0);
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
     * Replaces the queue with the album and starts playback; a null album shows a Crouton when
     * allowed.
     */
    public static void playAlbum(FragmentActivity activity, Album album) {
        if (activity == null) return;
        if (album != null) {
            List<Album> mergedAlbums = album.mergedAlbums;
            PlaybackController controller = PlaybackController.INSTANCE;
            controller.clearQueue();
            controller.setQueuePosition(0);
            // Up to five merged albums are added one by one by id; more are loaded in one query by
            // title.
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
                updateAlbumTracks(activity, album.title);

            // A playing player is restarted so the new queue takes effect; otherwise
            // playback is started fresh.
            if (controller.playing) {
                // A running player restarts so the new queue takes effect.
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
     * Inserts one song at playOrder; false for missing arguments, id -1 or a failed insert.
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

                // The playlist file is updated before the insert, so the file changes even when
                // the insert then fails.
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
                // After a permission failure the insert is retried on the external_primary volume
                // when BPUtils.useExternalPrimary allows; otherwise the library switch hint is
                // shown.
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

    /**
     * Returns every MediaStore playlist carrying the favorites name, so callers can spot copies,
     * or the single database favorites; null when there is none or on error.
     */
    public static ArrayList getFavoritePlaylists(Context context) {
        try {
            if (context != null) {
                if (!LibraryDatabase.isEnabled(context)) {
                    String[] fav_listName = { "BlackPlayer Favorites" };
                    Cursor cursor = safeQuery(context, MediaStore.Audio.Playlists.getContentUri("external"), PLAYLIST_PROJECTION, "name =?", fav_listName, null);
                    if (cursor != null) {
                        ArrayList<Playlist> list = new ArrayList<>(cursor.getCount());
                        cursor.moveToFirst();
                        for (int a = 0; a < cursor.getCount(); a++) {
                            long id = cursor.getInt(0);
                            list.add(new Playlist(cursor.getString(1), cursor.getString(2), id));
                            cursor.moveToNext();
                        }
                        cursor.close();
                        return list;
                    }
                } else {
                    Playlist queue = LibraryDatabase.getFavoritesPlaylist(context);
                    if (queue != null) {
                        ArrayList<Playlist> list = new ArrayList<>(1);
                        list.add(queue);
                        return list;
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Adds an album right after the current track: merged albums by name in one query, plain
     * albums by id from the library or MediaStore. The queue is refreshed and committed even when
     * nothing was added.
     */
    public static void playAlbum2(FragmentActivity activity, Album album) {
        if (activity != null && album != null) {
            List items = album.mergedAlbums;
            if (items != null && !items.isEmpty()) {
                String name = album.title;
                if (name != null) {
                    String selection = LibraryHelper.buildSelection(activity, "album =?");
                    String sortOrder = getSortOrder(activity, "Album", "track");
                    Cursor cur = safeQuery(activity, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ID_PROJECTION, selection, new String[]{name}, sortOrder);
                    if (cur != null) {
                        if (cur.getCount() == 0) {
                            cur.close();
                        } else {
                            ArrayList<Track> result = new ArrayList<>(cur.getCount());
                            PlaybackController controller = PlaybackController.instance;
                            while (cur.moveToNext()) {
                                Track track = LibraryHelper.getTrackById(activity, cur.getInt(0));
                                if (track != null) result.add(track);
                            }
                            // Added in reverse order
                            for (int index = result.size() - 1; index >= 0; index--) controller.addNext(result.get(index));
                            cur.close();
                        }
                    }
                }
            } else if (LibraryDatabase.isEnabled(activity)) {
                LibraryHelper.enqueueTracks(activity, LibraryDatabase.getAlbumTracks(activity, album.id));
            } else {
                String selection = LibraryHelper.buildSelection(activity, "album_id == " + album.id);
                String sortOrder = getSortOrder(activity, "Album", "track");
                Cursor cur = safeQuery(activity, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ID_PROJECTION, selection, null, sortOrder);
                if (cur != null) {
                    if (cur.getCount() == 0) {
                        cur.close();
                    } else {
                        ArrayList<Track> result = new ArrayList<>(cur.getCount());
                        PlaybackController controller = PlaybackController.instance;
                        while (cur.moveToNext()) {
                            Track track = LibraryHelper.getTrackById(activity, cur.getInt(0));
                            if (track != null) result.add(track);
                        }
                        // Added in reverse order
                        for (int index = result.size() - 1; index >= 0; index--) controller.addNext(result.get(index));
                        cur.close();
                    }
                }
            }
            PlaybackController controller = PlaybackController.instance;
            controller.refreshQueue();
            controller.commitQueue(true);
        }
    }

    /**
     * Adds text to a playlist file. A successful export writes a fresh .m3u; otherwise an existing
     * file that cannot be written directly is appended to through its DocumentFile. A directly
     * writable file gets nothing here.
     */
    public static void writePlaylistFile(Context context, String selection, Playlist playlist) {
        if (playlist != null && selection != null && !exportPlaylistToM3u(context, playlist, true)) {
            File file = new File(playlist.path);
            if (!file.canWrite()) {
                DocumentFile document_file = TagEditorFragment.findDocumentFile(context, file, false);
                if (document_file != null && document_file.canWrite()) {
                    try {
                        // Appends to the existing playlist file
                        OutputStream os = context.getContentResolver().openOutputStream(document_file.getUri(), "wa");
                        if (os != null) {
                            os.write(selection.getBytes());
                            os.close();
                            return;
                        }
                    } catch (Throwable t) {
                        BPUtils.logException(t);
                    }
                }
            }
        }
    }

    public static ArrayList getQueueSongs(Context context) {
        if (context == null) return null;
        try {
            // Despite its name this returns the favorites songs; holding lock keeps two callers
            // from creating or merging favorites at the same time.
            synchronized (lock) {
                ArrayList<Playlist> favPlaylists = getFavoritePlaylists(context);
                if (favPlaylists == null || favPlaylists.isEmpty()) {
                    // No favorites yet: one is created and an empty list returned.
                    createPlaylist(context, "BlackPlayer Favorites", null, null);
                    return new ArrayList<Track>(0);
                } else if (favPlaylists.size() > 1) {
                    favPlaylists.toString();
                    // Merge favorite playlists
                    Playlist merged = mergePlaylists(context, favPlaylists);
                    return merged == null ? null : getPlaylistSongs(context, merged.id);
                } else return getPlaylistSongs(context, favPlaylists.get(0).id);
            }
        } catch (Throwable t) {
            BPUtils.logException(t);
        }
        return null;
    }

    /**
     * Plays an artist, album artist or composer item; null shows the artist-not-found message when
     * messages can be shown.
     */
    public static void playMediaItem(FragmentActivity activity, MediaItem2 item) {
        if (activity != null) {
            if (item == null) {
                if (BPUtils.canShowMessages()) BPUtils.showToast(activity, R.string.Artist_not_found);
            } else {
                if (item instanceof ArtistItem) {
                    playArtist(activity, item.id);
                } else if (item instanceof AlbumItem) {
                    LibraryHelper.playTrackList(activity, LibraryDatabase.getAlbumSongs(activity, item.id), false);
                } else if (item instanceof GenreItem) {
                    LibraryHelper.playTrackList(activity, LibraryDatabase.getComposerTracks(activity, item.id), false);
                }
            }
        }
    }

    /**
     * Despite the name, backs up every playlist and favorites as .m3uBackup files in the save path
     * and returns how many were written; failures are skipped silently.
     */
    public static int countValidPlaylists(Context context) {
        int i = 0;
        final String save_path = BPUtils.getSavePath();
        ArrayList<Playlist> playlists = getPlaylists(context);
        if (BPUtils.isEmpty(playlists)) {
            return i;
        }
        for (Playlist playlist : playlists) {
            try {
                if (backupPlaylist(context, save_path, playlist)) i++;
            } catch (Throwable t) {
            }
        }
        try {
            Playlist fav_clone = getFavoritesPlaylist(context);
            if (fav_clone != null && backupPlaylist(context, save_path, fav_clone)) i++;
        } catch (Throwable t) {
        }
        return i;
    }

    public static Playlist getFavoritesPlaylist2(Context context) { return context == null ? null : getFavoritesPlaylist(context); }

    /**
     * Replaces the queue with the artist's tracks and starts playback. For id -1 the message
     * appears only when messages can be shown, and false is returned either way.
     */
    public static boolean playArtist(Context context, long artistId) {
        if (context != null) {
            if (artistId == -1L) {
                if (BPUtils.canShowMessages()) {
                    BPUtils.showToast(context, R.string.Artist_not_found);
                    return false;
                }
            } else {
                if (LibraryDatabase.isEnabled(context)) {
                    return LibraryHelper.playTrackList(context, LibraryDatabase.getArtistTracks(context, artistId), false);
                }
                String selection = LibraryHelper.buildSelection(context, "artist_id == " + artistId);
                String sortOrder = getSortOrder(context, "Artist", "album,track");
                // Order from Track_Sorting_Artist, defaulting to album then track.
                Cursor cur = safeQuery(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ID_DATA_PROJECTION, selection, null, sortOrder);
                if (cur != null) {
                    if (cur.getCount() == 0) {
                        cur.close();
                        return false;
                    }
                    PlaybackController controller = PlaybackController.instance;
                    controller.clearQueue();
                    controller.setQueuePosition(0);
                    while (cur.moveToNext()) {
                        Track track = LibraryHelper.getTrackById(context, cur.getInt(0));
                        if (track != null) {
                            PlaybackController.instance.addTrack(track);
                            continue;
                        }
                        // Unknown track: queue it by its file path and id
                        PlaybackController.instance.addTrackPath(cur.getString(1), cur.getLong(0));
                    }
                    cur.close();
                    return PlaybackController.instance.startPlayback();
                }
            }
        }
        return false;
    }

    /**
     * Returns true once defaultPrefs is set; a context is needed only for the first call, and a
     * null context with nothing cached returns false.
     */
    public static boolean initDefaultPreferences(Context context) { if (context != null || defaultPrefs != null) { if (defaultPrefs != null) return true; defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context); return true; } return false; }

    /**
     * Reads _display_name, the OpenableColumns display name, from the first row; any error gives
     * null.
     */
    public static String getDisplayName(Activity activity, Uri uri) {
        if (activity != null && uri != null) {
            Cursor cursor = null;
            try {
                cursor = activity.getContentResolver().query(uri, null, null, null, null);
                int index = cursor.getColumnIndex("_display_name");
                cursor.moveToFirst();
                return cursor.getString(index);
            } catch (Throwable t) {
            } finally {
                if (cursor != null) cursor.close();
            }
        }
        return null;
    }

    /**
     * Puts an item's tracks next in the queue: artists through playArtist with enqueue, album
     * artists and composers through LibraryHelper.enqueueTracks.
     */
    public static void enqueueMediaItem(FragmentActivity activity, MediaItem2 item) {
        if (activity != null) {
            if (item == null) {
                if (BPUtils.canShowMessages()) BPUtils.showToast(activity, R.string.Artist_not_found);
            } else {
                if (item instanceof ArtistItem) {
                    playArtist(activity, item.id, true);
                } else if (item instanceof AlbumItem) {
                    LibraryHelper.enqueueTracks(activity, LibraryDatabase.getAlbumSongs(activity, item.id));
                } else if (item instanceof GenreItem) {
                    LibraryHelper.enqueueTracks(activity, LibraryDatabase.getComposerTracks(activity, item.id));
                }
            }
        }
    }

    /**
     * Same lazy rule for bassBoostPrefs: set once from the default preferences, then returned
     * without needing a context.
     */
    public static boolean initPreferences(Context context) { if (context == null && bassBoostPrefs == null) return false; if (bassBoostPrefs != null) return true; if (context == null) return false; bassBoostPrefs = PreferenceManager.getDefaultSharedPreferences(context); return true; }

    /**
     * Returns the current track of the saved queue, or null; saved_queue holds ids separated by
     * semicolons and queue_position is one more than the index.
     */
    public static Track getSavedQueueTrack(Context context) {
        Track last_track = null;
        int currentTrackID;
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            String savedQueue = prefs.getString("saved_queue", null);
            if (savedQueue != null) {
                String[] ids = savedQueue.split(String.valueOf(';'));
                // Example: 12;40;7 with queue_position 2 gives index 1, id 40. Position 0 gives
                // index -1, which throws and yields no track.
                int position = prefs.getInt("queue_position", 0) - 1;
                // An index above the list length falls back to the first id.
                if (position > ids.length) {
                    currentTrackID = Integer.parseInt(ids[0]);
                } else {
                    currentTrackID = Integer.parseInt(ids[position]);
                }
            } else {
                currentTrackID = -1;
            }
        } catch (IndexOutOfBoundsException e) {
            currentTrackID = -1;
        } catch (Throwable t) {
            BPUtils.logException(t);
            currentTrackID = -1;
        }
        if (currentTrackID != -1) {
            if (LibraryDatabase.isEnabled(context)) {
                if (currentTrackID != -1) {
                    Cursor cur = null;
                    try {
                        SQLiteOpenHelper dbHelper = LibraryDatabase.getHelper(context);
                        if (dbHelper == null) return last_track;
                        cur = dbHelper.getReadableDatabase().query("audio", LibraryDatabase.AUDIO_COLUMNS, "id == " + currentTrackID, null, null, null, null);
                        if (cur != null && cur.getCount() != 0) {
                            cur.moveToFirst();
                            // The Track is built from AUDIO_COLUMNS by index, so it depends on
                            // that array's column order.
                            last_track = new Track(cur.getLong(3), cur.getString(2), cur.getString(0), cur.getString(1), cur.getInt(7), cur.getString(5), cur.getLong(4), cur.getInt(6));
                        }
                    } catch (SQLiteException ex) {
                    } catch (SecurityException ex) {
                    } catch (Throwable t) {
                        BPUtils.logException(t);
                    } finally {
                        if (cur != null) cur.close();
                    }
                }
            } else {
                String selection = Utils.concatIntString(currentTrackID, "_id = ");
                String[] cols = { "title", "artist", "_data", "_id", "album_id", "album", "track", "duration" };
                // The MediaStore path fills the fields one by one from the named columns.
                Cursor cur = safeQuery(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols, selection, null, null);
                while (cur != null && cur.moveToNext()) {
                    last_track = new Track();
                    last_track.title = cur.getString(0);
                    last_track.artist = cur.getString(1);
                    last_track.path = cur.getString(2);
                    last_track.id = cur.getInt(3);
                    last_track.albumId = cur.getInt(4);
                    last_track.album = cur.getString(5);
                    last_track.trackNumber = cur.getInt(6);
                    last_track.duration = cur.getInt(7);
                }
                if (cur != null) cur.close();
            }
        }
        return last_track;
    }

    /**
     * Ids 0 and -1 count as no playlist.
     */
    public static void enqueuePlaylist(Context context, long playlist_id) { if (playlist_id != 0 && playlist_id != -1 && context != null) LibraryHelper.enqueueTracks(context, getPlaylistSongs(context, playlist_id)); }

    /**
     * playlist_commit3 turns on writing playlists to files; off by default.
     */
    public static boolean isPlaylistCommitEnabled(Context context) { return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("playlist_commit3", false); }

    public static boolean createPlaylist(Context context, String str, String str2, List list) {
        if (context == null || str == null || str.length() == 0) {
            return false;
        }
        if (LibraryDatabase.isDatabaseEnabled(context)) {
            return LibraryDatabase.insertPlaylistTracks(context, str, str2, list);
        }
        // With file commit on, the name is sanitized first so it can also serve as a file name.
        String sanitizeFileName = isPlaylistCommitEnabled(context) ? BPUtils.sanitizeFileName(str) : str;
        if (sanitizeFileName == null || sanitizeFileName.length() <= 0) {
            return false;
        }
        String trim = sanitizeFileName.trim();
        ContentResolver contentResolver = context.getContentResolver();
        // Remove existing playlists with the same name, giving up after 20 attempts
        Playlist playlistByName = getPlaylistByName(context, trim);
        // Existing playlists with the name are deleted, at most 20 times, so a delete that keeps
        // failing cannot loop forever.
        int i = 20;
        while (playlistByName != null && i > 0) {
            deletePlaylist(context, playlistByName);
            playlistByName = getPlaylistByName(context, trim);
            i--;
        }
        try {
            ContentValues contentValues = new ContentValues(2);
            contentValues.put("name", trim);
            if (isPlaylistCommitEnabled(context)) {
                // With commit on, tracks and no path, the tracks are first written to
                // playlistsdir/name.m3u and that path is stored as _data; a failed write leaves no
                // path.
                if (str2 == null && list != null && !list.isEmpty()) {
                    String playlistsDirectory = BPUtils.getPlaylistsDirectory();
                    if (playlistsDirectory != null) {
                        String sanitizeFileName2 = BPUtils.sanitizeFileName(trim);
                        if (BPUtils.isStringEmpty(sanitizeFileName2)) {
                            sanitizeFileName2 = context.getString(R.string.Playlist_placeholder_name);
                        }
                        File file = new File(playlistsDirectory, Utils.concatStrings(sanitizeFileName2.trim(), ".m3u"));
                        try {
                            if (writePlaylistFile(context, list, file, null, false)) {
                                str2 = file.getAbsolutePath();
                            } else {
                                str2 = null;
                            }
                        } catch (Throwable th) {
                            str2 = null;
                        }
                    } else {
                        str2 = null;
                    }
                }
                if (str2 != null) {
                    contentValues.put("_data", str2);
                }
            }
            Uri insert = contentResolver.insert(MediaStore.Audio.Playlists.getContentUri("external"), contentValues);
            if (list != null && !list.isEmpty()) {
                if (insert != null) {
                    insert.toString();
                }
                // Tracks go to the playlist found again by name, with file updating off since the
                // file was just written.
                return addSongListToPlaylist(context, list, getPlaylistByName(context, trim), false);
            }
            Objects.toString(insert);
            // Without tracks, success means the insert returned a URI.
            if (insert != null) {
                return true;
            }
        } catch (Exception e) {
            BPUtils.reportError(e);
        }
        return false;
    }

    /**
     * Lists a folder for the playlist file picker: subfolders, then files accepted by
     * PlaylistFilter, each group sorted. Empty or unreadable folders return synthetic roots for
     * /storage/emulated, /storage and /.
     */
    public static ArrayList listDirectoryContents(String str, Context context, ArrayList arrayList) {
        if (str == null) {
            return null;
        }
        File[] listFiles = new File(str).listFiles(new PlaylistFilter(arrayList));
        int i = 0;
        if (listFiles == null || listFiles.length == 0) {
            ArrayList arrayList2 = new ArrayList(0);
            if (str.equals("/storage/emulated")) {
                FolderItem folderItem = new FolderItem("/storage/emulated/0");
                try {
                    // Added only when the folder exists.
                    i = new File("/storage/emulated/0").exists() ? 1 : 0;
                } catch (Throwable th) {
                }
                if (i != 0) {
                    arrayList2.add(folderItem);
                }
            } else if ("/storage".equalsIgnoreCase(str)) {
                // Storage roots lose a trailing slash and are kept when they lie under /storage.
                for (String storageDirectories : ScannerFolderSelectActivity.getStorageDirectories(context)) {
                    if (storageDirectories.endsWith("/")) {
                        storageDirectories = storageDirectories.substring(0, storageDirectories.length() - 1);
                    }
                    if (storageDirectories.startsWith(str)) {
                        FolderItem folderItem2 = new FolderItem(storageDirectories);
                        folderItem2.trackCount = countTracksInFolder(context, storageDirectories);
                        arrayList2.add(folderItem2);
                    }
                }
            } else if (str.equals("/")) {
                FolderItem folderItem3 = new FolderItem("/storage");
                folderItem3.trackCount = countTracksInFolder(context, "/storage");
                arrayList2.add(folderItem3);
            }
            return arrayList2;
        }
        ArrayList arrayList3 = new ArrayList(listFiles.length);
        ArrayList arrayList4 = new ArrayList(listFiles.length);
        for (File file : listFiles) {
            if (file.isDirectory()) {
                arrayList3.add(new FolderItem(file.getPath()));
            } else {
                String path = file.getPath();
                FileEntry fileEntry = new FileEntry();
                fileEntry.path = path;
                // The title is the last path segment.
                int lastIndexOf = path.lastIndexOf(File.separator);
                if (lastIndexOf >= 0) {
                    path = path.substring(lastIndexOf + 1, path.length());
                }
                fileEntry.title = path;
                arrayList4.add(fileEntry);
            }
        }
        // /storage/emulated/0 is added when listing /storage/emulated if not already present.
        if (str.equals("/storage/emulated")) {
            FolderItem folderItem4 = new FolderItem("/storage/emulated/0");
            if (!arrayList3.contains(folderItem4)) {
                arrayList3.add(folderItem4);
            }
        }
        if (arrayList3.size() > 0) {
            try {
                Collections.sort(arrayList3, MediaItem2.comparator);
            } catch (Exception e2) {
                BPUtils.reportError(e2);
            }
        }
        if (arrayList4.size() > 1) {
            try {
                Collections.sort(arrayList4, MediaItem2.comparator);
            } catch (Exception e3) {
                BPUtils.reportError(e3);
            }
        }
        // Folders come before files in the result.
        arrayList3.addAll(arrayList4);
        return arrayList3;
    }

    /**
     * Lists a folder's subfolders and tracks. z2 turns on track counting for subfolders, and with
     * counting z drops folders without tracks; z3 forces the file-system listing even with the
     * library database on.
     */
    public static ArrayList listFolderEntries(String str, FragmentActivity fragmentActivity, boolean z, boolean z2, boolean z3) {
        if (str == null) {
            return null;
        }
        if (!z3 && LibraryDatabase.isDatabaseEnabled(fragmentActivity)) {
            return LibraryDatabase.queryFolderEntries(fragmentActivity, str);
        }
        System.currentTimeMillis();
        File[] listFiles = new File(str).listFiles(DEFAULT_FILTER);
        int i2 = 1;
        // When the folder is empty or unlistable, the synthetic roots are returned;
        // /storage/emulated/0 only when it holds tracks.
        if (listFiles == null || listFiles.length == 0) {
            ArrayList arrayList = new ArrayList(0);
            if (str.equals("/storage/emulated")) {
                int countTracksInFolder = countTracksInFolder(fragmentActivity, "/storage/emulated/0");
                if (countTracksInFolder > 0) {
                    FolderItem folderItem = new FolderItem("/storage/emulated/0");
                    folderItem.trackCount = countTracksInFolder;
                    arrayList.add(folderItem);
                    return arrayList;
                }
            } else if ("/storage".equalsIgnoreCase(str)) {
                for (String str2 : ScannerFolderSelectActivity.getStorageDirectories(fragmentActivity)) {
                    if (str2.endsWith("/")) {
                        str2 = str2.substring(0, str2.length() - 1);
                    }
                    if (str2.startsWith(str)) {
                        FolderItem folderItem2 = new FolderItem(str2);
                        folderItem2.trackCount = countTracksInFolder(fragmentActivity, str2);
                        arrayList.add(folderItem2);
                    }
                }
            } else if (str.equals("/")) {
                FolderItem folderItem3 = new FolderItem("/storage");
                folderItem3.trackCount = countTracksInFolder(fragmentActivity, "/storage");
                arrayList.add(folderItem3);
            }
            return arrayList;
        }
        ArrayList arrayList2 = new ArrayList(listFiles.length);
        ArrayList arrayList3 = new ArrayList();
        int availableProcessors = Runtime.getRuntime().availableProcessors();
        // Counting runs in parallel only with more than two processors and more than two entries.
        boolean z4 = availableProcessors > 2 && listFiles.length > 2;
        ArrayList arrayList4 = z4 ? new ArrayList() : null;
        for (File file : listFiles) {
            String path = file.getPath();
            if (file.isDirectory()) {
                if (z2) {
                    if (!z4) {
                        int countTracksInFolder2 = countTracksInFolder(fragmentActivity, path);
                        if (countTracksInFolder2 > 0) {
                            FolderItem folderItem4 = new FolderItem(path);
                            folderItem4.trackCount = countTracksInFolder2;
                            arrayList2.add(folderItem4);
                        } else if (!z) {
                            FolderItem folderItem5 = new FolderItem(path);
                            folderItem5.trackCount = countTracksInFolder2;
                            arrayList2.add(folderItem5);
                        }
                    } else {
                        arrayList4.add(path);
                    }
                } else {
                    arrayList2.add(new FolderItem(path));
                }
            } else {
                arrayList3.add(path);
            }
        }
        if (str.equals("/storage/emulated")) {
            int countTracksInFolder3 = countTracksInFolder(fragmentActivity, "/storage/emulated/0");
            if (countTracksInFolder3 > 0) {
                FolderItem folderItem6 = new FolderItem("/storage/emulated/0");
                folderItem6.trackCount = countTracksInFolder3;
                if (!arrayList2.contains(folderItem6)) {
                    arrayList2.add(folderItem6);
                }
            }
        }
        // Count the tracks of the subfolders in parallel, a few folders per task
        if (z4 && arrayList4 != null && !arrayList4.isEmpty()) {
            ArrayList arrayList5 = new ArrayList(availableProcessors);
            // Batch size: 1 with fewer folders than processors, 3 above 25 folders, else 2. A
            // batch is sent once it exceeds that size, so it holds one more: 30 folders on 8 cores
            // give seven batches of 4 and one of 2.
            int i3 = arrayList4.size() < availableProcessors ? 1 : arrayList4.size() > 25 ? 3 : 2;
            ArrayList arrayList6 = new ArrayList(i3);
            Iterator it = arrayList4.iterator();
            while (it.hasNext()) {
                arrayList6.add((String) it.next());
                if (arrayList6.size() > i3) {
                    arrayList5.add(BPUtils.backgroundExecutor.submit(new MultiTaskCallable(fragmentActivity, arrayList6)));
                    arrayList6 = new ArrayList(i3);
                }
            }
            if (!arrayList6.isEmpty()) {
                arrayList5.add(BPUtils.backgroundExecutor.submit(new MultiTaskCallable(fragmentActivity, arrayList6)));
            }
            Iterator it2 = arrayList5.iterator();
            while (it2.hasNext()) {
                try {
                    // Results are collected in submission order; a failed batch is reported and
                    // its folders are left out.
                    arrayList2.addAll((Collection) ((Future) it2.next()).get());
                } catch (InterruptedException e) {
                    BPUtils.reportError(e);
                } catch (ExecutionException e2) {
                    BPUtils.reportError(e2);
                }
            }
        }
        if (arrayList2.size() > 1) {
            try {
                Collections.sort(arrayList2, MediaItem2.comparator);
            } catch (Exception e3) {
                BPUtils.reportError(e3);
            }
        }
        // With the library database, tracks come from its folder entries, not the file list.
        if (LibraryDatabase.isDatabaseEnabled(fragmentActivity)) {
            ArrayList queryFolderEntries = LibraryDatabase.queryFolderEntries(fragmentActivity, str);
            if (queryFolderEntries != null) {
                arrayList2.addAll(queryFolderEntries);
            }
        } else if (arrayList3.size() > 999) {
            // Too many files for one IN (...) query
            return listFolderFromMediaStore(str, fragmentActivity, z);
        } else {
            if (arrayList3.size() > 0) {
                try {
                    // More than 999 files go to the LIKE listing; 999 is SQLite's long-standing
                    // default cap on bound parameters, one per file here.
                    String[] strArr = (String[]) arrayList3.toArray(new String[arrayList3.size()]);
                    int length2 = strArr.length;
                    String str3 = "";
                    if (length2 >= 1) {
                        // The builder holds _data IN ( plus one ? and a comma per extra file; i2
                        // starts at 1 because the first ? is already written. Three files give
                        // _data IN (?,?,?).
                        StringBuilder sb = new StringBuilder((length2 * 2) + 9);
                        sb.append("_data IN (?");
                        while (i2 < length2) {
                            sb.append(",?");
                            i2++;
                        }
                        sb.append(")");
                        str3 = sb.toString();
                    }
                    // Order from Track_Sorting_Folder, defaulting to path ascending.
                    Cursor query = fragmentActivity.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, str3, strArr, getTrackSortOrder(fragmentActivity, "Folder", "_data ASC"));
                    if (query != null) {
                        if (query.getCount() == 0) {
                            query.close();
                        } else {
                            query.moveToFirst();
                            do {
                                Track trackById = LibraryHelper.getTrackById(fragmentActivity, query.getInt(0));
                                if (trackById != null) {
                                    arrayList2.add(trackById);
                                }
                            } while (query.moveToNext());
                            query.close();
                        }
                    }
                } catch (Throwable th2) {
                    boolean z6 = BPUtils.sdkAtLeast22;
                    // Any failure falls back to the LIKE-based listing.
                    return listFolderFromMediaStore(str, fragmentActivity, z);
                }
            }
        }
        boolean z5 = BPUtils.sdkAtLeast22;
        return arrayList2;
    }

    /**
     * Lists a folder from MediaStore: subfolders, only those with tracks when z is set, then
     * tracks lying directly in the folder.
     */
    public static ArrayList listFolderFromMediaStore(String str, FragmentActivity fragmentActivity, boolean z) {
        if (str == null) {
            return null;
        }
        File[] listFiles = new File(str).listFiles(DEFAULT_FILTER);
        if (listFiles == null || listFiles.length == 0) {
            return new ArrayList<>(0);
        }
        ArrayList arrayList = new ArrayList(listFiles.length);
        for (File file : listFiles) {
            if (file.isDirectory()) {
                if (z) {
                    int countTracksInFolder = countTracksInFolder(fragmentActivity, file.getPath());
                    if (countTracksInFolder > 0) {
                        FolderItem folderItem = new FolderItem(file.getPath());
                        folderItem.trackCount = countTracksInFolder;
                        arrayList.add(folderItem);
                    }
                } else {
                    arrayList.add(new FolderItem(file.getPath()));
                }
            }
        }
        if (arrayList.size() > 1) {
            try {
                Collections.sort(arrayList, MediaItem2.comparator);
            } catch (Exception e) {
                BPUtils.reportError(e);
            }
        }
        String baseSelection = LibraryHelper.getBaseSelection(fragmentActivity);
        if (baseSelection != null) {
            baseSelection = baseSelection + " AND ";
        } else {
            baseSelection = "";
        }
        // The prefix match also catches subfolders and siblings sharing the prefix, so rows are
        // filtered below.
        StringBuilder builder = Utils.newBuilderWith(baseSelection, "_data LIKE ('").append(BPUtils.escapeQuotes(str)).append("%')");
        String sb = builder.toString();
        String trackSortOrder = getTrackSortOrder(fragmentActivity, "Folder", "_data");
        String[] strArr = new String[]{"_id", "_data"};
        Cursor safeQuery = safeQuery(fragmentActivity, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, strArr, sb, null, trackSortOrder);
        if (safeQuery != null) {
            if (safeQuery.getCount() == 0) {
                safeQuery.close();
            } else {
                safeQuery.moveToFirst();
                do {
                    String string = safeQuery.getString(1);
                    if (string == null) {
                        string = "";
                    } else {
                        // The parent is cut at the last separator: for folder /music/a,
                        // /music/a/x.mp3 is kept while /music/a/b/y.mp3 and /music/ab/z.mp3 are
                        // dropped.
                        string = string.substring(0, string.lastIndexOf(File.separatorChar));
                    }
                    // Only tracks lying directly in this folder, not in its subfolders
                    if (string.equals(str)) {
                        Track trackById = LibraryHelper.getTrackById(fragmentActivity, safeQuery.getInt(0));
                        if (trackById != null) {
                            arrayList.add(trackById);
                        }
                    }
                } while (safeQuery.moveToNext());
                safeQuery.close();
            }
        }
        return arrayList;
    }

    /**
     * j is the playlist id and j2 the track id; true when the track is a member, false on bad
     * input or errors.
     */
    public static boolean isTrackInPlaylist(long j, long j2, Context context) {
        boolean z = false;
        if (context == null || j2 == -1 || j == -1) {
            return false;
        }
        if (LibraryDatabase.isDatabaseEnabled(context)) {
            Cursor cursor = null;
            try {
                SQLiteOpenHelper helper = LibraryDatabase.getHelper(context);
                if (helper == null) {
                    return false;
                }
                // Both ids are inlined as numbers into the selection.
                cursor = helper.getReadableDatabase().query("audio_playlists_map", new String[]{"track_id"}, "playlist_id = " + j + " AND track_id = " + j2, null, null, null, null);
                if (cursor == null) {
                    return false;
                } else if (cursor.getCount() > 0) {
                    z = true;
                }
            } catch (SQLiteException e) {
                try {
                    boolean z2 = BPUtils.sdkAtLeast22;
                    if (cursor != null) {
                        cursor.close();
                    }
                    return false;
                } catch (Throwable th) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    throw th;
                }
            } catch (SecurityException e2) {
                boolean z3 = BPUtils.sdkAtLeast22;
                if (cursor != null) {
                    cursor.close();
                }
                return false;
            } catch (Throwable th3) {
                try {
                    BPUtils.reportError(th3);
                    if (cursor != null) {
                        cursor.close();
                    }
                    return false;
                } catch (Throwable th4) {
                    if (cursor == null) {
                        throw th4;
                    }
                    cursor.close();
                    throw th4;
                }
            }
            // The cursor is non-null here because the null case returned above.
            cursor.close();
            return z;
        }
        String[] strArr = {String.valueOf(j2)};
        try {
            Uri contentUri = MediaStore.Audio.Playlists.Members.getContentUri("external", j);
            Cursor query = safeQuery(context, contentUri, new String[]{"audio_id"}, "audio_id=?", strArr, null);
            if (query != null) {
                if (query.getCount() > 0) {
                    z = true;
                }
                query.close();
                return z;
            }
        } catch (Exception e3) {
        }
        return false;
    }

    public static void playPlaylist(Context context, long j) {
        if (j != -1 && context != null) {
            LibraryHelper.playTrackList(context, getPlaylistSongs(context, j), false);
        }
    }

    /**
     * Hands the list to ArtworkLoadTask on the background executor; a playlist is required unless
     * z is set. The application context is stored so the task does not hold the activity.
     */
    public static void scanFilesInBackground(FragmentActivity fragmentActivity, List list, Playlist playlist, boolean z) {
        if (fragmentActivity != null && !BPUtils.isListEmpty(list) && (playlist != null || z)) {
            ThreadPoolExecutor executor = BPUtils.backgroundExecutor;
            ArtworkLoadTask task = new ArtworkLoadTask();
            task.source = fragmentActivity.getApplicationContext();
            task.item = list;
            task.target = playlist;
            task.flag = z;
            executor.execute(task);
        }
    }

    /**
     * Same task with a single path string in extra and flag off.
     */
    public static void scanPathInBackground(Context context, String str, Playlist playlist) {
        if (context != null && !BPUtils.isStringEmpty(str) && playlist != null) {
            ThreadPoolExecutor executor = BPUtils.backgroundExecutor;
            ArtworkLoadTask task = new ArtworkLoadTask();
            task.source = context.getApplicationContext();
            task.extra = str;
            task.target = playlist;
            task.flag = false;
            executor.execute(task);
        }
    }

    /**
     * Wraps ContentResolver.query so any exception becomes null; callers handle null as no result.
     */
    public static final Cursor safeQuery(Context context, Uri uri, String[] strArr, String str, String[] strArr2, String str2) {
        try {
            return context.getContentResolver().query(uri, strArr, str, strArr2, str2);
        } catch (Exception unused) {
            return null;
        }
    }

    /**
     * Lists a document tree folder by URI: subfolders, counted when z2 with empty ones kept unless
     * z, then the library database's entries for that URI.
     */
    public static ArrayList listDocumentFolder(DocumentFile documentFile, FragmentActivity fragmentActivity, boolean z, boolean z2) {
        if (documentFile == null) {
            return null;
        }
        System.currentTimeMillis();
        ArrayList arrayList = new ArrayList();
        for (DocumentFile documentFile2 : documentFile.listFiles()) {
            String uri = documentFile2.getUri().toString();
            if (documentFile2.isDirectory()) {
                if (z2) {
                    int countTracksInFolder = countTracksInFolder(fragmentActivity, uri);
                    if (countTracksInFolder > 0) {
                        arrayList.add(new FolderItem(countTracksInFolder, uri, documentFile2.getName()));
                    } else if (!z) {
                        arrayList.add(new FolderItem(uri, countTracksInFolder));
                    }
                } else {
                    arrayList.add(new FolderItem(uri));
                }
            }
        }
        ArrayList queryFolderEntries = LibraryDatabase.queryFolderEntries(fragmentActivity, documentFile.getUri().toString());
        if (queryFolderEntries != null) {
            arrayList.addAll(queryFolderEntries);
        }
        boolean z3 = BPUtils.sdkAtLeast22;
        return arrayList;
    }

    /**
     * Adds an album at the end of the queue. Without merged albums the tracks are added by id and
     * the playlist change announced; with merged albums they load by title without that notice.
     * The queue change is always announced.
     */
    public static void queueAlbum(FragmentActivity activity, Album album) {
        if(activity == null || album == null) return;

        boolean changedQueue = false;

        if(album.mergedAlbums==null || album.mergedAlbums.size()<=0) {
            addAlbumTracks(activity, album.id);

            List<Album> children = album.mergedAlbums;
            if(children != null) {
                for(Album child : children) {
                    if(child == null) continue;
                    addAlbumTracks(activity, child.id);
                }
            }
            changedQueue = true;
        } else {
            updateAlbumTracks(activity, album.title);
        }

        if(changedQueue)
            PlaybackController.instance.notifyPlaylistChanged();

        PlaybackController.instance.notifyQueueChanged();
    }

    /**
     * @param name  path of the playlist file, or null
     * @param playlistName Playlist Name. Creates if not available
     * @param songs ArrayList of tracks
     * @return 1 on success, 4 on failure
     */
    public static int savePlaylist(Context context, String name, String playlistName, ArrayList songs) {
        // A primary: prefix, eight characters, is stripped: primary:Road Trip becomes Road Trip.
        if (playlistName.startsWith("primary:")) {
            playlistName = playlistName.substring(8, playlistName.length());
        }

        // Favorites are not recreated: missing tracks are appended to the existing playlist, or it
        // is created with the songs.
        if (playlistName.equals("BlackPlayer Favorites")) {
            ArrayList songIds = getQueueSongs(context);

            Playlist p = getFavoritesPlaylist2(context);
            if (p == null) {
                if (!createPlaylist(context, playlistName, null, songs)) {
                    return 4;
                }
            } else {

                Track t;
                for(Object item : songs) {
                    t = (Track) item;
                    // Tracks already in the playlist are skipped
                    if(!songIds.contains(t)) {
                        addTrackToPlaylistEnd(context, p, t);
                    }
                }
            }

        } else if (!createPlaylist(context, playlistName, (name!=null&&name.endsWith(".m3uBackup")) ? null : name, songs)) {
            // A .m3uBackup path is not recorded as the playlist's file, so backups stay separate
            // from the playlist.
            return 4;
        }

        return 1;
    }

    /**
     * Counts tracks whose path starts with the folder, subfolders included; 0 on any error.
     */
    public static int countTracksInFolder(Context context, String folder) {
        Cursor cursor;
        int count = 0;

        try {
            // Quotes are escaped because the folder is inlined into a quoted LIKE pattern.
            folder = BPUtils.escapeQuotes(folder);

            // New database
            if (LibraryDatabase.useDatabase(context)) {
                String[] projection = new String[]{"count(*)"};

                // A trailing separator keeps /music/a from matching /music/ab; with
                // Prefs.saf4SdCard on, the folder is matched as given.
                if(!Prefs.saf4SdCard(context) && !folder.endsWith(File.separator)) {
                    folder += File.separator;
                }

                SQLiteOpenHelper database = LibraryDatabase.getHelper(context);
                if (database == null) {
                    return count;
                }

                String selection = "data LIKE ('"+folder+"%')";

                cursor = database.getReadableDatabase().query(
                            "audio", projection, selection, null, null, null, null);
                if (cursor != null && cursor.getCount() != 0) {
                    cursor.moveToFirst();
                    count = cursor.getInt(0);
                }
                if(cursor != null) {
                    cursor.close();
                }

                return count;
            }

            // External database
            String[] projection = new String[]{"count(*)"};
            // From API 29 the rows are fetched and counted rather than read from a count(*)
            // column.
            if(BPUtils.sdkAtLeast29)
                projection = new String[]{};

            String selection = LibraryHelper.getBaseSelection(context);
            if(selection!=null)
                selection += " AND ";
            else
                selection = "";

            if(!folder.endsWith(File.separator))
                folder += File.separator;

            selection += "_data LIKE ('"+folder+"%')";

            cursor = safeQuery(context,
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                    selection, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();

                if(BPUtils.sdkAtLeast29)
                    count = cursor.getCount();
                else
                    count = cursor.getInt(0);
            }
            if(cursor != null) {
                cursor.close();
            }

            return count;
        } catch (SQLException e) {
            // Ignored
        } catch (Exception e) {
            BPUtils.reportError(e);
        }
        return 0;
    }

    /**
     * Adds every MediaStore track of an album name to the queue in Track_Sorting_Album order; an
     * unresolved id is queued by path.
     */
    public static void updateAlbumTracks(Context context, String albumName) {

        if(context == null || albumName == null) {
            return;
        }

        String selection = LibraryHelper.addBaseSelection(context, "album =?");

        Cursor cursor = safeQuery(context,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SONG_PROJECTION, selection, new String[]{albumName}, getTrackSortOrder(context, "Album", "track"));
        while (cursor != null && cursor.moveToNext()) {
            long id = cursor.getLong(0);
            Track t = LibraryHelper.getTrackById(context, id);
            if (t != null) {
                PlaybackController.instance.addTrack(t);
            } else {
                PlaybackController.instance.addTrackPath(cursor.getString(1),
                        cursor.getLong(0));
            }
        }

        if(cursor != null) {
            cursor.close();
        }
    }

    public static boolean isCrossfadeEnabled(Context context) {
        if (!initPreferences(context))
            return false;

        return bassBoostPrefs.getBoolean("enable_crossfading", false);
    }

    /**
     * Returns tracks under the folder, subfolders included; null when none or on error.
     */
    public static ArrayList getTracksInFolder(Context context, String folder) {
        if (context == null || folder == null)
            return null;

        folder = BPUtils.escapeQuotes(folder);
        if(!Prefs.saf4SdCard(context)) {

            if (!folder.endsWith(File.separator))
                folder = Utils.concatStrings(folder, File.separator);
        }

        //new database
        if (LibraryDatabase.useDatabase(context)) {
            String sortOrder = getTrackSortOrder(context, "Folder_Custom", "data");
            return LibraryDatabase.queryTracks(context, Utils.concat3Strings("data LIKE ('", folder, "%')"), sortOrder, null, null);
        }

        try {
            String selection = LibraryHelper.getBaseSelection(context);

            if(selection!=null)
                selection += " AND ";
            else
                selection = "";

            selection += "_data LIKE ('" + folder + "%')";
            String[] projection = {"_id"};

            // The MediaStore path ignores the sort preference and always orders by _data.
            String sortOrder = "_data";

            Cursor cursor = safeQuery(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                    selection, null, sortOrder);

            if (cursor == null) {
                return null;
            }
            if (cursor.getCount() == 0) {
                cursor.close();
                return null;
            }

            cursor.moveToFirst();
            ArrayList trackList = new ArrayList(cursor.getCount());
            do {
                long currentId = cursor.getLong(0);
                Track trackFromTrackId = LibraryHelper.getTrackById(context, currentId);
                if(trackFromTrackId!=null)
                    trackList.add(trackFromTrackId);

            } while (cursor.moveToNext());

            cursor.close();
            return trackList;
        } catch (Exception e) {
            BPUtils.reportError(e);
            return null;
        }

    }

    /**
     * Adds an album's tracks to the end of the queue; unresolved MediaStore ids are queued by
     * path.
     */
    public static void addAlbumTracks(Context context, long albumId) {
        if(context == null || albumId == -1) {
            return;
        }

        //new database
        if (LibraryDatabase.useDatabase(context)) {
            ArrayList songs = LibraryDatabase.getAlbumTracks(context, albumId);
            if (songs != null) {
                for (Object t : songs) {
                    PlaybackController.instance.addTrack((Track) t);
                }
            }

            return;
        }

        final String selection = LibraryHelper.addBaseSelection(context, "album_id == " + albumId);
        String sortOrder = getTrackSortOrder(context, "Album", "track");
        Cursor cursor = safeQuery(context,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, SONG_PROJECTION, selection, null, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                Track t = LibraryHelper.getTrackById(context, id);
                if (t != null) {
                    PlaybackController.instance.addTrack(t);
                } else {
                    PlaybackController.instance.addTrackPath(cursor.getString(1),
                            cursor.getLong(0));
                }
            }

            cursor.close();
        }

    }

    /**
     * Deletes a genre. In the library database its row goes and its tracks are reset to no genre
     * with id -1; true only when some track was updated, so a genre without tracks returns false
     * after its row is gone.
     */
    public static final boolean deleteGenre(Context context, long id) {
        if (context == null || id == -1) {
            return false;
        }

        //new database
        if (LibraryDatabase.useDatabase(context)) {
            try {
                SQLiteOpenHelper database = LibraryDatabase.getHelper(context);

                if (database == null) {
                    return false;
                }

                SQLiteDatabase db = database.getWritableDatabase();
                db.delete("audio_genres", "id= " + id, null);

                final ContentValues values = new ContentValues();

                values.put("genre", (String) null);
                values.put("genre_id", -1);

                final int rowCount = db.update("audio", values, "genre_id= "
                        + id, null);

                return rowCount > 0;
            } catch(Throwable t) {
                BPUtils.reportError(t);
                return false;
            }
        }

        try {
            ContentResolver cr = context.getContentResolver();

            try {
                Uri u = MediaStore.Audio.Genres.Members.getContentUri(
                        "external", id);
                // Members are removed first, then the genre row; the result reflects the genre
                // row.
                cr.delete(u, null, null);
            } catch (SQLiteException e) {
                BPUtils.reportError(e);
            }

            return cr.delete(
                    MediaStore.Audio.Genres.getContentUri("external"),
                    MediaStore.Audio.Genres._ID + "=?",
                    new String[]{String.valueOf(id)}
            ) > 0;
        } catch (SQLiteException e) {
            // Retry once
            try {
                // An SQLite error triggers one retry of both deletes.
                BPUtils.reportError(e);
                ContentResolver cr = context.getContentResolver();

                Uri u = MediaStore.Audio.Genres.Members.getContentUri(
                        "external", id);
                cr.delete(u, null, null);

                return cr.delete(
                        MediaStore.Audio.Genres.getContentUri("external"),
                        MediaStore.Audio.Genres._ID + "=?",
                        new String[]{String.valueOf(id)}) > 0;
            } catch (Exception e2) {
                BPUtils.reportError(e2);
                return false;
            }
        }
    }

    /**
     * Looks a genre up by exact name; the text * Multiple Genres found * is treated as no genre.
     */
    public static Genre getGenreByName(Context context, String name) {
        Genre genre = null;
        if (context != null && name != null && !name.equals("* Multiple Genres found *")) {
            //new database
            if (LibraryDatabase.useDatabase(context)) {
                try {
                    SQLiteOpenHelper database = LibraryDatabase.getHelper(context);
                    if (database != null) {
                        Cursor cursor = database.getReadableDatabase()
                                .query("audio_genres", new String[]{"id", "name"}, "name= ?", new String[]{name}, null,
                                        null, "name");
                        if (cursor != null) {
                            if (cursor.getCount() == 0) {
                                cursor.close();
                                return null;
                            }
                            cursor.moveToFirst();
                            long id = cursor.getLong(0);
                            String genreName = cursor.getString(1);
                            Genre result = new Genre(genreName, id);
                            cursor.close();
                            return result;
                        }
                    }
                } catch (SQLiteException e) {
                    // Ignored
                } catch (SecurityException e) {
                    // Ignored
                } catch (Throwable e) {
                    BPUtils.reportError(e);
                }
                return null;
            }

            String[] projection = {"_id", "name"};
            Cursor cursor = safeQuery(context, MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, projection, "name =?",
                    new String[]{name}, "name");
            if (cursor == null) {
                return null;
            }
            cursor.moveToFirst();
            if (cursor.getCount() > 0) {
                long id = cursor.getLong(0);
                String genreName = cursor.getString(1);
                genre = new Genre(genreName, id);
            }
            cursor.close();
        }
        return genre;
    }

    /**
     * Appends an artist, album artist or composer's tracks; null shows a message on the main
     * thread.
     */
    public static void playArtistEntry(FragmentActivity activity, MediaItem2 artist) {
        if (activity == null) {
            return;
        }

        if (artist == null) {
            if (BPUtils.isMainThread())
                BPUtils.showShortToast(activity, R.string.Artist_not_found);
            return;
        }

        if (artist instanceof ArtistItem) {
            playArtist(activity, artist.id, false);
            return;
        }
        if (artist instanceof AlbumItem) {
            LibraryHelper.appendTracks(activity, LibraryDatabase.getAlbumArtistTracks(activity, artist.id));
            return;
        }
        if (artist instanceof GenreItem) {
            LibraryHelper.appendTracks(activity, LibraryDatabase.getComposerTracks(activity, artist.id));
        }
    }

    /**
     * Deletes a playlist's members, then its row; with file commit on, the file is removed through
     * commitDelete after success.
     */
    public static boolean deletePlaylist(Context context, Playlist playlist) {
        try {
            if (playlist != null && playlist.id != -1 && context != null) {
                if (LibraryDatabase.useDatabase(context)) {
                    return LibraryDatabase.deletePlaylist(context, playlist);
                }

                final Uri uri = MediaStore.Audio.Playlists.Members
                        .getContentUri("external", playlist.id);
                context.getContentResolver().delete(uri, null, null);
                ContentResolver cr = context.getContentResolver();
                String[] args = new String[1];
                args[0] = String.valueOf(playlist.id);

                final int deleted = cr
                        .delete(MediaStore.Audio.Playlists
                                        .getContentUri("external"), "_id=?",
                                args);

                if (deleted >= 1) {
                    if (isPlaylistCommitEnabled(context)) {
                        playlist.commitDelete(context);
                    }
                    return true;
                }
            }
            return false;
        } catch (IllegalStateException | UnsupportedOperationException e) {
            BPUtils.reportError(e);
        } catch (SQLException e) {
            // Ignored
        } catch (Throwable t) {
            BPUtils.reportError(t);
        }
        return false;
    }

    /**
     * Get the genre name of a track
     *
     * @param trackId id of the track
     * @return a genre string
     */
    public static String getGenreName(long trackId, FragmentActivity context) {
        String genre = null;

        if (LibraryDatabase.useDatabase(context)) {
            return LibraryDatabase.getGenreName(context, trackId);
        }

        // The MediaStore path reads the track's genres sub-URI, audio/media/<id>/genres, sorted by
        // name, and returns the first name.
        final String[] projection = {"name"};
        final Cursor cursor = safeQuery(context,
                ContentUris.withAppendedId(MediaStore.Audio.Media
                        .getContentUri("external"), (int) trackId).buildUpon()
                        .appendPath("genres").build(), projection, null,
                null, "name");
        if (cursor == null) {
            return null;
        } else {
            cursor.moveToFirst();
        }

        if (cursor.getCount() > 0) {
            try {
                genre = cursor.getString(0);
            } catch (Exception e1) {
                return null;
            }
        }
        cursor.close();
        return genre;
    }

    /**
     * Adds an artist's tracks next in the queue when enqueue is set, otherwise at its end. False
     * for no context, id -1 or no tracks.
     */
    public static boolean playArtist(Context context, long artist, boolean enqueue) {

        if(context == null) {
            return false;
        }

        if(artist == -1) {
            if(BPUtils.isMainThread())
                BPUtils.showShortToast(context, R.string.Artist_not_found);

            return false;
        }

        //new database
        if (LibraryDatabase.useDatabase(context)) {
            ArrayList artistSongs = LibraryDatabase.getArtistTracks(context, artist);

            if(enqueue)
                return LibraryHelper.enqueueTracks(context, artistSongs);
            else
                return LibraryHelper.appendTracks(context, artistSongs);
        }

        String selection = LibraryHelper.addBaseSelection(context, "artist_id == " + artist);
        String sortOrder = getTrackSortOrder(context, "Artist", "album,track");
        Cursor songCursor = safeQuery(context,
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ARTIST_PROJECTION, selection, null, sortOrder);
        if (songCursor != null) {
            if (songCursor.getCount() == 0) {
                songCursor.close();
                return false;
            }

            PlaybackController playback = PlaybackController.instance;

            if (enqueue) {
                int count = songCursor.getCount();

                long[] ids = new long[count];
                String[] paths = new String[songCursor.getCount()];
                int counter = 0;

                while (songCursor.moveToNext()) {
                    ids[counter] = songCursor.getLong(0);
                    paths[counter] = songCursor.getString(1);
                    counter++;
                }

                // Inserted in reverse so the tracks end up in their original order
                for (int i = count - 1; i >= 0; i--) {
                    String path = paths[i];
                    long id = ids[i];

                    // Rows with a null path or id 0 or -1 are skipped.
                    if (path != null && id != 0 && id != -1) {
                        // upcomingQueue and originalQueue are changed under the same lock so
                        // they stay in step while shuffled.
                        synchronized (playback.lock) {
                            QueueItem item = new QueueItem(path, id);
                            playback.upcomingQueue.append(item);
                            // Shuffle mode 1 keeps originalQueue in step, so turning shuffle off
                            // still contains the new items.
                            if (playback.shuffleMode == 1) {
                                playback.originalQueue.append(item);
                            }
                        }
                    }
                }
            } else {
                while(songCursor.moveToNext()) {
                    long id = songCursor.getLong(0);
                    Track t = LibraryHelper.getTrackById(context, id);
                    if (t != null) {
                        PlaybackController.instance.addTrack(t);
                    } else {
                        PlaybackController.instance.addTrackPath(songCursor.getString(1),
                                songCursor.getLong(0));
                    }
                }
            }

            // Listeners learn of the change; history is updated only for enqueue.
            playback.notifyPlaylistChanged();
            if (enqueue) {
                playback.notifyHistory(true);
            }

            PlaybackController.instance.notifyQueueChanged();
            songCursor.close();

        } else {
            return false;
        }

        return true;
    }

    /**
     * Export the playlist to the given file
     *
     * @return Absolute Path of the written file, or null
     */
    public static String exportPlaylist(Context context, String path, Playlist subPlaylist, boolean absolutePaths) throws CannotWriteException {

        if (context == null || path == null || subPlaylist == null) {
            return null;
        }

        // An empty playlist shows No tracks found and returns null.
        ArrayList tracks = getPlaylistSongs(context, subPlaylist.id);
        if (tracks.isEmpty()) {
            try {
                BPUtils.showShortToast(context, R.string.No_Tracks_found);
            } catch (Throwable t) {
                BPUtils.showToast(context, "Error Export Playlist! No Tracks found.", 0);
                BPUtils.reportError(t);
            }
            return null;
        }

        File playlistFile = new File(path);

        // absolutePaths is passed to writePlaylistFile as useGivenFile, so true writes exactly to
        // path.
        if(writePlaylistFile(context, tracks, playlistFile, subPlaylist, absolutePaths)) {
            return playlistFile.getAbsolutePath();
        }

        return null;
    }

    /**
     * Get the tracks of a genre
     *
     * @param genreId id of the genre
     * @return list of the genre's tracks, null on invalid parameters
     */
    public static final ArrayList getGenreTracks(Context context, long genreId) {
        if (context == null || genreId == -1) {
            return null;
        }

        if (LibraryDatabase.useDatabase(context)) {
            return LibraryDatabase.getGenreTracks(context, genreId);
        }

        final Cursor cursor = safeQuery(context, MediaStore.Audio.Genres.Members
                .getContentUri("external", genreId), new String[]{
                "_id"}, LibraryHelper.getBaseSelection(context), null, getTrackSortOrder(context, "Genre", "album_key ASC, track"));
        if (cursor == null) {
            return new ArrayList(0);
        }
        ArrayList trackList = new ArrayList(cursor.getCount());
        if (cursor.moveToFirst()) {
            do {
                long currentId = cursor.getLong(0);
                Track trackFromTrackId = LibraryHelper.getTrackById(context, currentId);
                if(trackFromTrackId!=null)
                    trackList.add(trackFromTrackId);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return trackList;
    }

    public static boolean playFolder(String folderPath, FragmentActivity activity, boolean queue) {
        if (activity != null && !TextUtils.isEmpty(folderPath)) {
            if (queue) {
                return LibraryHelper.queueTracks(activity, getTracksInFolder(activity, folderPath));
            }
            return LibraryHelper.playTrackList(activity, getTracksInFolder(activity, folderPath), false);
        }
        return false;
    }

    /**
     * Writes tracks to a playlist file, creating or replacing it directly or through DocumentFile
     * when direct access fails. Returns false only for a directory; any failure is reported and
     * rethrown as CannotWriteException.
     */
    public static boolean writePlaylistFile(Context context, List tracks, File file, Playlist playlist,
            boolean useGivenFile) throws CannotWriteException {
        // Unless useGivenFile is set, a playlist that exports to a new .m3u redirects the write to
        // that file.
        if (!useGivenFile && playlist != null && exportPlaylistToM3u(context, playlist, false)) {
            file = playlist.getFile();
        }
        boolean debug = BPUtils.DEBUG;
        try {
            OutputStream stream;
            if (!file.exists()) {
                try {
                    file.getParentFile().mkdirs();
                } catch (Throwable t) {
                    BPUtils.reportError(t);
                }
                if (!file.createNewFile()) {
                    // The file cannot be created directly, so create it through the parent DocumentFile.
                    DocumentFile parentDocument = TagEditorFragment.findDocumentFile(context, file.getParentFile(), false);
                    if (parentDocument == null) {
                        throw new CannotWriteException("Parent DocumentFile not found");
                    }
                    if (!parentDocument.canWrite()) {
                        throw new CannotWriteException("Cannot write to Parent DocumentFile");
                    }
                    String name = file.getName();
                    String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
                    // The MIME type is looked up from the extension; an unknown one passes null.
                    DocumentFile newDocument = parentDocument.createFile(fileExtensionFromUrl != null
                            ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtensionFromUrl) : null, name);
                    if (newDocument == null) {
                        throw new CannotWriteException("Failed to create new DocumentFile, " + name);
                    }
                    stream = context.getContentResolver().openOutputStream(newDocument.getUri());
                } else {
                    stream = new FileOutputStream(file);
                }
            } else {
                try {
                    if (file.isDirectory()) {
                        return false;
                    }
                } catch (Throwable t) {
                    BPUtils.reportError(t);
                }
                if (!file.canWrite()) {
                    // Replace the existing file through its DocumentFile.
                    System.currentTimeMillis();
                    DocumentFile document = TagEditorFragment.findDocumentFile(context, file, false);
                    boolean debugLookup = BPUtils.DEBUG;
                    if (document == null) {
                        throw new CannotWriteException("Document File not Found.");
                    }
                    if (!document.canWrite() || document.isDirectory()) {
                        throw new CannotWriteException("Cannot write to DocumentFile.");
                    }
                    DocumentFile parentFile = document.getParentFile();
                    String name = document.getName();
                    String type = document.getType();
                    // An unwritable file is replaced: the document is deleted and recreated with
                    // the same name and type before writing.
                    if (parentFile == null || !document.delete()) {
                        throw new CannotWriteException("Folder not found or failed to Delete DocumentFile.");
                    }
                    DocumentFile newDocument = parentFile.createFile(type, name);
                    if (newDocument == null) {
                        throw new CannotWriteException("Failed to create new DocumentFile.");
                    }
                    stream = context.getContentResolver().openOutputStream(newDocument.getUri());
                } else {
                    // A writable file is deleted and recreated, so the old contents are discarded.
                    file.delete();
                    file.createNewFile();
                    stream = new FileOutputStream(file);
                }
            }
            if (stream == null) {
                throw new CannotWriteException("Error, Stream was NULL.");
            }
            // The absolute path is the name given to the M3U builder.
            writePlaylistToStream(tracks, file.getAbsolutePath(), stream);
            boolean debugDone = BPUtils.DEBUG;
            return true;
        } catch (Throwable t) {
            BPUtils.reportError(t);
            throw new CannotWriteException();
        }
    }

    /**
     * Returns tracks for a group: a year group by year, other groups through getGroupTracks with
     * the library database; genre tracks otherwise.
     */
    public static final ArrayList getTracksForGroup(Context context, MediaItem2 item) {
        if (context != null && item != null) {
            if (LibraryDatabase.isEnabled(context)) {
                if (item instanceof YearGroup) {
                    long year = item.id;
                    String sortOrder = getTrackSortOrder(context, "Year", "album_key ASC, disc , track");
                    return LibraryDatabase.queryTracks(context, PreferenceWriter.concat("year == ", year), sortOrder, null, null);
                }
                return LibraryDatabase.getGroupTracks(context, item.id);
            }
            return getGenreTracks(context, item.id);
        }
        return null;
    }

    /**
     * Replaces the queue with a genre's tracks and starts playback; MediaStore tracks are queued
     * by path and id without a Track lookup.
     */
    public static void playGenre(ShortcutActivity activity, long genreId) {
        if (genreId != -1L) {
            if (LibraryDatabase.isEnabled(activity)) {
                LibraryHelper.playTrackList(activity, LibraryDatabase.getGroupTracks(activity, genreId), false);
                return;
            }
            Cursor cursor = safeQuery(activity, MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                    new String[]{"_id", "_data"}, null, null, getTrackSortOrder(activity, "Genre", "album,track"));
            if (cursor != null) {
                if (cursor.getCount() == 0) {
                    cursor.close();
                    return;
                }
                // The queue is replaced by the genre's tracks, as in playArtist.
                PlaybackController controller = PlaybackController.instance;
                controller.clearQueue();
                controller.setQueuePosition(0);
                if (cursor.moveToFirst()) {
                    do {
                        controller.addTrackPath(cursor.getString(1), cursor.getLong(0));
                    } while (cursor.moveToNext());
                }
                controller.startPlayback();
                cursor.close();
                return;
            }
        }
    }

    /**
     * Writes folder/name.m3uBackup; an unwritable file shows a toast and returns false.
     */
    public static boolean backupPlaylist(Context context, String folder, Playlist playlist) {
        if (folder != null && playlist != null) {
            String safeName = BPUtils.sanitizeFileName(playlist.title);
            String fileName = (BPUtils.isBlank(safeName)
                    ? context.getString(R.string.Playlist_placeholder_name) : safeName).trim();
            String path = new File(folder, Utils.concatStrings(fileName, ".m3uBackup")).getPath();
            try {
                if (exportPlaylist(context, path, playlist, true) != null) {
                    return true;
                }
            } catch (CannotWriteException e) {
                BPUtils.showShortToast(context, R.string.cannot_write_file);
            }
        }
        return false;
    }

    /**
     * Gain is stored as a float and read back as an int.
     */
    public static int getLoudnessGain(ContextWrapper ctx) {
        if(!initPreferences(ctx)){
            return 0;
        }
        return (int)bassBoostPrefs.getFloat("loudness_gain2", (float)0);
    }

    // Returns the albums of the given tracks, in the order their tracks appear.
    public static List getAlbumsOfTracks(FragmentActivity activity, List tracks) {
        // Each album appears once, at its first track: tracks of albums 4, 9, 4 give album 4, then
        // album 9.
        if (!BPUtils.isCollectionEmpty(tracks) && activity != null) {
            if (LibraryDatabase.isEnabled(activity)) {
                long[] albumIds;
                if (BPUtils.isCollectionEmpty(tracks)) {
                    albumIds = new long[0];
                } else {
                    albumIds = new long[tracks.size()];
                    for (int i = 0; i < tracks.size(); i++) {
                        albumIds[i] = ((Track) tracks.get(i)).albumId;
                    }
                }
                // Albums are matched, then removed from the fetched list, so a later track of the
                // same album finds nothing.
                ArrayList albums = LibraryDatabase.getAlbums(activity, albumIds, "album");
                if (BPUtils.isCollectionEmpty(albums)) {
                    return Collections.EMPTY_LIST;
                }
                ArrayList ordered = new ArrayList<>(albums.size());
                for (int i = 0; i < tracks.size(); i++) {
                    long albumId = ((Track) tracks.get(i)).albumId;
                    int size = albums.size();
                    int j = 0;
                    while (j < size) {
                        Object item = albums.get(j);
                        j++;
                        MediaItem2 album = (Album) item;
                        if (album.id == albumId) {
                            ordered.add(album);
                            albums.remove(album);
                            break;
                        }
                    }
                }
                return ordered;
            }
            // On MediaStore duplicate ids are dropped before the lookup, keeping first-seen order.
            LongList albumIds = new LongList();
            for (Track track : (List<Track>) tracks) {
                if (!albumIds.contains(track.albumId)) {
                    albumIds.add(track.albumId);
                }
            }
            ArrayList albums = getAlbumsByIds(albumIds.toArray(), activity);
            if (albums == null) {
                return Collections.EMPTY_LIST;
            }
            ArrayList ordered = new ArrayList<>(albums.size());
            for (int i = 0; i < albumIds.size; i++) {
                long albumId = albumIds.get(i);
                int size = albums.size();
                int j = 0;
                while (j < size) {
                    Object item = albums.get(j);
                    j++;
                    MediaItem2 album = (Album) item;
                    if (album.id == albumId) {
                        ordered.add(album);
                        albums.remove(album);
                        break;
                    }
                }
            }
            return ordered;
        }
        return Collections.EMPTY_LIST;
    }

    /**
     * Reads the lyrics tag with jaudiotagger and turns each CR LF pair and lone CR into LF; null
     * when absent or on error.
     */
    public static String getLyrics(FragmentActivity activity, Track track) {
        if (track != null && track.path != null) {
            try {
                AudioFile audioFile = track.readAudioFile(activity);
                Tag tag = audioFile.getTag();
                // The file is released before the tag is read, so only the Tag object is used
                // afterwards.
                DocumentAudioIO.release(audioFile);
                if (tag != null) {
                    FieldKey key = FieldKey.LYRICS;
                    if (tag.hasField(key)) {
                        return tag.getFirst(key).replaceAll("\\r\\n", "\n").replaceAll("\\r", "\n");
                    }
                }
            } catch (Throwable ignored) {}
        }
        return null;
    }

    /**
     * Parses the M3U file and resolves its entries to tracks; null when unreadable or empty.
     */
    public static ArrayList readPlaylistFile(Context context, String filename) {
        if (context != null && filename != null) {
            EventDispatcher res;
            try {
                File f = new File(filename);
                if (f.canRead()) {
                    res = M3uFormatter.parsePlaylistStream(new FileInputStream(f));
                } else {
                    res = null;
                }
            } catch (Throwable t) {
                res = null;
            }
            if (res != null) {
                String[] entries = (String[]) res.data;
                if (entries != null && entries.length != 0) {
                    return resolvePlaylistSongs(context, filename, res);
                }
            }
        }
        return null;
    }

    public static final String getAlbumArtistSort(Context context){
        if(!initDefaultPreferences(context))
           return "album_artist_key ASC";
        return defaultPrefs.getString("AlbumArtist_Sorting_default", "album_artist_key ASC");
    }

    /**
     * Returns / for /, else File.getParent: /music/a gives /music, a bare name gives null.
     */
    public static String getParentPath(String path) {
        if (path == null) {
            return null;
        }
        if (path.equals("/")) {
            return "/";
        }
        return new File(path).getParent();
    }

    // Looks each entry up relative to the playlist's folder, as an absolute path, and by the
    // trailing parts of its path.
    public static ArrayList resolvePlaylistSongs(Context context,String filename,EventDispatcher m3uRes){
        // Entries that resolve to nothing are dropped, so the result can be shorter than the file.
        String[] fileNames = ((String[])m3uRes.data);
        if(context == null || fileNames == null || fileNames.length == 0){
            return null;
        }

        Track trackresult = null;
        ArrayList<Track> playsongs = new ArrayList<Track>();
        for (int i = 0; i < fileNames.length; i++) {
            String checkname = fileNames[i];
            if(checkname != null && checkname.length() > 0){
                try {
                    trackresult = null;
                    // An entry without / is tried next to the playlist file, then under /, then as
                    // written.
                    if(!checkname.contains("/")){
                        String selectedPath = null;
                        if(filename != null){
                            if(filename.charAt(filename.length()-1) == '/'){
                                filename = filename.substring(0, filename.length() -2);
                            }
                            int lastslash = filename.lastIndexOf('/');
                            if(lastslash > 0){
                               selectedPath = filename.substring(0, lastslash);
                               trackresult = LibraryHelper.findTrack(context, selectedPath+"/"+checkname);
                            }
                        }
                        if(trackresult == null)
                        if(checkname.charAt(0) != '/'){
                            trackresult = LibraryHelper.findTrack(context, "/"+checkname);
                        } else {
                            trackresult = LibraryHelper.findTrack(context, checkname);
                        }
                    } else {
                        trackresult = null;
                    }
                    if(trackresult == null)
                        trackresult = LibraryHelper.findTrack(context, checkname);
                    // For a path entry not found as written, the last folder and file name are
                    // tried: /mnt/sd/Music/a.mp3 tries /Music/a.mp3, then the file name keeping
                    // its leading slash.
                    if(trackresult == null && checkname.contains("/")){
                        int lastslash = checkname.lastIndexOf("/");
                        String filenamestr = checkname.substring(lastslash);
                        String sdcardname = checkname.substring(0, lastslash);
                        if(sdcardname.contains("/")){
                          lastslash = sdcardname.lastIndexOf("/");
                          if(lastslash != -1){
                              sdcardname = sdcardname.substring(lastslash);
                              trackresult = LibraryHelper.findTrack(context, sdcardname+filenamestr);
                          } else {
                              trackresult = null;
                          }
                        }
                        if(trackresult == null)
                            trackresult = LibraryHelper.findTrack(context, "/"+filenamestr);
                        if(trackresult == null)
                            trackresult = LibraryHelper.findTrack(context, filenamestr);
                    } else {
                        // Entries with backslashes fall back to their last segment, tried under /
                        // and as written.
                        if(trackresult == null && checkname.contains("\\")){
                            String filenamestr = checkname.substring(checkname.lastIndexOf("\\") + 1, checkname.length());
                            trackresult = LibraryHelper.findTrack(context, "/"+filenamestr);
                            if(trackresult == null)
                                trackresult = LibraryHelper.findTrack(context, filenamestr);
                        }
                    }
                    if(trackresult != null){
                        playsongs.add(trackresult);
                    }
                } catch (Throwable t) {
                    boolean debug = BPUtils.DEBUG;
                }
            }
        }

        return playsongs;
    }

    /**
     * MediaStore lookup by album id; with merging on, same-named albums are attached.
     */
    public static final Album getAlbumById(Context context, long albumId){
        Album retalbum = null;
        if(context == null || albumId == -1)
            return null;
        final String albumSelection = "_id == " + albumId+ " ";

        final Cursor c = LibraryQueries.safeQuery(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumProjection, albumSelection, null, "album_key");
        if (c != null) {
            if (c.getCount() == 0) {
                c.close();
                return null;
            }
            while (c.moveToNext()) {
                long Id = c.getLong(0);
                String album = c.getString(1);
                int songnum = c.getInt(2);
                String artist = c.getString(3);
                retalbum = new Album(Id, album,artist, songnum);
            }
            c.close();
            if(retalbum != null && isMergeAlbumsEnabled(context)){
                retalbum.mergedAlbums = getOtherAlbumsByName(retalbum.title, context, retalbum.id);
            }
        }
        return retalbum;
    }

    /**
     * Turns a picked URI into a file path, or null. Primary storage documents map onto the storage
     * root, downloads and media documents are looked up in their providers, content URIs read
     * DATA, file URIs give their path.
     */
    public static String resolveUriPath(ShortcutActivity activity, Uri uri) {
        boolean documentUri = DocumentsContract.isDocumentUri(activity, uri);
        Uri contentUri = null;
        if (documentUri) {
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                // Example: primary:Music/a.mp3 becomes root/Music/a.mp3; other volumes give null.
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else {
                if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    String documentId = DocumentsContract.getDocumentId(uri);
                    // A non-numeric download id throws NumberFormatException, an
                    // IllegalArgumentException, and gives null.
                    try {
                        return getFilePathFromUri(activity,
                                ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                                Long.valueOf(documentId)), null, null);
                    } catch (IllegalArgumentException e) {
                        BPUtils.reportError(e);
                        return null;
                    }
                }
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                    // Media document ids read type:id, such as audio:42, which selects _id 42 in
                    // the matching table.
                    String[] split = DocumentsContract.getDocumentId(uri).split(":");
                    String type = split[0];
                    if ("image".equals(type)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(type)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(type)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    return getFilePathFromUri(activity, contentUri, "_id=?", new String[]{split[1]});
                }
            }
        } else {
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                // For this photos authority the last path segment is returned as the path.
                if ("com.google.android.apps.photos.content".equals(uri.getAuthority())) {
                    return uri.getLastPathSegment();
                }
                return getFilePathFromUri(activity, uri, null, null);
            }
            if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            }
        }
        return null;
    }

    /**
     * Deletes one of each neighbouring pair of same-titled playlists in getPlaylistIndex's order
     * and returns how many went; favorites never appear there.
     */
    public static int deleteDuplicatePlaylists(Context context){
        PlaylistIndex playlistretriever = getPlaylistIndex(context);
        int deletecount = 0;
        if(playlistretriever != null && !BPUtils.isCollectionEmpty((ArrayList) playlistretriever.playlists)){
            ArrayList playlistList = (ArrayList) playlistretriever.playlists;
            try {
                Playlist first = (Playlist) playlistList.remove(0);
                deletecount = 0;
                for (int a = 0; a < playlistList.size(); a++) {
                    Playlist current = (Playlist) playlistList.get(a);
                    if(first != null && first.title.equals(current.title)){
                        // Of a pair, the older is deleted, unless the newer one's file cannot be
                        // read, in which case the newer is deleted.
                        if(first.dateModified <= current.dateModified){
                            File audioFile = current.getFile();
                            if(!(audioFile != null && audioFile.canRead())){
                                first = current;
                            }
                        } else {
                            first = current;
                        }
                        if(deletePlaylist(context, first)){
                            deletecount++;
                        }
                        // After a deletion first is cleared, so the next playlist starts a new
                        // pair; a third copy is left for a later run.
                        first = null;
                    } else {
                        first = current;
                    }
                }
                return deletecount;
            } catch (Throwable t) {
                BPUtils.reportError(t);
                return deletecount;
            }
        }
        return deletecount;
    }

	/*
	 * Names the callers use for methods above; each passes its arguments straight through.
	 */

	public static void addClickActionItem(MainActivityBase ctx, SubMenu sub, int onClickId,
			int titleId, int currentId, int sortOrder) {
		addCheckableMenuItem(ctx, sub, onClickId, titleId, currentId, sortOrder);
	}

	public static void addSortMenu(NowPlayingBaseActivity activity, Menu menu, int menuStringId,
			SortOption[] sortOptions, String prefKey, String prefDefaultValue, Runnable sortCallback) {
		addSortSubMenu(activity, menu, menuStringId, sortOptions, prefKey, prefDefaultValue, sortCallback);
	}

	public static void setupTrackActionMode(Activity activity, ActionMode actionMode, Menu menu, String title) {
		addSelectionMenuItems(activity, actionMode, menu, title);
	}

	public static boolean handleTrackAction(FragmentActivity activity, List tracks, MenuItem menuEntry,
			MultiSelectListener listener) {
		// Lists that are not ArrayLists are copied, since handleSelectionItem takes an ArrayList.
		ArrayList items = tracks == null || tracks instanceof ArrayList ? (ArrayList) tracks : new ArrayList(tracks);
		return handleSelectionItem(activity, items, menuEntry, listener);
	}

	public static boolean isFavorite(Context context, Track track) {
		return isTrackFavorite(context, track);
	}

	// Search's click action 3 adds the track to favorites when it is not there yet.
	public static boolean isQueued(Context context, Track track) {
		return isTrackFavorite(context, track);
	}

	public static boolean enqueue(Context context, Track track) {
		return addTrackToFavorites(context, track);
	}

	public static boolean addFavorite(Context context, Track track) {
		return addTrackToFavorites(context, track);
	}

	public static boolean addToFavorites(Context context, Track track) {
		return addTrackToFavorites(context, track);
	}

	public static boolean addToFavorites(Context context, List tracks) {
		return addTracksToFavorites(context, tracks);
	}

	public static boolean removeFavorite(Context context, Track track) {
		return removeFromFavorites(context, track);
	}

	public static Playlist getDefaultPlaylist(Context context) {
		return getFavoritesPlaylist(context);
	}

	public static ArrayList getSongsForItem(Context context, Genre genre) {
		return getTracksForGroup(context, genre);
	}

	public static ArrayList getFolderTracks(Context context, String folder) {
		return getTracksInFolder(context, folder);
	}

	public static List orderSongsByIds(FragmentActivity activity, List tracks) {
		return getAlbumsOfTracks(activity, tracks);
	}

	public static final String getSortOrder(Context context, String id, String defaultSort) {
		return getTrackSortOrder(context, id, defaultSort);
	}

	public static boolean getAlbumSorting(Context context) {
		return isMergeAlbumsEnabled(context);
	}

	public static boolean isMergeAlbums(Context context) {
		return isMergeAlbumsEnabled(context);
	}

	public final static SparseArrayHolder getAlbums(Context context, boolean refreshArtwork, boolean mergeAlbums) {
		return getAlbumsWithOptions(context, refreshArtwork, mergeAlbums);
	}

	public final static SparseArrayHolder getAlbumList(Context context) {
		return getAlbums(context);
	}

	public static Album getAlbum(Context context, String albumName) {
		return findAlbumByName(context, albumName);
	}

	public static Album findAlbum(Context context, String albumName) {
		return findAlbumByName(context, albumName);
	}

	public static ArtistItem getArtist(Context context, String artistName, boolean useSmartArtist) {
		return getArtistByName(context, artistName, useSmartArtist);
	}

	public static Track findTrack(Context context, String path) {
		return LibraryHelper.findTrack(context, path);
	}

	public static FolderEntry getCachedLibrary(Context context) {
		return LibraryHelper.getCachedLibrary(context);
	}

	// Sort option sets: MediaStore albums use maxyear, the custom library minyear; track lists
	// (folders) use "_data" on MediaStore and "data" in the custom library.
	public static final SortOption[] getArtistAlbumSortOptions() {
		return getBasicAlbumSortOptions();
	}

	public static final SortOption[] getDefaultAlbumSortOrders() {
		return getBasicAlbumSortOptions();
	}

	public static final SortOption[] getCustomArtistAlbumSortOptions() {
		return getAlbumSortOrders();
	}

	public static final SortOption[] getCustomAlbumSortOptions() {
		return getAlbumSortOrders();
	}

	public static final SortOption[] getFolderSortOptions() {
		return getAlbumSortOptions();
	}

	public static final SortOption[] getCustomFolderSortOptions() {
		return getTrackSortOptions();
	}

	public static boolean hideEmptyGenres(Context context) {
		return isGenreHideEmpty(context);
	}

	public static boolean hideSmallGenres(Context context) {
		return isHideSmallGenres(context);
	}

	public static String getDefaultFolder(Context context) {
		return getDefaultMusicFolder(context);
	}

	public static String getParentFolder(String path) {
		return getParentPath(path);
	}

	// The folder screen's "set as default folder" entry.
	public static void handleFolderAction(String folder, FragmentActivity activity) {
		setDefaultMusicFolder(folder, activity);
	}

	public static String getFileName(Activity activity, Uri uri) {
		return getDisplayName(activity, uri);
	}

	public static ArrayList matchTracks(Context context, String filename, EventDispatcher m3uRes) {
		return resolvePlaylistSongs(context, filename, m3uRes);
	}

	public static void writePlaylistEntry(Context context, String entry, Playlist playlist) {
		writePlaylistFile(context, entry, playlist);
	}

	// Equalizer and effects

	public static boolean useStockEqualizer(ContextWrapper context) {
		return isStockEqualizer(context);
	}

	public static boolean hasEqualizerApp(ContextWrapper context) {
		return isStockEqualizer(context);
	}

	public static void openEqualizerApp(FragmentActivity activity) {
		openEqualizer(activity);
	}

	// False when the stored levels could not be applied to this equalizer.
	public static boolean isEqualizerSupported(Equalizer equalizer, ContextWrapper context) {
		return applyEqualizerLevels(equalizer, context);
	}

	public static FilePreset getCurrentPreset(Context context) {
		return loadEqualizerPresetFile(context);
	}

	public static ArrayList loadPresets(FragmentActivity activity, Equalizer equalizer) {
		return getEqualizerPresets(activity, equalizer);
	}

	public static boolean loadPreferences(Context context) {
		return initPreferences(context);
	}

	public static void saveShuffleMode(Context context, int mode) {
		setShuffleMode(context, mode);
	}

	// Playback

	public static void playItem(FragmentActivity activity, MediaItem2 artist) {
		playArtistEntry(activity, artist);
	}

	public static void queueArtist(FragmentActivity activity, MediaItem2 artist) {
		playArtistEntry(activity, artist);
	}

	public static void playPlaylistNext(Context context, long playlistId) {
		enqueuePlaylist(context, playlistId);
	}

	// The playlist menus' Queue entry passes a playlist id here.
	public static void playAlbum(Context context, long playlistId) {
		queuePlaylist(context, playlistId);
	}

	// The artist screen's play button: plays an artist, album artist or composer.
	public static void playArtist(FragmentActivity activity, Artist artist) {
		playMediaItem(activity, artist);
	}

	/**
	 * Adds the playlist's songs to the end of the queue. Ids 0 and -1 are treated as no playlist.
	 */
	public static void queuePlaylist(Context context, long playlistId) {
		if (playlistId != 0 && playlistId != -1 && context != null) {
			LibraryHelper.appendTracks(context, getPlaylistSongs(context, playlistId));
		}
	}

	/**
	 * Puts the folder's tracks next in the queue, or at its end when playNext is false. Returns
	 * false for a missing activity or path, or when the folder has no tracks.
	 */
	public static boolean playPath(String folderPath, FragmentActivity activity, boolean playNext) {
		if (activity == null || TextUtils.isEmpty(folderPath)) {
			return false;
		}
		ArrayList tracks = getTracksInFolder(activity, folderPath);
		if (playNext) {
			return LibraryHelper.enqueueTracks(activity, tracks);
		}
		return LibraryHelper.appendTracks(activity, tracks);
	}

	// Playlist editing

	public static boolean isPlaylistSyncEnabled(Context context) {
		return isPlaylistCommitEnabled(context);
	}

	public static boolean addTracks(Context context, List<Track> tracks, Playlist playlist, boolean updatePlaylistFile) {
		return addSongListToPlaylist(context, tracks, playlist, updatePlaylistFile);
	}

	/**
	 * Inserts one track at the given play order. addSongToPlaylist updates the playlist file
	 * whenever playlist sync is on, so the file is left alone only when updatePlaylistFile is
	 * false and sync is off as well.
	 */
	public static boolean insertTrack(Context context, Track track, int playOrder, Playlist playlist,
			boolean updatePlaylistFile) {
		return addSongToPlaylist(context, track, playlist, playOrder);
	}

	public static boolean moveTrack(FragmentActivity activity, Track track, Track nextTrack, long playlistId,
			int from, int to) {
		return moveTrackInPlaylist(activity, track, nextTrack, playlistId, from, to);
	}

	public static boolean removeAtPlayOrder(Context context, int playOrder, Playlist playlist) {
		return removeTrackFromPlaylistByOrder(context, playOrder, playlist);
	}

	public static boolean removeTracks(Context context, Long[] ids, Playlist playlist) {
		return removeSongsFromPlaylist(context, ids, playlist);
	}

	public static boolean removeFromPlaylist(Context context, Long[] ids, Playlist playlist) {
		return removeSongsFromPlaylist(context, ids, playlist);
	}

	/**
	 * Rewrites the playlist's own file with the given tracks. A write failure is reported and
	 * returns false.
	 */
	public static boolean savePlaylistToFile(Context context, List tracks, Playlist playlist, boolean useGivenFile) {
		if (context == null || tracks == null || playlist == null || playlist.getFile() == null) {
			return false;
		}
		try {
			return writePlaylistFile(context, tracks, playlist.getFile(), playlist, useGivenFile);
		} catch (CannotWriteException e) {
			BPUtils.reportError(e);
			return false;
		}
	}

	/**
	 * Rewrites a playlist kept as a document. As in writePlaylistFile, unless useGivenDocument is
	 * set a playlist that exports to M3U is written to its new file instead.
	 */
	public static boolean savePlaylistToDocument(Context context, List tracks, Uri documentUri, Playlist playlist,
			boolean useGivenDocument) throws IOException {
		if (context == null || tracks == null || documentUri == null || playlist == null) {
			return false;
		}
		if (!useGivenDocument && exportPlaylistToM3u(context, playlist, false)) {
			return savePlaylistToFile(context, tracks, playlist, true);
		}
		// "wt" truncates, so the document holds only the new list.
		OutputStream os = context.getContentResolver().openOutputStream(documentUri, "wt");
		if (os == null) {
			return false;
		}
		// writePlaylistToStream closes os.
		writePlaylistToStream(tracks, documentUri.toString(), os);
		return true;
	}
}
