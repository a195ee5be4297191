/*
 * Applies the tag edits chosen in a TagEditDialog to its tracks on a background thread. A
 * horizontal progress dialog counts one step per track plus one for the database step. Each ticked
 * field is written to the files through TagEditorFragment, and with the custom library the same
 * values also go into its audio table. Two flags, success for the database step and filesUpdated
 * for the files, decide in onPostExecute which result toast appears and which library caches are
 * cleared.
 */
package app.ui4;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.data.LibraryDatabase;
import app.library.LibraryHelper;
import app.library.ActivityLauncher;
import app.media.Album;
import app.media.Track;
import app.ui2.DialogClickListener;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.util.ArrayList;
import java.util.Iterator;

public final class TagEditTask extends AsyncTask<Void, Void, Void> {
    public final TagEditDialog editor;
    public final Context context;
    /**
     * progress advances once per track and once more after the loop, so it reaches maxProgress
     * (track count plus 1) when every step has run.
     */
    public int progress, maxProgress;
    public ProgressDialog progressDialog;
    public String message;
    /**
     * success starts false and is set only by the database step; filesUpdated starts true and
     * stays false once any single file write fails.
     */
    public boolean success = false, filesUpdated = true;

    public TagEditTask(TagEditDialog tagEditDialog, FragmentActivity activity) {
        this.editor = tagEditDialog;
        this.context = activity;
    }

