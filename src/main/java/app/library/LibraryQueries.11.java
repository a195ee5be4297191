package app.library;

import android.content.ContentUris;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentActivity;

import com.ixvivio.blackplayerfree.activities.ShortcutActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import collections.LongList;
import app.data.LibraryDatabase;
import app.settings.EventDispatcher;
import app.media.Album;
import model.LibraryItem;
import app.media.MediaItem;
import app.media.Playlist;
import app.media.Track;
import app.media.YearGroup;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import app.helpers.M3uFormatter;
import playlists.PlaylistIndex;
import app.sort.SortOption;
import storage.DocumentFiles;
import strings.StringConcat;
import text.TextJoin;

// Library queries and helpers: playlist writing, backup and resolution, the sort and group
// constants, and the album, genre and lyric lookups.
public abstract class LibraryQueries {
    public static SharedPreferences bassBoostPrefs;
    public static SharedPreferences defaultPrefs;
    public static final String[] albumProjection = new String[] { "_id", "album", "numsongs", "artist"};
    public static final MediaItemMenuAction ARTWORK_CACHE_LARGE = new MediaItemMenuAction(10);
    public static final MediaItemMenuAction ARTWORK_CACHE_XLARGE = new MediaItemMenuAction(20);
    public static final ArtistFolderMenuAction keyEleven = new ArtistFolderMenuAction(11);
    public static final MediaItemMenuAction KEY_ZERO = new MediaItemMenuAction(0);

    public static final MediaItemMenuAction ALBUM_GROUPER = new MediaItemMenuAction(9);
    public static final MediaItemMenuAction ARTWORK_CACHE_HUGE = new MediaItemMenuAction(11);
    public static final MediaItemMenuAction SORT_MODE_12 = new MediaItemMenuAction(12);
    public static final MediaItemMenuAction SORT_MODE_13 = new MediaItemMenuAction(13);
    public static final MediaItemMenuAction dateGroupKey = new MediaItemMenuAction(14);
    public static final MediaItemMenuAction ratingGroupKey = new MediaItemMenuAction(15);
    public static final MediaItemMenuAction ruleSixteen = new MediaItemMenuAction(16);
    public static final MediaItemMenuAction SORT_MODE_17 = new MediaItemMenuAction(17);
    public static final MediaItemMenuAction countGroupKey = new MediaItemMenuAction(28);

    public static final ArtistFolderMenuAction groupTen = new ArtistFolderMenuAction(10);
    public static final ArtistFolderMenuAction keyThirteen = new ArtistFolderMenuAction(13);
    public static final ArtistFolderMenuAction GROUP_MODE_23 = new ArtistFolderMenuAction(23);

    public static boolean playFolder(String folderPath, FragmentActivity activity, boolean queue) {
        if (activity != null && !TextUtils.isEmpty(folderPath)) {
            if (queue) {
                return PlaybackUtils.queueTracks(activity, getTracksInFolder(activity, folderPath));
            }
            return PlaybackUtils.playTracks(activity, getTracksInFolder(activity, folderPath));
        }
        return false;
    }

