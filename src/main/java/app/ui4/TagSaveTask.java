/*
 * Saves edited tags for one track in the background and reports the outcome. The worker first
 * writes the tags to the file. It then updates either the app's own library database (in database
 * write mode) or the MediaStore, handles genre changes separately, clears caches and refreshes
 * matching tracks in the playback queue. The new values arrive in the Track fields, while the
 * TagEditorFragment keeps the earlier title, artist, album and track number, which onPostExecute
 * restores when no database write succeeded. fileUpdated and databaseUpdated, set on the worker
 * thread, choose the toast shown afterwards.
 */
package app.ui4;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.core.CancelListener;
import app.data.LibraryDatabase;
import app.data.TrackInfo;
import app.library.ActivityLauncher;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.PlaybackController;
import app.media.MediaItem2;
import app.media.Track;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.util.ArrayList;

public final class TagSaveTask extends AsyncTask {
    /**
     * Set on the worker thread and read in onPostExecute, where together they choose one of four
     * messages.
     */
    public boolean fileUpdated = false, databaseUpdated = false;

    public final Context context;
    public final Track track;

    public final TagEditorFragment editor;
    /**
     * Created in onPreExecute and dismissed in onPostExecute.
     */
    public ProgressDialog progressDialog;

    public TagSaveTask(TagEditorFragment editorFragment, Track track, FragmentActivity context) {
        this.editor = editorFragment;
        this.track = track;
        this.context = context;
    }

