/*
 * Applies album-wide artist, year and genre edits from the tag editor to every track of an album,
 * then updates the library rows and reports the outcome. onPreExecute opens a progress dialog.
 * doInBackground writes each track's file tags, publishing one step per track. It then updates
 * either LibraryDatabase, when enabled, or MediaStore as one extra step, keeping the album id and
 * the track objects in step. filesUpdated carries the file-write result and updated the library
 * result, and onPostExecute merges both into a toast.
 */
package app.ui4;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import app.ui2.DialogClickListener;
import app.data.LibraryDatabase;
import app.library.ActivityLauncher;
import app.library.AlbumArtHelper;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.media.Album;
import app.media.MediaItem2;
import app.media.Track;

import java.util.ArrayList;
import java.util.List;

public final class TagEditTask2 extends AsyncTask {

    public TagEditTask2(TagEditorFragment tagEditorFragment, Album album, FragmentActivity fragmentActivity, String str, String str2) {
        this.fragment = tagEditorFragment;
        this.album = album;
        this.context = fragmentActivity;
        this.artistName = str;
        this.genreName = str2;
    }

    public ProgressDialog progressDialog;
    /**
     * One step per track plus one for the library update; for example, 12 tracks give a maximum of
     * 13.
     */
    public int maxProgress;
    public int progress;
    public String statusMessage;
    public final TagEditorFragment fragment;
    /**
     * Starts false and is set only when a database or MediaStore update changed rows.
     */
    public boolean updated = false;
    /**
     * Starts true and is ANDed with each track's write, so one failure clears it for good.
     */
    public boolean filesUpdated = true;
    /**
     * Cleared when reading the year field throws. A false value keeps the year out of both file
     * tags and library rows.
     */
    public boolean yearValid = true;
    public final Album album;
    public final Context context;
    public final String artistName;
    public final String genreName;

