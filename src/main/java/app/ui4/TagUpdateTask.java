/*
 * Runs a tag rename as an AsyncTask in three stages. onPreExecute shows a horizontal progress
 * dialog on the UI thread, doInBackground rewrites the tag in each track's file and then updates
 * the library database or MediaStore, and onPostExecute dismisses the dialog and shows a toast
 * built from two flags. The background work reports progress through the progress and maxProgress
 * fields, which onProgressUpdate copies into the dialog; the published values themselves carry
 * nothing. updated records the library update and succeeded records the file writes, and their
 * four combinations pick both the message and whether caches are cleared.
 */
package app.ui4;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.data.LibraryDatabase;
import app.library.ActivityLauncher;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.media.Artist;
import app.media.AlbumItem;
import app.media.ArtistItem;
import app.media.Genre;
import app.media.GenreItem;
import app.media.MediaItem2;
import app.media.Track;
import app.ui2.DialogClickListener;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Rewrites a tag on every track of one item in the background while a progress dialog shows. Mode
 * 0 handles the Artist target: it checks whether that is an artist, album or genre item and writes
 * the artist, album-artist or composer columns to match. Any other mode treats the target as a
 * Genre.
 */
public final class TagUpdateTask extends AsyncTask {
    /**
     * Selects the behavior in every callback: 0 for the Artist-typed target, and any other value
     * for the Genre-typed one.
     */
    public final int mode;
    public final TagEditorFragment tagEditor;
    public final Context context;
    public final MediaItem2 target;
    public String updatingMessage;
    /**
     * Incremented once per track and once more for the final library update. maxProgress is the
     * track count plus one, so 4 tracks give a maximum of 5.
     */
    public int progress;
    public int maxProgress;
    /**
     * Set only when the library database or MediaStore update changed at least one row, or, in
     * genre mode, when no track list was returned or setGenreForTracks returned true.
     */
    public boolean updated = false;
    /**
     * Starts true and is cleared by the first failed file write, so it stays true when no file was
     * written at all.
     */
    public boolean succeeded = true;
    /**
     * Created in onPreExecute and null-checked before every other use.
     */
    public ProgressDialog progressDialog;

    public TagUpdateTask(TagEditorFragment tagEditor, MediaItem2 target, FragmentActivity activity, int mode) {
        this.mode = mode;
        this.tagEditor = tagEditor;
        this.target = target;
        this.context = activity;
    }