    @Override public final Void doInBackground(Void... params) {
        // With no track list the task does nothing, and both flags keep their starting values.
        if (editor.tracks != null) {
            maxProgress = editor.tracks.size() + 1;
            String album = editor.albumEdit.getText().toString().trim();
            String artist = editor.artistEdit.getText().toString().trim();
            String albumArtist = editor.albumArtistEdit.getText().toString().trim();
            String genre = editor.genreEdit.getText().toString().trim();
                // A field is used only when its box is ticked and its trimmed text is not empty;
                // otherwise it becomes null. Album artist follows albumBox, not a box of its own.
                artist = artist.length() == 0 || !editor.artistBox.isChecked() ? null : artist;
                albumArtist = albumArtist.length() == 0 || !editor.albumBox.isChecked() ? null : albumArtist;
                album = album.length() == 0 || !editor.albumBox.isChecked() ? null : album;
                genre = genre.length() == 0 || !editor.genreBox.isChecked() ? null : genre;
            int discNumber = -1;
            try {
                // A blank or non-numeric disc entry makes parseInt throw, which leaves -1; that
                // value later keeps the disc column out of the update.
                discNumber = editor.discBox.isChecked() ? Integer.parseInt(editor.discEdit.getText().toString())  : -1;
            } catch (Throwable error2) { }
            boolean isChecked = editor.genreBox.isChecked();
            final Context context = this.context;
            ArrayList<Track> tracks = editor.tracks;
            if (isChecked) {
                // Genre is set once for the whole list before the per-track loop, and it is null
                // here when the box is ticked but the text is blank.
                TagEditorFragment.setGenreForTracks(context, genre, null, tracks);
            }
            Iterator<Track> tracksIterator = tracks.iterator();
            while(tracksIterator.hasNext()) {
                Track track = tracksIterator.next();
                // Progress ticks before the null check, so null entries still count toward
                // maxProgress.
                progress++;
                publishProgress((Void) null);
                if(track == null) {
                    continue;
                }
                if (editor.albumBox.isChecked() && album != null) {
                    // The in-memory track object is changed before it is handed to
                    // writeTagsViaTemp.
                    track.album = album;
                }
                if (editor.artistBox.isChecked()&& artist != null) {
                    track.artist = artist;
                }
                // Any failed track leaves the file result false for the whole run.
                filesUpdated = TagEditorFragment.writeTagsViaTemp(this.context, track, null, genre, albumArtist, null, discNumber) && filesUpdated;
                // Cancellation is checked only after a track's write, so the current file finishes
                // first; returning here skips the database step and leaves success false.
                if (this.isCancelled() || context == null) {
                    return null;
                }
            }
            // This is the final step, counting the database work, which brings progress up to
            // maxProgress.
            progress++;
            publishProgress((Void) null);
            try {
                if (LibraryDatabase.useCustomLibrary(context)) {
                    // A null database instance ends the run with success still false.
                    LibraryDatabase libraryDatabase = LibraryDatabase.getInstance(context);
                        if (libraryDatabase == null) {
                            return null;
                        }

                        ContentValues values = new ContentValues();
                        long artistId;
                        long albumArtistId;
                        int albumId;
                        // Each id lookup may create a new row; -1 means no id was obtained, and
                        // the matching columns are then left out of the update.
                        if(artist != null) {
                            artistId = libraryDatabase.getOrCreateArtistId(artist, true);
                            if (artistId != -1L) {
                                values.put("artist_id", Long.valueOf(artistId));
                                values.put("artist", artist);
                                values.put("artist_key", LibraryHelper.normalizeSortKey(artist));
                            }
                        }

                        if(albumArtist != null) {
                            albumArtistId = libraryDatabase.getOrCreateAlbumArtistId(albumArtist);
                            if (albumArtistId != -1L) {
                                values.put("album_artist_id", Long.valueOf(albumArtistId));
                                values.put("album_artist", albumArtist);
                                values.put("album_artist_key", LibraryHelper.normalizeSortKey(albumArtist));
                            }
                        }

                        // With both album and album artist given, one album id is looked up or
                        // created from the first track's year, path and album art, then shared by
                        // all tracks.
                        if (albumArtist != null && album != null) {
                            Track track = tracks.get(0);
                            albumId = libraryDatabase.getOrCreateAlbumId(context, album, albumArtist, track.year, track.path, LibraryDatabase.getAlbumArt(context, track.albumId), null, null);
                            if (albumId != -1) {
                                values.put("album_id", Integer.valueOf(albumId));
                                values.put("album", album);
                                values.put("album_key", LibraryHelper.normalizeSortKey(album));
                            }
                        } else if (album != null) {
                            // Without one album artist for all, each track joins the album of the
                            // new name under its own album artist.
                            for (Track track : tracks) {
                                // Tracks whose old album cannot be found are skipped. Each update
                                // sets success when at least one row changed and never clears it.
                                Album oldAlbum = track == null ? null : LibraryDatabase.getAlbum(context, track.albumId);
                                if (oldAlbum == null) {
                                    continue;
                                }
                                ContentValues albumValues = new ContentValues();
                                albumValues.put("album_id", Integer.valueOf(libraryDatabase.getOrCreateAlbumId(context, album, oldAlbum.albumArtist, track.year, track.path, LibraryDatabase.getAlbumArt(context, track.albumId), null, null)));
                                albumValues.put("album", album);
                                albumValues.put("album_key", LibraryHelper.normalizeSortKey(album));
                                success = libraryDatabase.getWritableDatabase().update("audio", albumValues, "id = ?", new String[]{String.valueOf(track.id)}) > 0 || success;
                            }
                        }

                        // If the helper reports the id array empty, success is forced to false,
                        // overriding any per-track album updates above.
                        long[] ids = BPUtils.toLongArray(tracks);

                        if (BPUtils.isLongArrayEmpty(ids)) {
                            success = false;
                            return null;
                        }

                        String where = "id IN (" + BPUtils.joinIds(ids) + ")";
                        // Only a positive disc number is written, so -1 from an unticked, blank or
                        // unparsable entry leaves the disc column alone.
                        if (discNumber > 0) {
                            values.put("disc", Integer.valueOf(discNumber));
                        }

                        // Having nothing to change in the table still counts as success, for
                        // example when only the genre was edited, since genre never goes into
                        // these values.
                        if( values.size() == 0) {
                            success = true;
                            return null;
                        }
                        SQLiteDatabase db = libraryDatabase.getWritableDatabase();
                        int numberOfRows = db.update("audio", values, where, null);
                        // A zero-row update does not clear success, so an earlier true from the
                        // per-track album loop survives.
                        if(numberOfRows > 0) {
                            success = true;
                        }
                } else {
                    context.getContentResolver();
                    ContentValues values = new ContentValues();

                    for(Track item : tracks) {
                    }

                    if(artist != null) {
                        values.put(MediaStore.Audio.Media.ARTIST, artist);
                    }
                    // Updating through the media store is not supported; ends up as a reported failure
                    throw new NullPointerException();
                }
            } catch (Throwable error) {
                // Any exception in the database step is reported and forces success to false,
                // while filesUpdated keeps its value.
                BPUtils.reportError(error);
                success = false;
            }
        }
        return null;
    }