    public static boolean writePlaylistFile(Context context, List tracks, File file, Playlist playlist,
            boolean useGivenFile) throws CannotWriteException {
        // Unless the caller insists on the given file, a playlist that exports to M3U successfully
        // is written to the playlist's own file instead.
        if (!useGivenFile && playlist != null && exportPlaylistToM3u(context, playlist, false)) {
            file = playlist.getFile();
        }
        boolean debug = BPUtils.DEBUG;
        try {
            OutputStream stream;
            // A new file is created directly when possible; if that fails, it is created through
            // the parent folder's DocumentFile, the route for storage that plain file access
            // cannot write.
            if (!file.exists()) {
                try {
                    file.getParentFile().mkdirs();
                } catch (Throwable t) {
                    BPUtils.reportError(t);
                }
                if (!file.createNewFile()) {
                    // The file cannot be created directly, so create it through the parent DocumentFile.
                    DocumentFile parentDocument = DocumentFiles.findDocumentFile(context, file.getParentFile(), false);
                    if (parentDocument == null) {
                        throw new CannotWriteException("Parent DocumentFile not found");
                    }
                    if (!parentDocument.canWrite()) {
                        throw new CannotWriteException("Cannot write to Parent DocumentFile");
                    }
                    String name = file.getName();
                    String fileExtensionFromUrl = MimeTypeMap.getFileExtensionFromUrl(file.getAbsolutePath());
                    // The MIME type comes from the path's extension; with no extension, a null
                    // type is passed to createFile.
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
                // An existing file that cannot be written directly is replaced by deleting its
                // DocumentFile and creating one with the same name and type in the same folder,
                // since the content is overwritten rather than appended.
                if (!file.canWrite()) {
                    // Replace the existing file through its DocumentFile.
                    System.currentTimeMillis();
                    DocumentFile document = DocumentFiles.findDocumentFile(context, file, false);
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
                    // If the parent is unknown or the delete fails, writing stops before anything
                    // is created, so the old document is left in place.
                    if (parentFile == null || !document.delete()) {
                        throw new CannotWriteException("Folder not found or failed to Delete DocumentFile.");
                    }
                    DocumentFile newDocument = parentFile.createFile(type, name);
                    if (newDocument == null) {
                        throw new CannotWriteException("Failed to create new DocumentFile.");
                    }
                    stream = context.getContentResolver().openOutputStream(newDocument.getUri());
                } else {
                    // A writable file is deleted and recreated, so the stream always starts from
                    // empty content.
                    file.delete();
                    file.createNewFile();
                    stream = new FileOutputStream(file);
                }
            }
            if (stream == null) {
                throw new CannotWriteException("Error, Stream was NULL.");
            }
            writePlaylistToStream(tracks, file.getAbsolutePath(), stream);
            boolean debugDone = BPUtils.DEBUG;
            return true;
        } catch (Throwable t) {
            BPUtils.reportError(t);
            throw new CannotWriteException();
        }
    }

    public static final ArrayList getTracksForGroup(Context context, LibraryItem item) {
        if (context != null && item != null) {
            if (LibraryDatabase.isEnabled(context)) {
                if (item instanceof YearGroup) {
                    long year = item.id;
                    // With the library database on, a year group is queried by its year value,
                    // taken from the item id, with the user's "Year" sort order; other groups go
                    // by group id.
                    String sortOrder = getTrackSortOrder(context, "Year", "album_key ASC, disc , track");
                    return LibraryDatabase.queryTracks(context, StringConcat.concat("year == ", year), sortOrder, null, null);
                }
                return LibraryDatabase.getGroupTracks(context, item.id);
            }
            // Without the library database, every group id is treated as a MediaStore genre id.
            return getGenreTracks(context, item.id);
        }
        return null;
    }

    public static void playGenre(ShortcutActivity activity, long genreId) {
        // An id of -1 means no genre, so nothing plays.
        if (genreId != -1L) {
            if (LibraryDatabase.isEnabled(activity)) {
                PlaybackUtils.playTracks(activity, LibraryDatabase.getGroupTracks(activity, genreId));
                return;
            }
            Cursor cursor = safeQuery(activity, MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                    new String[]{"_id", "_data"}, null, null, getTrackSortOrder(activity, "Genre", "album,track"));
            if (cursor != null) {
                // An empty genre returns without committing, so the current queue is left
                // untouched.
                if (cursor.getCount() == 0) {
                    cursor.close();
                    return;
                }
                QueueBuilder builder = QueueBuilder.instance;
                if (cursor.moveToFirst()) {
                    do {
                        // Column 1 holds the file path and column 0 the track id, matching the
                        // projection above.
                        builder.add(cursor.getString(1), cursor.getLong(0));
                    } while (cursor.moveToNext());
                }
                builder.commit();
                cursor.close();
                return;
            }
        }
    }

    public static boolean backupPlaylist(Context context, String folder, Playlist playlist) {
        if (folder != null && playlist != null) {
            // A name that is blank after sanitizing falls back to the placeholder string, so the
            // backup file always has a name before ".m3uBackup".
            String safeName = BPUtils.sanitizeFileName(playlist.name);
            String fileName = (BPUtils.isBlank(safeName)
                    ? context.getString(R.string.Playlist_placeholder_name) : safeName).trim();
            String path = new File(folder, TextJoin.join(fileName, ".m3uBackup")).getPath();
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

    public static int getLoudnessGain(ContextWrapper ctx) {
        // Gives 0 when preferences cannot be set up; the stored float is truncated toward zero, so
        // 2.7 becomes 2.
        if(!initDefaultPreferences(ctx)){
            return 0;
        }
        return (int)bassBoostPrefs.getFloat("loudness_gain2", (float)0);
    }

    public static void playPlaylist(Context context, long playlistId) {
        // Ids 0 and -1 mean no playlist.
        if (playlistId != 0L && playlistId != -1L && context != null) {
            PlaybackUtils.playTracks(context, getPlaylistSongs(context, playlistId));
        }
    }

    // Returns the albums of the given tracks, in the order their tracks appear.
    public static List getAlbumsOfTracks(FragmentActivity activity, List tracks) {
        // Returns an empty list, never null, for empty input, a missing activity or no albums
        // found.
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
                // With the database on, each track's album id is passed in track order, repeats
                // included.
                ArrayList albums = LibraryDatabase.getAlbums(activity, albumIds, "album");
                if (BPUtils.isCollectionEmpty(albums)) {
                    return Collections.EMPTY_LIST;
                }
                ArrayList ordered = new ArrayList<>(albums.size());
                // Matched albums are removed from the working list, so each album appears once, at
                // the position of the first track that uses it. For album ids [5, 3, 5] the result
                // is album 5 then album 3.
                for (int i = 0; i < tracks.size(); i++) {
                    long albumId = ((Track) tracks.get(i)).albumId;
                    int size = albums.size();
                    int j = 0;
                    while (j < size) {
                        Object item = albums.get(j);
                        j++;
                        MediaItem album = (Album) item;
                        if (album.id == albumId) {
                            ordered.add(album);
                            albums.remove(album);
                            break;
                        }
                    }
                }
                return ordered;
            }
            // Without the database, album ids are deduplicated up front while keeping first-seen
            // order, so the loop below follows track order too.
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
                    MediaItem album = (Album) item;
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

    public static String getLyrics(FragmentActivity activity, Track track) {
        if (track != null && track.path != null) {
            try {
                Tag tag = track.getAudioFile(activity).getTag();
                if (tag != null) {
                    FieldKey key = FieldKey.LYRICS;
                    if (tag.hasField(key)) {
                        // Windows and old Mac line endings become "\n"; "\r\n" is replaced first,
                        // otherwise it would turn into two line breaks.
                        return tag.getFirst(key).replaceAll("\\r\\n", "\n").replaceAll("\\r", "\n");
                    }
                }
            } catch (Throwable ignored) {}
        }
        return null;
    }

    public static ArrayList readPlaylistFile(Context context, String filename) {
        if (context != null && filename != null) {
            EventDispatcher res;
            try {
                File f = new File(filename);
                // An unreadable file or a parse failure gives null, the same as a playlist with no
                // entries.
                if (f.canRead()) {
                    res = M3uFormatter.parse(new FileInputStream(f));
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
        if(!initPreferences(context))
           return "album_artist_key ASC";
        return defaultPrefs.getString("AlbumArtist_Sorting_default", "album_artist_key ASC");
    }

    public static String getParentPath(String path) {
        if (path == null) {
            return null;
        }
        // The root is kept as "/" rather than becoming null as File.getParent would return for it.
        if (path.equals("/")) {
            return "/";
        }
        return new File(path).getParent();
    }

    // Looks each entry up relative to the playlist's folder, as an absolute path, and by the
    // trailing parts of its path.
    public static ArrayList resolvePlaylistSongs(Context context,String filename,EventDispatcher m3uRes){
        // A null or empty entry list returns null rather than an empty list; entries that resolve
        // to no track are dropped, so the result can be shorter than the playlist and can be
        // empty.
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
                    // Bare file names are tried first against the playlist's own folder, then as a
                    // root-relative path.
                    if(!checkname.contains("/")){
                        String selectedPath = null;
                        if(filename != null){
                            // A trailing slash is cut before the folder is taken from the playlist
                            // path, so the last slash found is the folder separator.
                            if(filename.charAt(filename.length()-1) == '/'){
                                filename = filename.substring(0, filename.length() -2);
                            }
                            int lastslash = filename.lastIndexOf('/');
                            // A playlist path with no slash, or only a leading one, gives no
                            // folder to search, so only the root-relative lookup runs.
                            if(lastslash > 0){
                               selectedPath = filename.substring(0, lastslash);
                               trackresult = PlaybackUtils.findTrack(context, selectedPath+"/"+checkname);
                            }
                        }
                        if(trackresult == null)
                        if(checkname.charAt(0) != '/'){
                            trackresult = PlaybackUtils.findTrack(context, "/"+checkname);
                        } else {
                            trackresult = PlaybackUtils.findTrack(context, checkname);
                        }
                    } else {
                        trackresult = null;
                    }
                    // Entries that already contain a slash reach this plain lookup first; bare
                    // names reach it only when both folder and root lookups failed.
                    if(trackresult == null)
                        trackresult = PlaybackUtils.findTrack(context, checkname);
                    // When the full path is not found, the entry is retried by its last folder
                    // plus file name, then by file name alone, so playlists written on another
                    // device or storage root can still match. For "/storage/x/Music/a.mp3" the
                    // tries are "/Music/a.mp3", then "//a.mp3" and "/a.mp3", since the file part
                    // keeps its leading slash.
                    if(trackresult == null && checkname.contains("/")){
                        int lastslash = checkname.lastIndexOf("/");
                        String filenamestr = checkname.substring(lastslash);
                        String sdcardname = checkname.substring(0, lastslash);
                        if(sdcardname.contains("/")){
                          lastslash = sdcardname.lastIndexOf("/");
                          if(lastslash != -1){
                              sdcardname = sdcardname.substring(lastslash);
                              trackresult = PlaybackUtils.findTrack(context, sdcardname+filenamestr);
                          } else {
                              trackresult = null;
                          }
                        }
                        if(trackresult == null)
                            trackresult = PlaybackUtils.findTrack(context, "/"+filenamestr);
                        if(trackresult == null)
                            trackresult = PlaybackUtils.findTrack(context, filenamestr);
                    } else {
                        // Entries with backslash separators are retried by the part after the last
                        // backslash, first with a leading slash and then bare.
                        if(trackresult == null && checkname.contains("\\")){
                            String filenamestr = checkname.substring(checkname.lastIndexOf("\\") + 1, checkname.length());
                            trackresult = PlaybackUtils.findTrack(context, "/"+filenamestr);
                            if(trackresult == null)
                                trackresult = PlaybackUtils.findTrack(context, filenamestr);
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

    public static final Album getAlbumById(Context context, long albumId){
        Album retalbum = null;
        // An id of -1 means no album.
        if(context == null || albumId == -1)
            return null;
        final String albumSelection = "_id == " + albumId+ " ";

        final Cursor c = LibraryQueries.safeQuery(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, albumProjection, albumSelection, null, "album_key");
        if (c != null) {
            if (c.getCount() == 0) {
                c.close();
                return null;
            }
            // The query filters on _id, so at most one row is expected; if several came back, the
            // last one would win.
            while (c.moveToNext()) {
                long Id = c.getLong(0);
                String album = c.getString(1);
                int songnum = c.getInt(2);
                String artist = c.getString(3);
                retalbum = new Album(Id, album,artist, songnum);
            }
            c.close();
            // When merging is on, other albums with the same name are attached to the one found.
            if(retalbum != null && isMergeAlbumsEnabled(context)){
                retalbum.otherAlbums = getOtherAlbumsByName(retalbum.name, context, retalbum.id);
            }
        }
        return retalbum;
    }

    public static String resolveUriPath(ShortcutActivity activity, Uri uri) {
        boolean documentUri = DocumentsContract.isDocumentUri(activity, uri);
        Uri contentUri = null;
        if (documentUri) {
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                String[] split = DocumentsContract.getDocumentId(uri).split(":");
                // External storage ids look like "primary:Music/a.mp3"; only the primary volume is
                // mapped, to its directory plus the relative part.
                if ("primary".equalsIgnoreCase(split[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else {
                if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                    String documentId = DocumentsContract.getDocumentId(uri);
                    try {
                        // A download document id is read as a number and appended to the public
                        // downloads URI; an id that is not numeric raises NumberFormatException,
                        // which extends IllegalArgumentException and so is caught, giving null.
                        return getFilePathFromUri(activity,
                                ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                                Long.valueOf(documentId)), null, null);
                    } catch (IllegalArgumentException e) {
                        BPUtils.reportError(e);
                        return null;
                    }
                }
                // Media ids look like "audio:42": the type picks the MediaStore table and the
                // number is matched against _id.
                if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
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
                // For this authority, the last path segment of the URI is returned as the path.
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

    public static int deleteDuplicatePlaylists(Context context){
        PlaylistIndex playlistretriever = getPlaylistIndex(context);
        int deletecount = 0;
        if(playlistretriever != null && !BPUtils.isCollectionEmpty((ArrayList) playlistretriever.playlists)){
            ArrayList playlistList = (ArrayList) playlistretriever.playlists;
            try {
                // The list is expected in order so that playlists with the same name are next to
                // each other; each one is compared only with the one before it.
                Playlist first = (Playlist) playlistList.remove(0);
                deletecount = 0;
                for (int a = 0; a < playlistList.size(); a++) {
                    Playlist current = (Playlist) playlistList.get(a);
                    if(first != null && first.name.equals(current.name)){
                        // Of two same-named playlists, the newer one is kept unless its file
                        // cannot be read; the one picked is deleted.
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
                        // After a delete, the comparison slot is cleared, so a third playlist with
                        // the same name starts a new pair rather than being compared again.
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

    public static final SortOption sortDateAddedDesc = new SortOption(R.string.sort_date_added_desc, "date_added DESC");
    public static final SortOption sortYearDesc =  new SortOption(R.string.sort_year_descending, "year DESC, album_key ASC, track");
    public static final SortOption sortTrackNumber = new SortOption(R.string.sort_album_track_number,"track");
    public static final SortOption sortAlbumAsc2 = new SortOption(R.string.sort_album_asc, "album_key ASC, track");
    public static final SortOption sortAlbumDesc2 = new SortOption(R.string.sort_album_desc, "album_key DESC, track");
    public static final SortOption sortArtistDesc =  new SortOption(R.string.sort_artist_desc, "artist_key DESC, album_key ASC, track");
    public static final SortOption albumTrackCountOrder =  new SortOption(R.string.sort_tracks, "numsongs DESC, album_key");

    public static final SortOption sortAlbumCountDesc =  new SortOption(R.string.sort_albums, "number_of_albums DESC");
    public static final SortOption SORT_TRACKS_COUNT = new SortOption(R.string.sort_tracks, "number_of_tracks DESC");
    public static final SortOption sortMostPlayedMonth =  new SortOption(R.string.sort_most_played_this_month, "play_count_segment DESC");
    public static final SortOption SORT_DURATION_ASC = new SortOption(R.string.sort_duration_asc, "duration ASC");
    public static final SortOption SORT_FILEPATH_ASC = new SortOption(R.string.sort_filepath_ascending, "data ASC");
    public static final SortOption SORT_ALBUM_TITLE_ASC = new SortOption(R.string.sort_Title_AZ, "album_key");
    public static final SortOption sortAlbumKeyDesc =  new SortOption(R.string.sort_Title_ZA, "album_key DESC");

    public static final SortOption sortMostPlayedMonthAlbumKey =  new SortOption(R.string.sort_most_played_this_month, "play_count_segment DESC, album_key");
    public static final SortOption sortAlbumDateAddedDesc = new SortOption(R.string.sort_date_added_desc, "date_added DESC, album_key");
    public static final SortOption SORT_TRACK_COUNT = new SortOption(R.string.sort_tracks, "numsongs DESC, album_key");

    public static final SortOption sortArtistKeyDesc =  new SortOption(R.string.sort_Title_ZA, "artist_key DESC");
    public static final SortOption sortArtistMostPlayedMonth =  new SortOption(R.string.sort_most_played_this_month, "play_count_segment DESC, artist_key");

    public static final SortOption sortAlbumArtistDesc2 =  new SortOption(R.string.sort_Title_ZA, "album_artist_key DESC");
    public static final SortOption sortAlbumArtistAlbumTotal = new SortOption(R.string.sort_albums, "number_of_albums DESC, album_artist_key");
    public static final SortOption sortAlbumArtistTrackTotal =  new SortOption(R.string.sort_tracks, "number_of_tracks DESC, album_artist_key");
    public static final SortOption sortAlbumArtistMostPlayedAllTime =  new SortOption(R.string.sort_most_played_all_time, "play_count_total DESC, album_artist_key");

    public static final SortOption sortAlbumArtistMostPlayedMonth =  new SortOption(R.string.sort_most_played_this_month, "play_count_segment DESC, album_artist_key");
}