    @Override
    public final Object doInBackground(Object[] args) {
        switch (this.mode) {
            case 0: {
                Void[] params = (Void[]) args;
                Artist artist = (Artist) this.target;
                // Mode 0 needs a non-empty title; a null or empty one skips all work, leaving
                // updated false and succeeded true.
                if ((artist != null) && (artist.title != null) && (artist.title.length() != 0)) {
                    ArrayList tracks = LibraryQueries.getItemTracksSmart(artist, this.context, false);
                    if (tracks != null) {
                        this.maxProgress = (tracks.size() + 1);
                        for (Object item : tracks) {
                            Track track = (Track) item;
                            this.progress += 1;
                            // Progress is published before the write, so the dialog counts a track
                            // while its file is still being written.
                            publishProgress(new Void[]{null});
                            String name;
                            // The subtype decides where the new title goes. An ArtistItem sets
                            // track.artist and passes only nulls, an AlbumItem passes the title as
                            // the third string argument, and a GenreItem passes it as the fourth;
                            // any other subtype writes nothing.
                            if ((artist instanceof ArtistItem)) {
                                track.artist = artist.title;
                                this.succeeded &= TagEditorFragment.writeTagsViaTemp(this.context, track, null, null, null, null, -1);
                            } else if ((artist instanceof AlbumItem)) {
                                name = artist.title;
                                this.succeeded &= TagEditorFragment.writeTagsViaTemp(this.context, track, null, null, name, null, -1);
                            } else if ((artist instanceof GenreItem)) {
                                name = artist.title;
                                this.succeeded &= TagEditorFragment.writeTagsViaTemp(this.context, track, null, null, null, name, -1);
                            }
                            // Cancellation is checked only after each write, so the track in
                            // progress is finished. Returning here skips the library update, and
                            // AsyncTask then calls onCancelled instead of onPostExecute.
                            if ((isCancelled()) || (this.context == null)) {
                                return null;
                            }
                        }
                        if (this.context == null) {
                            break;
                        }
                        // With the library database enabled, the matching database rows are
                        // renamed and the switch is left without touching MediaStore. A null
                        // instance ends the work with updated still false.
                        if (LibraryDatabase.isDatabaseEnabled(this.context)) {
                            LibraryDatabase database = LibraryDatabase.getInstance(this.context);
                            if (database == null) {
                                break;
                            }
                            ContentValues values;
                            if ((artist instanceof ArtistItem)) {
                                // The WHERE clause uses the old artist.id before it is replaced.
                                // For example, renaming id 7 to a title whose id is 12 moves every
                                // audio row from artist_id 7 to 12, and only then does artist.id
                                // become 12.
                                long artistId = database.getOrCreateArtistId(artist.title, true);
                                values = new ContentValues();
                                values.put("artist_id", Long.valueOf(artistId));
                                values.put("artist", artist.title);
                                values.put("artist_key", LibraryHelper.normalizeSortKey(artist.title));
                                this.progress += 1;
                                publishProgress(new Void[]{null});
                                // Keeps the in-memory Track objects' artist in step with the new
                                // database values.
                                for (Object item : tracks) {
                                    ((Track) item).artist = artist.title;
                                }
                                try {
                                    int rows = database.getWritableDatabase().update("audio", values, "artist_id = " + artist.id, null);
                                    if (rows > 0) {
                                        this.updated = true;
                                        artist.id = artistId;
                                    }
                                } catch (Throwable e) {
                                    BPUtils.reportError(e);
                                }
                            } else if ((artist instanceof AlbumItem)) {
                                // Same old-id-then-new-id order as the artist case, but on the
                                // album_artist columns; no in-memory tracks are changed here.
                                long albumArtistId = database.getOrCreateAlbumArtistId(artist.title);
                                values = new ContentValues();
                                values.put("album_artist_id", Long.valueOf(albumArtistId));
                                values.put("album_artist", artist.title);
                                values.put("album_artist_key", LibraryHelper.normalizeSortKey(artist.title));
                                this.progress += 1;
                                publishProgress(new Void[]{null});
                                try {
                                    int rows = database.getWritableDatabase().update("audio", values, "album_artist_id = " + artist.id, null);
                                    if (rows > 0) {
                                        this.updated = true;
                                        artist.id = albumArtistId;
                                    }
                                } catch (Throwable e) {
                                    BPUtils.reportError(e);
                                }
                            } else if ((artist instanceof GenreItem)) {
                                // Composer ids are ints here, and no sort key column is written,
                                // unlike the other two cases.
                                int composerId = database.getOrCreateComposerId(artist.title);
                                values = new ContentValues();
                                values.put("composer_id", Integer.valueOf(composerId));
                                values.put("composer", artist.title);
                                this.progress += 1;
                                publishProgress(new Void[]{null});
                                try {
                                    int rows = database.getWritableDatabase().update("audio", values, "composer_id = " + artist.id, null);
                                    if (rows > 0) {
                                        this.updated = true;
                                        artist.id = composerId;
                                    }
                                } catch (Throwable e) {
                                    BPUtils.reportError(e);
                                }
                            }
                            break;
                        }
                        // Without the database, only ArtistItem targets get a library update,
                        // through MediaStore; album-artist and composer targets end with updated
                        // false.
                        if (!(artist instanceof ArtistItem)) {
                            break;
                        }
                        ContentResolver resolver = this.context.getContentResolver();
                        ContentValues artistValues = new ContentValues();
                        artistValues.put("artist", artist.title);
                        this.progress += 1;
                        publishProgress(new Void[]{null});
                        Iterator iterator = tracks.iterator();
                        while (iterator.hasNext()) {
                            ((Track) iterator.next()).artist = artist.title;
                        }
                        // Unlike the database branch, MediaStore receives the old id as a bound
                        // selection argument.
                        String[] selectionArgs = {
                                String.valueOf(artist.id)
                        };
                        if (resolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, artistValues, "artist_id =?", selectionArgs) > 0) {
                            this.updated = true;
                            // After a change, the item's id is re-read by its new title; if no
                            // artist is found, the old id stays.
                            MediaItem2 found = LibraryQueries.getArtistByName(this.context, artist.title, false);
                            if (found != null) {
                                artist.id = found.id;
                            }
                        }
                    }
                }
                break;
            }
            default: {
                Void[] params = (Void[]) args;
                Genre genre = (Genre) this.target;
                // Genre mode only needs a non-null title, so an empty title is still written.
                if ((genre != null) && (genre.title != null)) {
                    ArrayList tracks = LibraryQueries.getGenreTracks(this.context, genre.id);
                    // A null track list counts as full success, so onPostExecute shows only the
                    // success message.
                    if (tracks == null) {
                        this.updated = true;
                        this.succeeded = true;
                    } else if (!genre.title.equals(this.tagEditor.title)) {
                        this.maxProgress = (tracks.size() + 1);
                        Iterator iterator = tracks.iterator();
                        while (iterator.hasNext()) {
                            Track track = (Track) iterator.next();
                            this.progress += 1;
                            publishProgress(new Void[]{null});
                            // Any failed write is kept, even if a later write succeeds.
                            this.succeeded &= TagEditorFragment.writeTagsViaTemp(this.context, track, null, genre.title, null, null, -1);
                            if ((isCancelled()) || (this.context == null)) {
                                return null;
                            }
                        }
                        this.progress += 1;
                        publishProgress(new Void[]{null});
                        // The library update receives the new genre title, tagEditor.title and the
                        // tracks; its result alone sets updated.
                        this.updated = TagEditorFragment.setGenreForTracks(this.context, genre.title, this.tagEditor.title, tracks);
                    }
                }
                break;
            }
        }
        return null;
    }

    /**
     * Runs on the UI thread after doInBackground and does nothing when context is null, not even
     * dismissing the dialog.
     */
    @Override
    public final void onPostExecute(Object result) {
        switch (this.mode) {
            case 0: {
                Void voidResult = (Void) result;
                boolean filesUpdated = this.succeeded;
                Artist artist = (Artist) this.target;
                if (this.context != null) {
                    try {
                        if (this.progressDialog != null) {
                            this.progressDialog.dismiss();
                        }
                        String mTest = null;
                        // There are four outcomes. Both flags true gives one success line and
                        // clears both caches. Both false restores the target's title from
                        // tagEditor.title and shows one failure line. A mix builds two lines, one
                        // for the library update and one for the file writes.
                        if ((this.updated) && (filesUpdated)) {
                            mTest = this.context.getString(R.string.Tag_Edit_Successfully_updated_X, artist.title);
                            LibraryHelper.clearLibraryCache();
                            LibraryHelper.clearArtistCache();
                        } else if ((!this.updated) && (!filesUpdated)) {
                            // The title is reset before formatting, so the failure message names
                            // tagEditor.title rather than the attempted title.
                            artist.title = this.tagEditor.title;
                            mTest = this.context.getString(R.string.Tag_Edit_Failed_to_update_X, artist.title);
                        } else {
                            StringBuilder builder = new StringBuilder();
                            if (this.updated) {
                                builder.append(this.context.getString(R.string.Tag_Edit_Successfully_updated_X, artist.title)).append("\n");
                                LibraryHelper.clearLibraryCache();
                                LibraryHelper.clearArtistCache();
                            } else {
                                artist.title = this.tagEditor.title;
                                builder.append(this.context.getString(R.string.Tag_Edit_Failed_to_update_X, artist.title)).append("\n");
                            }
                            // Caches are cleared if either part succeeded, so a database-only or
                            // file-only success still refreshes them.
                            if (filesUpdated) {
                                builder.append(this.context.getString(R.string.tag_edit_success_updated_files));
                                LibraryHelper.clearLibraryCache();
                                LibraryHelper.clearArtistCache();
                            } else {
                                builder.append(this.context.getString(R.string.tag_edit_failed_updated_files));
                            }
                            mTest = builder.toString();
                        }
                        // ActivityLauncher.completeResult runs after the message is built and
                        // before the long toast (length 1) shows it. Any exception before this
                        // point, including one from dismissing the dialog, is reported and skips
                        // both.
                        ActivityLauncher.completeResult(this.context);
                        Toast.makeText(this.context, mTest, 1).show();
                    } catch (Exception e) {
                        BPUtils.reportError(e);
                    }
                    super.onPostExecute(voidResult);
                }
                break;
            }
            default: {
                Void voidResult = (Void) result;
                Genre genre = (Genre) this.target;
                if (this.context != null) {
                    try {
                        if (this.progressDialog != null) {
                            this.progressDialog.dismiss();
                        }
                        String message;
                        // Same four-way choice as mode 0, using succeeded directly and
                        // genre.title.
                        if ((this.updated) && (this.succeeded)) {
                            message = this.context.getString(R.string.Tag_Edit_Successfully_updated_X, genre.title);
                            LibraryHelper.clearLibraryCache();
                            LibraryHelper.clearArtistCache();
                        } else if ((!this.updated) && (!this.succeeded)) {
                            genre.title = this.tagEditor.title;
                            message = this.context.getString(R.string.Tag_Edit_Failed_to_update_X, genre.title);
                        } else {
                            StringBuilder builder = new StringBuilder();
                            if (this.updated) {
                                builder.append(this.context.getString(R.string.Tag_Edit_Successfully_updated_X, genre.title)).append("\n");
                                LibraryHelper.clearLibraryCache();
                                LibraryHelper.clearArtistCache();
                            } else {
                                genre.title = this.tagEditor.title;
                                builder.append(this.context.getString(R.string.Tag_Edit_Failed_to_update_X, genre.title)).append("\n");
                            }
                            if (this.succeeded) {
                                builder.append(this.context.getString(R.string.tag_edit_success_updated_files));
                                LibraryHelper.clearLibraryCache();
                                LibraryHelper.clearArtistCache();
                            } else {
                                builder.append(this.context.getString(R.string.tag_edit_failed_updated_files));
                            }
                            message = builder.toString();
                        }
                        ActivityLauncher.completeResult(this.context);
                        Toast.makeText(this.context, message, 1).show();
                    } catch (Exception ignored) {
                    }
                    super.onPostExecute(voidResult);
                }
                break;
            }
        }
    }

    /**
     * Runs on the UI thread before doInBackground. The dialog cannot be cancelled by back or
     * outside touches, and it offers cancel through its neutral button (-3 is
     * DialogInterface.BUTTON_NEUTRAL), handled by a DialogClickListener given this task.
     */
    @Override
    public final void onPreExecute() {
        switch (this.mode) {
            case 0: {
                this.updatingMessage = this.tagEditor.getString(R.string.updating_tags);
                this.progressDialog = new ProgressDialog(this.context);
                this.progressDialog.setMessage(this.updatingMessage);
                this.progressDialog.setCancelable(false);
                // Style 1 is ProgressDialog.STYLE_HORIZONTAL, which displays the max and progress
                // set later.
                this.progressDialog.setProgressStyle(1);
                this.progressDialog.setButton(-3, this.tagEditor.getString(android.R.string.cancel), new DialogClickListener(this, 20));
                this.progressDialog.show();
                super.onPreExecute();
                break;
            }
            default: {
                this.updatingMessage = this.tagEditor.getString(R.string.updating_tags);
                this.progressDialog = new ProgressDialog(this.context);
                this.progressDialog.setMessage(this.updatingMessage);
                this.progressDialog.setCancelable(false);
                this.progressDialog.setProgressStyle(1);
                this.progressDialog.setButton(-3, this.tagEditor.getString(android.R.string.cancel), new DialogClickListener(this, 21));
                this.progressDialog.show();
                super.onPreExecute();
                break;
            }
        }
    }

    /**
     * Copies the counters into the dialog on the UI thread. setMax is repeated on every update
     * because maxProgress is only known once doInBackground has the track list, after the dialog
     * was created; any error from the dialog is ignored.
     */
    @Override
    public final void onProgressUpdate(Object[] values) {
        switch (this.mode) {
            case 0: {
                super.onProgressUpdate((Void[]) values);
                try {
                    if (this.progressDialog != null) {
                        this.progressDialog.setMax(this.maxProgress);
                        this.progressDialog.setProgress(this.progress);
                    }
                } catch (Throwable ignored) {
                }
                break;
            }
            default: {
                super.onProgressUpdate((Void[]) values);
                try {
                    if (this.progressDialog != null) {
                        this.progressDialog.setMax(this.maxProgress);
                        this.progressDialog.setProgress(this.progress);
                    }
                } catch (Throwable ignored) {
                }
                break;
            }
        }
    }
}