    @Override
    public final Object doInBackground(Object[] voidArr) {
        // A missing or untitled album leaves updated false and filesUpdated true, so onPostExecute
        // reports a failed library update alongside successful file writes.
        if (album == null) {
            return null;
        }
        final String str = album.title;
        if (str == null || str.length() == 0) {
            return null;
        }
        List<Track> tracksForItem = LibraryQueries.getTracksForItem(album, context);
        if (tracksForItem == null) {
            return null;
        }
        maxProgress = tracksForItem.size() + 1;
        final String genreName = this.genreName;
        String string = null;
        try {
            // The trimmed text from trackEdit is used as the new year value everywhere below; for
            // example, " 1999 " becomes "1999".
            string = fragment.trackEdit.getText().toString().trim();
            yearValid = true;
        } catch (final Exception unused) {
            yearValid = false;
        }
        boolean b = false;
        final boolean genreChanged;
        // The genre is rewritten only when the album had a single genre and the new name is
        // non-empty and different. setGenreForTracks gets a copy of the list, and if it throws the
        // error is reported and genreChanged stays false.
        if ("* Multiple Genres found *".equals(fragment.genre)) {
            genreChanged = false;
        } else if (BPUtils.isStringEmpty(genreName) || genreName.equals(fragment.genre)) {
            genreChanged = false;
        } else {
            try {
                b = TagEditorFragment.setGenreForTracks(context, genreName, fragment.genre, new ArrayList<>(tracksForItem));
            } catch (Throwable t) {
                BPUtils.reportError(t);
            }
            genreChanged = b;
        }
        final boolean fuseLibraryEnabled = LibraryDatabase.isEnabled(context);
        // Progress is published before the null check, so skipped entries still advance the bar.
        for (final Track track : tracksForItem) {
            progress++;
            publishProgress(new Void[]{null});

            if (track == null) {
                continue;
            }
            track.album = album.title;
            track.albumId = album.id;
            // With the own library database the artist is written to the database afterwards instead
            String artist2 = artistName;
            if (artist2 != null && !artist2.equals(fragment.artist)) {
                if (!fuseLibraryEnabled) {
                    track.artist = artist2;
                    artist2 = null;
                }
            } else {
                artist2 = null;
            }
            // Example: a year field of "2001" against an editor year of "1999" passes "2001". An
            // empty, unchanged or unreadable field passes null.
            final String year2 = string != null && string.length() > 0 && !string.equals(fragment.year) && yearValid ? string : null;
            final String genre2 = genreChanged ? genreName : null;
            // Any failed write clears filesUpdated, so a failure on any track is
            // reported.
            filesUpdated &= TagEditorFragment.writeTagsViaTemp(context, track, year2, genre2, artist2, null, -1);
            // Checked after each file write, so cancelling stops before the next track and skips
            // the library update; earlier tracks keep their new tags.
            if (this.isCancelled() || context == null) {
                return null;
            }
        }
        progress++;
        publishProgress(new Void[]{null});
        try {
            if (LibraryDatabase.isEnabled(context)) {
                final LibraryDatabase v0 = LibraryDatabase.getInstance(context);
                if (v0 == null) {
                    return null;
                }
                final ContentValues contentValues = new ContentValues();
                String str2 = artistName;
                // The album artist changes only if the new name already has an artist id; -1
                // leaves the album artist columns out of the update.
                if (str2 != null && !str2.equals(fragment.artist)) {
                    final long d0 = v0.getArtistId(artistName);
                    if (d0 != -1L) {
                        album.albumArtist = artistName;
                        contentValues.put("album_artist_id", d0);
                        contentValues.put("album_artist", artistName);
                    }
                }
                // The first track supplies the year and path for finding or creating the album id.
                // An empty track list makes get(0) throw, which the catch below reports, leaving
                // updated false.
                final Track track2 = tracksForItem.get(0);
                int n = v0.getOrCreateAlbumId(context, album.title, album.albumArtist, track2.year, track2.path, LibraryDatabase.getAlbumArtPath(context, album.id), null, null);
                if (n != -1) {
                    contentValues.put("album_id", n);
                    contentValues.put("album", album.title);
                    contentValues.put("album_key", LibraryHelper.normalizeSortKey(album.title));
                }
                // The year must parse as an integer: "1999" is stored, while "19x9" is reported
                // and left out and the other columns are still updated.
                if (string != null && !string.equals(fragment.year) && yearValid && string.length() > 0) {
                    try {
                        Integer.parseInt(string);
                        contentValues.put("year", string);
                    } catch (NumberFormatException e) {
                        BPUtils.reportError(new java.lang.NumberFormatException("Not a number: " + string));
                    }
                }
                // Rows are matched by the old album id, and only when some changed does the album
                // take the new id n.
                if (v0.getWritableDatabase().update("audio", contentValues, "album_id =?", new String[]{String.valueOf(album.id)}) > 0) {
                    if (n != -1) {
                        album.id = n;
                    }
                    updated = true;
                }
            } else {
                final ContentResolver contentResolver = context.getContentResolver();
                final ContentValues contentValues2 = new ContentValues();
                contentValues2.put("album", album.title);
                for (final Object next : tracksForItem) {
                    final Track track3 = (Track) next;
                    track3.album = album.title;
                    track3.albumId = album.id;
                }
                String artistName = this.artistName;
                if (artistName != null && !artistName.equals(fragment.artist)) {
                    contentValues2.put("artist", artistName);
                    MediaItem2 e2 = LibraryQueries.getArtistByName(context, artistName, false);
                    if (e2 != null) {
                        contentValues2.put("artist_id", Long.valueOf(e2.id));
                    }
                    for (final Object next2 : tracksForItem) {
                        final Track track4 = (Track) next2;
                        track4.artist = artistName;
                    }
                }
                if (string != null && !string.equals(fragment.year) && yearValid && string.length() > 0) {
                    try {
                        Integer.parseInt(string);
                        contentValues2.put("year", string);
                    } catch (NumberFormatException e) {
                        BPUtils.reportError(new java.lang.NumberFormatException("Not a number: " + string));
                    }
                }
                // Existing art is loaded before the update only when hasCoverFlag is false, so it
                // can be moved to whichever album the rows end up under.
                final boolean hasCoverFlag = AlbumArtHelper.hasCoverFlag(album.id);
                Bitmap bitmap = null;
                if (!hasCoverFlag) {
                    bitmap = AlbumArtHelper.loadBitmap(context, album.id);
                }
                // Merged albums get the same values only when the main update changed rows and
                // merging is enabled.
                if (contentResolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues2, "album_id =?", new String[]{String.valueOf(album.id)}) > 0) {
                    if (LibraryQueries.isMergeAlbumsEnabled(context) && album.mergedAlbums != null) {
                        for (final Object next3 : album.mergedAlbums) {
                            contentResolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues2, "album_id =?", new String[]{String.valueOf(((Album) next3).id)});
                        }
                    }
                    // The album is looked up again by title to learn the id MediaStore now uses.
                    // If that fails the task ends with updated false even though rows changed.
                    final Album albumByName = LibraryQueries.findAlbumByName(context, album.title);
                    if (albumByName == null) {
                        return null;
                    }
                    if (LibraryQueries.isMergeAlbumsEnabled(context)) {
                        album.mergedAlbums = albumByName.mergedAlbums;
                    }
                    if (bitmap != null) {
                        AlbumArtHelper.moveAlbumArt(album, albumByName, context);
                    }
                    album.id = albumByName.id;
                    updated = true;
                }
            }
            // Points every track at the final album title and id, which may differ from the id
            // used during the file writes.
            for (final Object next4 : tracksForItem) {
                final Track track5 = (Track) next4;
                track5.album = album.title;
                track5.albumId = album.id;
            }
            return null;
        } catch (final Throwable t) {
            BPUtils.reportError(t);
            updated = false;
            return null;
        }
    }

    @Override
    public final void onPostExecute(Object obj) {
        final Void result = (Void) obj;
        final Context context = this.context;
        if (context == null) {
            return;
        }
        try {
            if (progressDialog != null) progressDialog.dismiss();
            String message;
            // Example: if the library update succeeded but a file write failed, the toast shows
            // the success line, a newline and the failed-files line. Caches are cleared whenever
            // either part succeeded, and a failed library update restores the album title from the
            // fragment.
            if (updated && filesUpdated) {
                message = context.getString(R.string.Tag_Edit_Successfully_updated_X, album.title);
                LibraryHelper.clearLibraryCache();
                LibraryHelper.clearAlbumCache();
            } else if (!updated && !filesUpdated) {
                message = context.getString(R.string.Tag_Edit_Failed_to_update_X, album.title);
                album.title = this.fragment.title;
            } else {
                if (updated) {
                    LibraryHelper.clearLibraryCache();
                    LibraryHelper.clearAlbumCache();
                    message = context.getString(R.string.Tag_Edit_Successfully_updated_X, album.title) + "\n";
                } else {
                    album.title = this.fragment.title;
                    message = context.getString(R.string.Tag_Edit_Failed_to_update_X, album.title) + "\n";
                }
                if (filesUpdated) {
                    message += context.getString(R.string.tag_edit_success_updated_files);
                    LibraryHelper.clearLibraryCache();
                    LibraryHelper.clearAlbumCache();
                } else {
                    message += context.getString(R.string.tag_edit_failed_updated_files);
                }
            }
            // completeResult runs before the toast, and an exception from either is swallowed.
            try {
                ActivityLauncher.completeResult(context);
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            } catch (Exception unused) {
            }
        } catch (Exception unused2) {
        }
        super.onPostExecute(result);
    }

    @Override
    public final void onPreExecute() {
        // The dialog appears before any background work and setCancelable(false) blocks back-key
        // dismissal. Its neutral button (-3) is wired to a DialogClickListener holding this task,
        // and style 1 gives the horizontal bar that onProgressUpdate drives.
        TagEditorFragment tagEditorFragment = this.fragment;
        this.statusMessage = tagEditorFragment.getString(R.string.updating_tags);
        ProgressDialog progressDialog = new ProgressDialog(this.context);
        this.progressDialog = progressDialog;
        progressDialog.setMessage(this.statusMessage);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setProgressStyle(1);
        this.progressDialog.setButton(-3, tagEditorFragment.getString(android.R.string.cancel), new DialogClickListener(this, 19));
        this.progressDialog.show();
        super.onPreExecute();
    }

    @Override
    public final void onProgressUpdate(Object[] voidArr) {
        super.onProgressUpdate((Void[]) voidArr);
        try {
            if (this.progressDialog != null) {
                this.progressDialog.setMax(this.maxProgress);
                this.progressDialog.setProgress(this.progress);
            }
        } catch (Throwable unused) {
        }
    }
}