    @Override
    public final Object doInBackground(Object[] objArr) {
        // Nothing is saved, and both flags stay false, when context or track is null, the title is
        // empty, or the task is already cancelled.
        if (this.context != null) {
            MediaItem2 item = this.track;
            if (item != null) {
                String itemName = item.title;
                if (itemName != null && itemName.length() != 0) {
                    if (isCancelled()) {
                        return null;
                    } else {
                        String str;
                        EditText editText;
                        editText = this.editor.genreEdit;
                        if (editText != null) {
                            // A missing field or missing text counts as no genre.
                            str = editText.getText() != null ? editor.genreEdit.getText().toString() : "";
                        } else str = "";
                        // Without the library database, the disc is folded into the track number
                        // as disc times 1000 plus track. Track 2005 with disc 3 becomes 3005, and
                        // a disc of -1 counts as 0, giving 5.
                        if (!LibraryDatabase.isDatabaseWriteMode(this.context)) {
                            this.track.trackNumber = track.trackNumber % 1000;
                            this.track.trackNumber += Math.max(editor.discNumber, 0) * 1000;
                        }
                        BPUtils.logObject("Tracknum:" + this.track.trackNumber + " DISC: " + editor.discNumber);
                        String strTrim = str.trim();
                        TrackInfo albumInfo = LibraryDatabase.getTrackInfo(this.context, this.track);

                        // The album artist from the stored track info is used only in database
                        // write mode; otherwise null is passed.
                        String albumArtist = LibraryDatabase.isDatabaseWriteMode(this.context) ? albumInfo.title : null;

                        // The genre is written to the file only when text was entered.
                        if (!strTrim.equals(""))
                            fileUpdated = TagEditorFragment.writeTagsViaTemp(this.context, this.track, null, strTrim, albumArtist, null, editor.discNumber);
                        else
                            fileUpdated = TagEditorFragment.writeTagsViaTemp(this.context, this.track, null, null, albumArtist, null, editor.discNumber);

                        // Library-database branch: the genre first, then the audio row.
                        if (LibraryDatabase.isDatabaseWriteMode(context)) {
                            LibraryDatabase db = LibraryDatabase.getDatabase(context);
                            if (db != null) {
                                try {
                                    String genre = null;
                                    try {
                                        // A null genreEdit is caught and reported, leaving genre
                                        // null, which the checks below treat as empty.
                                        genre = editor.genreEdit.getText().toString().trim();
                                    } catch (NullPointerException e) {
                                        BPUtils.reportError(e);
                                    }

                                    ArrayList<Track> songList = new ArrayList<>();
                                    songList.add(track);

                                    // editor.genre holds the earlier genre. It is cleared if the
                                    // field is now empty, set if there was none, and replaced if
                                    // it changed; an unchanged genre writes nothing.
                                    if (editor.genre != null && (genre == null || genre.length() == 0))
                                        TagEditorFragment.setGenreForTracks(context, null, editor.genre, songList);
                                    else if (editor.genre == null && genre != null && genre.length() > 0)
                                        TagEditorFragment.setGenreForTracks(context, genre, editor.genre, songList);
                                    else if (editor.genre != null && !editor.genre.equals(genre) && genre != null && genre.length() > 0)
                                        TagEditorFragment.setGenreForTracks(context, genre, editor.genre, songList);
                                } catch (Exception e) {
                                    BPUtils.reportError(e);
                                }

                                SQLiteDatabase writableDatabase = db.getWritableDatabase();
                                ContentValues values = new ContentValues(7);
                                values.put("title", track.title);
                                values.put("title_key", LibraryHelper.normalizeSortKey(this.track.title));
                                values.put("track", track.trackNumber);
                                // A disc of -1 or lower is left out of the row.
                                if (editor.discNumber > -1)
                                    values.put("disc", editor.discNumber);

                                // A result of -1 skips the artist columns, so the stored artist
                                // stays as it was.
                                long new_artist_id = db.getOrInsertArtist(track.artist, true);
                                if (new_artist_id != -1) {
                                    // A changed artist clears the artist cache.
                                    if (this.track.artist != null && !this.track.artist.equals(editor.artist))
                                        LibraryHelper.clearArtistCache();
                                    values.put("artist", track.artist);
                                    values.put("artist_key", LibraryHelper.normalizeSortKey(this.track.artist));
                                    values.put("artist_id", new_artist_id);
                                }
                                // Passed the album name, album artist, path and year, plus the art
                                // path of the track's current album id.
                                int new_album_id = db.getOrInsertAlbum(context, track.album, albumArtist, track.path, track.year, LibraryDatabase.getAlbumArtPath(context, track.albumId), null, null);
                                if (new_album_id != -1) {
                                    // A new album id clears the album cache, and the track takes
                                    // the new id before the row is written.
                                    if (new_album_id != this.track.albumId)
                                        LibraryHelper.clearAlbumCache();
                                    track.albumId = new_album_id;
                                    values.put("album", this.track.album);
                                    values.put("album_id", new_album_id);
                                    values.put("album_key", LibraryHelper.normalizeSortKey(this.track.album));
                                }
                                // The library cache is cleared on every save, whatever changed.
                                LibraryHelper.clearLibraryCache();

                                // The row is matched by track id, and only a positive changed-row
                                // count marks the database as updated.
                                int c = writableDatabase.update("audio", values, "id = " + track.id, null);
                                if (c > 0)
                                    this.databaseUpdated = true;
                            } else this.databaseUpdated = false;
                        } else {
                            // MediaStore branch: the title is always written, and the other
                            // columns only when they differ from the editor's earlier values.
                            ContentResolver cr = this.context.getContentResolver();
                            ContentValues cv = new ContentValues();
                            cv.put("title", this.track.title);
                            if (this.track.artist != null && !this.track.artist.equals(editor.artist)) {
                                // artist_id is set only if an artist with the new name already
                                // exists; the name itself is written either way.
                                MediaItem2 item2 = LibraryQueries.getArtistByName(this.context, this.track.artist, false);
                                if (item2 != null)
                                    cv.put("artist_id", item2.id);
                                cv.put("artist", track.artist);
                                LibraryHelper.clearArtistCache();
                            }
                            if (this.track.album != null && !this.track.album.equals(editor.album)) {
                                // As with the artist, album_id and track.albumId change only when
                                // an album with that name is found.
                                MediaItem2 album = LibraryQueries.findAlbumByName(this.context, this.track.album);
                                if (album != null) {
                                    cv.put("album_id", album.id);
                                    this.track.albumId = album.id;
                                }
                                cv.put("album", track.album);
                                LibraryHelper.clearAlbumCache();
                            }
                            if (this.track.trackNumber != editor.trackNumber)
                                cv.put("track", track.trackNumber);
                            String genre = null;
                            try {
                                try {
                                    genre = editor.genreEdit.getText().toString().trim();
                                } catch (NullPointerException ignored) {
                                }
                                // The same three genre cases as above, applied through the
                                // editor's updateGenre.
                                if (this.editor.genre != null && (genre == null || genre.length() == 0))
                                    this.editor.updateGenre(this.track, null, context);
                                else if (this.editor.genre == null && genre != null && genre.length() > 0)
                                    this.editor.updateGenre(this.track, genre, context);
                                else if (this.editor.genre != null && !this.editor.genre.equals(genre)
                                        && genre != null && genre.length() > 0)
                                    this.editor.updateGenre(this.track, genre, context);
                            } catch (Exception e) {
                                BPUtils.reportError(e);
                            }
                            // A cancel before this point skips the MediaStore write and leaves
                            // databaseUpdated false.
                            if (!isCancelled()) {
                                try {
                                    cr.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cv, "_id = " + this.track.id, null);
                                    // Set whenever update does not throw; the changed-row count is
                                    // not checked here.
                                    this.databaseUpdated = true;

                                    // The cached copy's title is changed while holding the cache's
                                    // lock.
                                    synchronized (LibraryHelper.trackCache) {
                                        Track storeTrack = (Track) LibraryHelper.trackCache.get(this.track.id);
                                        if (storeTrack != null)
                                            storeTrack.title = this.track.title;
                                    }
                                    // This return means a successful MediaStore save skips the
                                    // queue refresh below.
                                    return null;
                                } catch (Exception ignored) {
                                }
                            } else return null;
                        }
                        // Copies the saved fields into every queued track with the same id, so the
                        // queue shows the new tags; a failure is reported but does not change the
                        // result.
                        if (this.databaseUpdated)
                            try {
                                ArrayList<Track> tracks = PlaybackController.INSTANCE.getQueueSnapshot(this.context).tracks;

                                for (Track t : tracks) {
                                    if (t != null && t.id == this.track.id) {
                                        t.title = this.track.title;
                                        t.album = this.track.album;
                                        t.artist = this.track.artist;
                                        t.albumId = this.track.albumId;
                                        t.trackNumber = this.track.trackNumber;
                                    }
                                }
                            } catch (Throwable t) {
                                BPUtils.reportError(t);
                            }
                    }
                }
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Object obj) {
        Void result = (Void) obj;
        if (this.context != null) {
            // Without a database write, the track goes back to the editor's earlier values, even
            // if the file was written.
            if (!this.databaseUpdated) {
                this.track.title = editor.title;
                this.track.artist = editor.artist;
                this.track.album = editor.album;
                this.track.trackNumber = editor.trackNumber;
            }
            try {
                if (this.progressDialog != null)
                    this.progressDialog.dismiss();
                String message;
                // Both written uses the localized success string, with a fixed English fallback if
                // that throws. Only one written uses fixed English text, and neither written uses
                // the localized failure string.
                if (this.fileUpdated && this.databaseUpdated) {
                    try {
                        message = this.context.getString(R.string.Tag_Edit_Successfully_updated_X, this.track.title);
                    } catch (Throwable t) {
                        BPUtils.reportError(t);
                        message = "Successfully updated " + this.track.title;
                    }
                } else if (this.fileUpdated)
                    message = "Successfully updated music file.\nFailed to update the database.";
                else if (this.databaseUpdated)
                    message = "Failed to update music file.\nSuccessfully updated the database.";
                else message = this.context.getString(R.string.Tag_Edit_Failed_to_update_X, this.track.title);

                Toast.makeText(this.context, message, Toast.LENGTH_LONG).show();
                // Runs after the toast in every outcome, failures included.
                ActivityLauncher.completeResult(this.context);
            } catch (Exception e) {
                BPUtils.reportError(e);
            }
        }
        super.onPostExecute(result);
    }

    @Override
    public final void onPreExecute() {
        if (this.context == null)
            super.onPreExecute();
        else {
            // The dialog is indeterminate and not cancelable, with a CancelListener built from
            // this task and 1.
            this.progressDialog = ProgressDialog.show(this.context, null, this.editor.getString(R.string.updating_tags), true, false, new CancelListener(this, 1));
            super.onPreExecute();
        }
    }
}