    /**
     * Runs on the UI thread before doInBackground. The dialog cannot be dismissed by back or an
     * outside touch, so its neutral button, wired through DialogClickListener with code 14, is the
     * dialog's cancel control.
     */
    @Override public final void onPreExecute() {
        this.message = this.editor.getString(R.string.updating_tags);
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setMessage(this.message);
        this.progressDialog.setCancelable(false);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setButton(DialogInterface.BUTTON_NEUTRAL, this.editor.getString(android.R.string.cancel), new DialogClickListener(this, 14));
        this.progressDialog.show();
        super.onPreExecute();
    }

    @Override public final void onPostExecute(Void v) {
        TagEditDialog editor = this.editor;
        Context context = this.context;
        // With no context the method returns early and leaves the progress dialog showing.
        if (context == null) {
            return;
        }
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // The count text is the track count with the lowercase tracks label appended directly,
            // for example 5 followed by that label.
            String tracks = editor.tracks.size() + context.getString(R.string.tracks_lowercase);
            String resultmessage;
            // There are three outcomes: both steps succeeded, both failed, or a mix. In the mixed
            // case the message gives the database result first, then a line about the files.
            if (success && filesUpdated) {
                resultmessage = context.getString(R.string.Tag_Edit_Successfully_updated_X, tracks);
                LibraryHelper.clearLibraryCache();
                if (editor.albumBox.isChecked()) {
                    LibraryHelper.clearAlbumCache();
                }
                if (editor.genreBox.isChecked()) {
                    LibraryHelper.clearPlaylistCache();
                }
                if (editor.artistBox.isChecked()) {
                    LibraryHelper.clearArtistCache();
                }
            } else if (!success && !filesUpdated) {
                // When both steps failed, no cache is cleared.
                resultmessage = context.getString(R.string.Tag_Edit_Failed_to_update_X, tracks);
            } else {
                // In the mixed case the caches are cleared when either step succeeded, and twice
                // when the database step did.
                if (success) {
                    LibraryHelper.clearLibraryCache();
                    if (editor.albumBox.isChecked()) {
                        LibraryHelper.clearAlbumCache();
                    }
                    if (editor.genreBox.isChecked()) {
                        LibraryHelper.clearPlaylistCache();
                    }
                    if (editor.artistBox.isChecked()) {
                        LibraryHelper.clearArtistCache();
                    }
                    // Here the newline is passed inside the format argument, while the failure
                    // branch below appends it after formatting.
                    resultmessage = context.getString(R.string.Tag_Edit_Successfully_updated_X, tracks + "\n");
                } else {
                    resultmessage = context.getString(R.string.Tag_Edit_Failed_to_update_X, tracks) + "\n";
                }
                if (filesUpdated) {
                    resultmessage += context.getString(R.string.tag_edit_success_updated_files);
                    LibraryHelper.clearLibraryCache();
					if (editor.albumBox.isChecked()) {
						LibraryHelper.clearAlbumCache();
					}
					if (editor.genreBox.isChecked()) {
						LibraryHelper.clearPlaylistCache();
					}
					if (editor.artistBox.isChecked()) {
						LibraryHelper.clearArtistCache();
					}
                } else {
                    resultmessage += context.getString(R.string.tag_edit_failed_updated_files);
                }
            }
            // completeResult runs for every outcome that reaches this point, before the toast is
            // shown.
            ActivityLauncher.completeResult(context);
            // Duration 1 is Toast.LENGTH_LONG.
            Toast.makeText(context, resultmessage, 1).show();
        } catch (Exception ex) {
            BPUtils.reportError(ex);
        }
        super.onPostExecute(v);
    }

    /**
     * Runs on the UI thread after each publishProgress. The max is set on every call because
     * maxProgress is known only once doInBackground has started.
     */
    @Override public final void onProgressUpdate(Void[] values) {
        super.onProgressUpdate(values);
        try {
            if (this.progressDialog != null) {
                this.progressDialog.setMax(this.maxProgress);
                this.progressDialog.setProgress(progress);
            }
        } catch (Throwable error) {
            // ok
        }
    }
}
