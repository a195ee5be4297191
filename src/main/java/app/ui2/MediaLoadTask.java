/*
 * Runs one of several background jobs for different screens, chosen by taskType: writing a track's
 * lyrics tag (0), loading album or artist lists (1, 2, 5), listing a folder (3), searching tracks
 * (4), loading recent tracks (6), and, for any other type, gathering every album's tracks in
 * shuffled album order and playing them. onPreExecute prepares the owner's views, doInBackground
 * fills the shared result field (and for some types overwrites extra), and onPostExecute casts
 * owner to the screen type that taskType implies and pushes the loaded data into its adapters and
 * views. The owner's runtime type must match taskType, because every phase casts it without
 * checking. For type 0, result holds the progress dialog and the write status travels through the
 * return value instead.
 */
package app.ui2;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentActivity;

import com.ixvivio.bpcommon.activity.AlbumArtActivity;
import com.ixvivio.bpcommon.activity.AlbumsGridActivity;
import com.ixvivio.bpcommon.activity.FileSelectActivity;
import com.ixvivio.bpcommon.activity.TagViewerActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.DocumentAudioIO;
import org.jaudiotagger.audio.exceptions.CannotWriteException;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import app.adapter.SelectableAlbumAdapter;
import app.adapter.TrackListAdapter;
import app.data.LibraryDatabase;
import app.ui5.AlbumsFragment;
import app.ui5.PlayNowFragment;
import app.ui5.RecentAlbumsFragment;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.Prefs;
import app.library.SparseArrayHolder;
import app.library.TypefaceLoader;
import app.media.Album;
import app.media.ArtistItem;
import app.media.Track;
import app.ui4.AnimationEndListener;
import app.ui4.Refreshable;
import app.ui4.TagEditorFragment;
import app.widget.Snackbar2;

/**
 * Background task shared by several screens; taskType selects which work is done
 * and what type the owner is.
 */
public final class MediaLoadTask extends AsyncTask {
    /**
     * Loaded data handed from doInBackground to onPostExecute for most types; for type 0 it
     * instead holds the ProgressDialog created in onPreExecute and is cleared once that dialog is
     * cancelled.
     */
    public Object result;
    /**
     * Read by every phase to pick a branch; values 0 to 6 have their own cases and any other
     * value, including the 7 set by the Snackbar2 constructor, runs the default branches.
     */
    public final int taskType;
    /**
     * Input for most types (a Context for 1, 5 and default, a folder path for 3, a search string
     * for 4), replaced by the dialog's activity for type 0 in onPreExecute, and overwritten in
     * doInBackground with artists for type 2 and recent albums for type 6.
     */
    public Object extra;
    /**
     * Cast per type: 0 LyricsDialogFragment, 1 AlbumArtActivity, 2 AlbumsGridActivity, 3
     * FileSelectActivity, 4 TagViewerActivity, 5 AlbumsFragment, 6 RecentAlbumsFragment, any other
     * Snackbar2.
     */
    public final Object owner;

    /**
     * Used when the job needs an input up front, such as the folder path for type 3 or the search
     * text for type 4.
     */
    public MediaLoadTask(final Object owner, final Object extra, final int taskType) {
        this.taskType = taskType;
        this.owner = owner;
        this.extra = extra;
    }

    /**
     * Leaves extra null; for type 3 a null extra makes doInBackground open the default music
     * folder, and for type 0 onPreExecute fills extra with the activity.
     */
    public MediaLoadTask(final Object owner, final int taskType) {
        this.taskType = taskType;
        this.owner = owner;
    }

    /**
     * Sets up the default branch: the context stays in extra for the album queries and playback,
     * and the snackbar is dismissed after the tracks start playing.
     */
    public MediaLoadTask(final Context context, final Snackbar2 snackbar) {
        this.taskType = 7;
        this.owner = snackbar;
        this.extra = context;
    }

    /**
     * Writes the lyrics tag of the given file.
     * Returns 1 on success, 2 on failure and 3 when the file could not be written.
     */
    public int writeLyrics(final File file, final String lyrics) {
        // A null file or null lyrics returns 2 without reading anything.
        if (file != null && lyrics != null) {
            AudioFile audioFile = null;
            Tag tag = null;

            // Any read failure is swallowed, leaving tag null so the method falls through to
            // return 2.
            try {
                audioFile = AudioFileIO.read(file);
                // Creates and attaches a default tag when the file has none, so untagged files can
                // still receive lyrics.
                tag = audioFile.getTagOrCreateAndSetDefault();
            } catch (Throwable ignored) {
            }

            if (tag != null) {
                try {
                    // Blank lyrics remove the field instead of storing an empty value; setField
                    // replaces an existing field, while addField is used when there is none yet.
                    if (BPUtils.isBlank(lyrics)) {
                        tag.deleteField(FieldKey.LYRICS);
                    } else if (tag.hasField(FieldKey.LYRICS)) {
                        tag.setField(FieldKey.LYRICS, lyrics);
                    } else {
                        tag.addField(FieldKey.LYRICS, lyrics);
                    }

                    try {
                        // The write goes through extra cast to FragmentActivity, so extra must
                        // already hold the activity; for type 0 onPreExecute sets it.
                        // CannotWriteException maps to 3 so the caller can show the cannot-write
                        // message, and OutOfMemoryError maps to 2.
                        DocumentAudioIO.write(audioFile, (FragmentActivity) extra);
                        return 1;
                    } catch (CannotWriteException e) {
                        return 3;
                    } catch (OutOfMemoryError e) {
                        return 2;
                    }
                } catch (Throwable e) {
                    // Any other failure while editing or writing the tag also reports 2.
                    return 2;
                }
            } else {
                return 2;
            }
        } else {
            return 2;
        }
    }

    /**
     * Does the slow work off the UI thread; only type 0 returns a value (the status Integer),
     * while every other branch stores its data in result or extra and returns null.
     */
    @Override
    public final Object doInBackground(final Object[] params) {
        switch (taskType) {
            case 0:
                // Stays 2 unless exactly one lyrics string was passed, so a bad call reports
                // failure in onPostExecute.
                Integer status = 2;
                if (params != null && params.length == 1) {
                    // The params array must really be a String[], since the whole array is cast,
                    // not just its element.
                    String lyrics = ((String[]) params)[0];
                    // With SD card access the file is edited through a local temporary copy and a
                    // DocumentFile; without it the lyrics are written straight to the track's
                    // file.
                    if (TagEditorFragment.hasSdCardAccess((FragmentActivity) extra)) {
                        File tempFile = TagEditorFragment.createTempCacheFile((FragmentActivity) extra, ((LyricsDialogFragment) owner).mTrack.getFile());
                        // No temporary file could be made, so the original file is written
                        // directly.
                        if (tempFile == null) {
                            status = this.writeLyrics(((LyricsDialogFragment) owner).mTrack.getFile(), lyrics);
                        } else {
                            tempFile.length();
                            FragmentActivity activity = (FragmentActivity) extra;
                            Track track = ((LyricsDialogFragment) owner).mTrack;
                            DocumentFile document;
                            // The DocumentFile is taken from the track when SAF use and the
                            // library database are both on; otherwise it is looked up from the
                            // file path. A null activity or track gives no document.
                            if (activity != null && track != null) {
                                if (Prefs.useSaf(activity) && LibraryDatabase.isEnabled(activity)) {
                                    document = track.getDocumentFile(activity);
                                } else {
                                    document = TagEditorFragment.findDocumentFile(activity, track.getFile(), false);
                                }
                            } else {
                                document = null;
                            }

                            // Without a document there is nothing to copy back to, so the direct
                            // write is tried instead.
                            if (document == null) {
                                status = this.writeLyrics(((LyricsDialogFragment) owner).mTrack.getFile(), lyrics);
                            } else {
                                DocumentFile trackDocument = null;
                                // The track's database document is only fetched in the
                                // SAF-plus-database case; otherwise null is passed to the
                                // copy-back step.
                                if (Prefs.useSaf((FragmentActivity) extra) && LibraryDatabase.isEnabled((FragmentActivity) extra)) {
                                    trackDocument = LibraryDatabase.getTrackDocument((FragmentActivity) extra, ((LyricsDialogFragment) owner).mTrack.id);
                                }

                                // The lyrics are written to a local copy which is then copied back to the document
                                if (TagEditorFragment.copyDocumentToFile((FragmentActivity) extra, document, tempFile, ((LyricsDialogFragment) owner).mTrack.getFile())) {
                                    tempFile.length();
                                    Integer written = this.writeLyrics(tempFile, lyrics);

                                    // The status reflects the write to the temp copy; a failed
                                    // copy back to the document reports the file as not written.
                                    status = written;
                                    // Traced outcomes: written 1 and copy-back succeeds gives 1;
                                    // written 1 and copy-back fails gives 3; written 2 or 3 keeps
                                    // that value whatever the copy-back does.
                                    if (TagEditorFragment.copyFileToDocument((FragmentActivity) extra, tempFile, document, trackDocument)) {
                                        String[] projection = LibraryDatabase.PROJECTION;
                                    } else if (written == 1) {
                                        status = 3;
                                    }
                                } else {
                                    // Copying the document into the temporary file failed, so the
                                    // original file is written directly.
                                    status = this.writeLyrics(((LyricsDialogFragment) owner).mTrack.getFile(), lyrics);
                                }
                            }
                        }
                    } else {
                        // Without SD card access the status is simply the direct write result.
                        Integer written = this.writeLyrics(((LyricsDialogFragment) owner).mTrack.getFile(), lyrics);
                        if (written == 1) {
                            String[] projection = LibraryDatabase.PROJECTION;
                        }

                        status = written;
                    }
                }

                // Boxed and returned, so onPostExecute receives it as its data argument.
                return status;
            case 1:
                try {
                    boolean sdkAtLeast22 = BPUtils.sdkAtLeast22;
                    // Albums are loaded with the user's merge-albums setting; an exception leaves
                    // result null, and onPostExecute passes that null to the adapter's setData.
                    result = LibraryQueries.getCachedAlbums((Context) extra, LibraryQueries.isMergeAlbumsEnabled((Context) extra));
                } catch (Exception e) {
                    boolean sdkAtLeast22 = BPUtils.sdkAtLeast22;
                }
                break;
            case 2:
                try {
                    // listType 0 loads the 15 most recent albums, 1 the top 21 albums, and 2 the
                    // top 21 artists; any other listType leaves result and extra untouched.
                    if (((AlbumsGridActivity) owner).listType == 0) {
                        result = LibraryHelper.getRecentAlbums(((AlbumsGridActivity) owner), 15);
                    } else if (((AlbumsGridActivity) owner).listType == 1) {
                        if (PlayNowFragment.isMonthlyPopularTime((AlbumsGridActivity) owner)) {
                            // When isMonthlyPopularTime holds, monthly counts are used; otherwise
                            // albums are ranked by all-time play_count_total, limited to "21" rows
                            // and excluding albums never played.
                            result = LibraryDatabase.getMonthlyTopAlbums((AlbumsGridActivity) owner, 21);
                        } else {
                            String selection = "play_count_total > 0";
                            String[] projection = LibraryDatabase.PROJECTION;
                            result = LibraryDatabase.queryAlbums((AlbumsGridActivity) owner, selection, "play_count_total DESC", String.valueOf(21));
                        }
                    } else if (((AlbumsGridActivity) owner).listType == 2) {
                        if (PlayNowFragment.isMonthlyPopularTime((AlbumsGridActivity) owner)) {
                            // Artists go into extra, not result; onPostExecute reads extra as
                            // ArtistItem[] when the screen uses an artist adapter.
                            extra = LibraryDatabase.getMonthlyTopArtists((AlbumsGridActivity) owner, 21);
                        } else {
                            String selection = "play_count_total > 0";
                            if (LibraryQueries.isHideSmallArtists((AlbumsGridActivity) owner)) {
                                // With small artists hidden, an artist also needs more than two
                                // tracks; for example, an artist with 2 tracks and 50 plays is
                                // left out.
                                selection = "(play_count_total > 0) AND number_of_tracks > 2";
                            }

                            String[] projection = LibraryDatabase.PROJECTION;
                            extra = LibraryDatabase.queryArtists((AlbumsGridActivity) owner, selection, "play_count_total DESC", String.valueOf(21));
                        }
                    }
                } catch (Exception e) {
                    boolean sdkAtLeast22 = BPUtils.sdkAtLeast22;
                }
                break;
            case 3:
                try {
                    // Without a given path, the default music folder is used, then the system root
                    // directory path; the resolved path stays in extra so onPostExecute can show
                    // it and store it as the current folder.
                    if (extra == null) {
                        extra = LibraryQueries.getDefaultMusicFolder((FileSelectActivity) owner);
                        if (extra == null) {
                            extra = Environment.getRootDirectory().getPath();
                        }
                    }

                    // The listing is filtered by the activity's extensions; an exception leaves
                    // result null, which onPostExecute treats as an empty folder.
                    result = LibraryQueries.listDirectoryContents((String) extra, (FileSelectActivity) owner, ((FileSelectActivity) owner).extensions);
                } catch (Exception ignored) {
                }
                break;
            case 4:
                // With the library database on, it handles the search; otherwise MediaStore is
                // queried directly.
                if (LibraryDatabase.isEnabled((TagViewerActivity) owner)) {
                    result = LibraryDatabase.searchTracks((String) extra, (TagViewerActivity) owner, false, false);
                } else {
                    // The text is wrapped in % so it matches anywhere, and the same pattern fills
                    // all three placeholders; for example "love" matches a title, artist or album
                    // containing "love".
                    String pattern = "%" + extra + "%";
                    String selection = "title LIKE ? OR artist LIKE ? OR album LIKE ?";
                    Cursor cursor = LibraryQueries.safeQuery(((TagViewerActivity) owner), MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            new String[]{"_id", "title", "artist", "_data", "duration", "album_id", "album", "track"},
                            selection,
                            new String[]{pattern, pattern, pattern},
                            "title");
                    if (cursor != null) {
                        // A null cursor leaves result null, which onPostExecute shows as no
                        // results.
                        result = new ArrayList(cursor.getCount() + 1);

                        while (cursor.moveToNext()) {
                            // Column indexes follow the projection order: 0 _id, 3 _data, 1 title,
                            // 2 artist, 4 duration, 6 album, 5 album_id, 7 track.
                            Track item = new Track(cursor.getLong(0),
                                    cursor.getString(3),
                                    cursor.getString(1),
                                    cursor.getString(2),
                                    cursor.getInt(4),
                                    cursor.getString(6),
                                    cursor.getLong(5),
                                    cursor.getInt(7));
                            ((List) result).add(item);
                        }

                        cursor.close();
                    }
                }
                break;
            case 5:
                try {
                    // The database check uses the fragment's activity, while the fallback query
                    // uses the Context in extra, so both must be set.
                    if (LibraryDatabase.isEnabled(((AlbumsFragment) owner).getActivity())) {
                        result = LibraryDatabase.loadAlbums(((AlbumsFragment) owner).getActivity());
                    } else {
                        boolean sdkAtLeast22 = BPUtils.sdkAtLeast22;
                        result = LibraryQueries.getCachedAlbums((Context) extra, LibraryQueries.isMergeAlbumsEnabled((Context) extra));
                    }
                } catch (Exception ignored) {
                }
                break;
            case 6:
                try {
                    FragmentActivity activity = ((RecentAlbumsFragment) owner).getActivity();
                    // Loads 300 recent tracks once the footer has been dismissed, 45 before that.
                    result = LibraryHelper.getRecentTracks(activity, RecentAlbumsFragment.footerDismissed ? 300 : 45);
                    // Only a non-empty list gets the SHUFFLE_ALL entry at index 0 and a value for
                    // extra; an empty or null list leaves extra as it was.
                    if (!BPUtils.isEmptyList((List) this.result)) {
                        ((List) result).add(0, Track.SHUFFLE_ALL);
                        if (LibraryDatabase.isEnabled(activity)) {
                            Object recentAlbums = null;
                            if (activity != null) {
                                // With the database on, extra holds the three newest albums by
                                // date_added (null without an activity); without it, extra holds
                                // orderSongsByIds applied to the track list.
                                recentAlbums = LibraryDatabase.queryAlbums(activity, null, "date_added DESC", String.valueOf(3));
                            }

                            extra = recentAlbums;
                        } else {
                            extra = LibraryQueries.orderSongsByIds(activity, (List) result);
                        }
                    }
                } catch (Exception e) {
                    // Failures are logged and result keeps whatever was assigned before the
                    // exception.
                    BPUtils.logException(e);
                }
                break;
            default:
                // Collects the tracks of all albums in random album order
                SparseArrayHolder albumHolder = LibraryQueries.getAlbums((Context) extra);
                if (albumHolder != null && !BPUtils.isEmptyList(albumHolder.items)) {
                    List albums = new ArrayList(albumHolder.items);
                    Collections.shuffle(albums);
                    // Capacity assumes about ten tracks per album; the list still grows past that
                    // if needed.
                    result = new ArrayList(albums.size() * 10);
                    Iterator iterator = albums.iterator();

                    while (iterator.hasNext()) {
                        // Albums whose track list is empty or null add nothing.
                        List tracks = LibraryQueries.getTracksForItem((Album) iterator.next(), (Context) extra);
                        if (!BPUtils.isEmptyList(tracks)) {
                            ((List) result).addAll(tracks);
                        }
                    }
                }

                // Returns null; onPostExecute reads the tracks from result, not from its argument.
                return null;
        }

        return null;
    }

    /**
     * A cancelled AsyncTask gets onCancelled instead of onPostExecute, so for type 0 this is where
     * the progress dialog is closed in that case; clearing result prevents a second cancel.
     */
    @Override
    public void onCancelled() {
        switch (taskType) {
            case 0:
                super.onCancelled();
                if (result != null) {
                    ((ProgressDialog) result).cancel();
                    result = null;
                }

                break;
            default:
                super.onCancelled();
        }
    }

    /**
     * Runs on the UI thread; each case casts owner to its screen type and applies the data left by
     * doInBackground.
     */
    @Override
    public final void onPostExecute(final Object data) {
        switch (taskType) {
            case 0:
                // A null status takes the same failure toast as status 2.
                Integer status = (Integer) data;
                // The dialog is closed before any toast, and errors while closing it are ignored
                // so the outcome is still reported.
                if (result != null) {
                    try {
                        ((ProgressDialog) result).cancel();
                        result = null;
                    } catch (Throwable ignored) {
                    }
                }

                try {
                    if (status != null) {
                        // Status 1 shows a short success toast with the track title, and the
                        // library is refreshed when the activity implements Refreshable.
                        if (status == 1) {
                            Toast.makeText((FragmentActivity) extra, ((FragmentActivity) extra).getString(R.string.Tag_Edit_Successfully_updated_X,
                                    ((LyricsDialogFragment) owner).mTrack.title), 0).show();
                            if (extra instanceof Refreshable) {
                                ((Refreshable) extra).refreshLibrary();
                            }
                        } else if (status == 3) {
                            // For status 3, a file that reports itself writable gets the plain
                            // cannot-write message; otherwise the SD card info text is appended.
                            // Both toasts use the long duration (1), the others the short one (0).
                            boolean canWrite = false;
                            try {
                                File file = ((LyricsDialogFragment) owner).mTrack.getFile();
                                if (file != null && file.canWrite()) {
                                    canWrite = true;
                                }
                            } catch (Throwable ignored) {
                            }

                            if (canWrite) {
                                Toast.makeText((FragmentActivity) extra, R.string.cannot_write_file, 1).show();
                            } else {
                                Toast.makeText((FragmentActivity) this.extra, ((FragmentActivity) extra).getString(R.string.cannot_write_file) + "\n"
                                        + ((FragmentActivity) extra).getString(R.string.sd_card_info), 1).show();
                            }
                        } else if (status == 2) {
                            Toast.makeText((FragmentActivity) extra, ((LyricsDialogFragment) owner).getString(R.string.Lyrics_failed), 0).show();
                        }
                    } else {
                        Toast.makeText((FragmentActivity) extra, ((LyricsDialogFragment) owner).getString(R.string.Lyrics_failed), 0).show();
                    }
                } catch (IllegalStateException ignored) {
                } catch (Throwable e) {
                    BPUtils.logException(e);
                }

                return;
            case 1:
                // The bar is hidden and its reference dropped, so later runs of this task skip it.
                if (((AlbumArtActivity) owner).loadingBar != null) {
                    ((AlbumArtActivity) owner).loadingBar.setVisibility(8);
                    ((AlbumArtActivity) owner).loadingBar = null;
                }

                ((AlbumArtActivity) owner).adapter.setData((SparseArrayHolder) result);
                ((AlbumArtActivity) owner).adapter.notifyDataSetChanged();
                return;
            case 2:
                // The progress bar is hidden and its reference cleared, as in type 1.
                if (((AlbumsGridActivity) owner).progressBar != null) {
                    ((AlbumsGridActivity) owner).progressBar.setVisibility(8);
                    ((AlbumsGridActivity) owner).progressBar = null;
                }

                // The album adapter wins when present, and a null result becomes an empty list;
                // for the artist adapter a null array leaves the current items shown.
                if (((AlbumsGridActivity) owner).albumAdapter != null) {
                    List items = (List) result;
                    if (items == null) {
                        ((AlbumsGridActivity) owner).albumAdapter.items = Collections.emptyList();
                    } else {
                        ((AlbumsGridActivity) owner).albumAdapter.items = items;
                    }

                    ((AlbumsGridActivity) owner).albumAdapter.notifyDataSetChanged();
                } else if (((AlbumsGridActivity) owner).artistAdapter != null) {
                    ArtistItem[] artists = (ArtistItem[]) extra;
                    if (artists != null) {
                        ((AlbumsGridActivity) owner).artistAdapter.items = artists;
                        ((AlbumsGridActivity) owner).artistAdapter.notifyDataSetChanged();
                    }
                }
                return;
            case 3:
                try {
                    // The adapter is created and attached on the first result only; later runs
                    // reuse it.
                    if (((FileSelectActivity) owner).adapter == null) {
                        ((FileSelectActivity) owner).adapter = new SelectableAlbumAdapter((FileSelectActivity) owner, new ArrayList(0));
                        ((FileSelectActivity) owner).fileList.setAdapter(((FileSelectActivity) owner).adapter);
                    }

                    // A null or empty listing shows the info text with a 200 ms fade and scale
                    // from 95% around its centre.
                    if (result != null && !((List) result).isEmpty()) {
                        ((FileSelectActivity) owner).infoText.setVisibility(8);
                    } else {
                        ((FileSelectActivity) owner).infoText.setVisibility(0);
                        AnimationSet infoAnimation = new AnimationSet(true);
                        infoAnimation.addAnimation(new AlphaAnimation(0.0F, 1.0F));
                        infoAnimation.addAnimation(new ScaleAnimation(0.95F, 1.0F, 0.95F, 1.0F,
                                ((FileSelectActivity) owner).infoText.getWidth() / 2,
                                ((FileSelectActivity) owner).infoText.getHeight() / 2));
                        infoAnimation.setDuration(200L);
                        infoAnimation.setInterpolator(new DecelerateInterpolator());
                        ((FileSelectActivity) owner).infoText.startAnimation(infoAnimation);
                    }

                    // The loading indicator fades out only if it is currently visible.
                    if (((FileSelectActivity) owner).loadingProgress != null &&
                            ((FileSelectActivity) owner).loadingProgress.getVisibility() == View.VISIBLE) {
                        ((FileSelectActivity) owner).loadingProgress.startAnimation(
                                AnimationUtils.loadAnimation((FileSelectActivity) owner, R.anim.progress_fadeout));
                        ((FileSelectActivity) owner).loadingProgress.setVisibility(View.GONE);
                    }

                    // Entering a new folder remembers the scroll position; going back restores it
                    if (((FileSelectActivity) owner).currentFolder == null ||
                            !((FileSelectActivity) owner).currentFolder.contains((String) extra)) {
                        ((FileSelectActivity) owner).navigationHistory.add(((FileSelectActivity) owner).fileList.getFirstVisiblePosition());
                        ((FileSelectActivity) owner).adapter.setItems((ArrayList) result);
                        ((FileSelectActivity) owner).fileList.setSelection(0);
                        // Traced: current folder "/music/rock" and new path "/music/rock/live" is
                        // not contained, so the forward branch stores the scroll position and
                        // jumps to the top; new path "/music" is contained, so the back branch
                        // below restores the last stored position.
                        if (((FileSelectActivity) owner).fileList.getVisibility() != View.VISIBLE) {
                            ((FileSelectActivity) owner).fileList.setVisibility(View.VISIBLE);
                        }

                        AnimationSet enterAnimation = new AnimationSet(true);
                        enterAnimation.addAnimation(new AlphaAnimation(0.0F, 1.0F));
                        enterAnimation.addAnimation(new ScaleAnimation(0.95F, 1.0F, 0.95F, 1.0F, ((FileSelectActivity) owner).fileList.getWidth() / 2, ((FileSelectActivity) owner).fileList.getHeight() / 2));
                        enterAnimation.setDuration(200L);
                        enterAnimation.setInterpolator(new DecelerateInterpolator());
                        ((FileSelectActivity) owner).fileList.startAnimation(enterAnimation);
                    } else {
                        ((FileSelectActivity) owner).adapter.setItems((ArrayList) result);
                        if (!((FileSelectActivity) owner).navigationHistory.isEmpty()) {
                            // The last stored position is removed so the history shrinks by one
                            // per step back; an empty history resets to the top.
                            Integer position = (Integer) ((FileSelectActivity) owner).navigationHistory.remove(((FileSelectActivity) owner).navigationHistory.size() - 1);
                            if (position != null) {
                                try {
                                    ((FileSelectActivity) owner).fileList.setSelection(position);
                                } catch (Exception ignored) {
                                }
                            }
                        } else {
                            ((FileSelectActivity) owner).fileList.setSelection(0);
                        }

                        if (((FileSelectActivity) owner).fileList.getVisibility() != View.VISIBLE) {
                            ((FileSelectActivity) owner).fileList.setVisibility(View.VISIBLE);
                        }

                        AnimationSet backAnimation = new AnimationSet(true);
                        backAnimation.addAnimation(new AlphaAnimation(0.0F, 1.0F));
                        backAnimation.addAnimation(new ScaleAnimation(1.05F, 1.0F, 1.05F, 1.0F, ((FileSelectActivity) owner).fileList.getWidth() / 2, ((FileSelectActivity) owner).fileList.getHeight() / 2));
                        backAnimation.setDuration(200L);
                        backAnimation.setInterpolator(new DecelerateInterpolator());
                        ((FileSelectActivity) owner).fileList.startAnimation(backAnimation);
                    }

                    ((FileSelectActivity) owner).currentFolderText.setText((String) extra);
                    ((FileSelectActivity) owner).currentFolder = (String) extra;
                    return;
                } catch (NullPointerException e) {
                    return;
                }
            case 4:
                // A null or empty result shows the info text; the loading bar is hidden but its
                // reference kept.
                if (result != null && !((List) result).isEmpty()) {
                    ((TagViewerActivity) owner).infoText.setVisibility(View.GONE);
                } else {
                    ((TagViewerActivity) owner).infoText.setVisibility(View.VISIBLE);
                }

                ((TagViewerActivity) owner).adapter.setSongs((ArrayList) result);
                if (((TagViewerActivity) owner).loadingBar != null) {
                    ((TagViewerActivity) owner).loadingBar.setVisibility(8);
                }

                return;
            case 5:
                // Nothing is updated once the fragment has lost its activity.
                if (((AlbumsFragment) owner).getActivity() != null) {
                    if (((AlbumsFragment) owner).loadingProgress != null) {
                        ((AlbumsFragment) owner).loadingProgress.setVisibility(8);
                        ((AlbumsFragment) owner).loadingProgress = null;
                    }

                    ((AlbumsFragment) owner).adapter.setData((SparseArrayHolder) result);
                    ((AlbumsFragment) owner).adapter.notifyDataSetChanged();
                }
                return;
            case 6:
                try {
                    // Skips the update when the fragment has no activity or is detached; the
                    // adapter is created lazily on the first result.
                    if (((RecentAlbumsFragment) owner).getActivity() != null && !((RecentAlbumsFragment) owner).isDetached()) {
                        if (((RecentAlbumsFragment) owner).adapter == null) {
                            ((RecentAlbumsFragment) owner).adapter = new TrackListAdapter(((RecentAlbumsFragment) owner).getActivity(), new ArrayList(0), null);
                            ((RecentAlbumsFragment) owner).listView.setAdapter(((RecentAlbumsFragment) owner).adapter);
                        }

                        ((RecentAlbumsFragment) owner).adapter.setSongs((List) result);
                        ((RecentAlbumsFragment) owner).showRecentAlbums((List) extra);
                        // An empty adapter shows the No_Tracks_found message in the app's
                        // typeface, when the info view exists.
                        if (((RecentAlbumsFragment) owner).adapter.isEmpty()) {
                            TextView infoView = (TextView) ((RecentAlbumsFragment) owner).getView().findViewById(R.id.tv_albums_info);
                            if (infoView != null) {
                                infoView.setVisibility(View.VISIBLE);
                                infoView.setText(R.string.No_Tracks_found);
                                infoView.setTypeface(TypefaceLoader.getTypeface(((RecentAlbumsFragment) owner).getActivity()));
                            }
                        }
                    }
                    return;
                } catch (NullPointerException e) {
                    return;
                }
            default:
                try {
                    // Plays the shuffled track list using the context in extra, then dismisses the
                    // snackbar; any failure is logged.
                    LibraryHelper.playTracks((Context) extra, (ArrayList) result, false);
                    ((Snackbar2) owner).dismiss(3);
                } catch (Throwable e) {
                    BPUtils.logException(e);
                }

                super.onPostExecute(data);
        }
    }

    /**
     * Prepares the owner's UI before the work starts; for type 0 it also makes the dialog and sets
     * the activity that doInBackground and writeLyrics read from extra.
     */
    @Override
    public void onPreExecute() {
        switch (taskType) {
            case 0:
                super.onPreExecute();
                // The dialog is not cancelable, so it stays up until onPostExecute or onCancelled
                // closes it.
                result = new ProgressDialog(((LyricsDialogFragment) owner).getActivity());
                ((ProgressDialog) result).setMessage(((LyricsDialogFragment) owner).getString(R.string.updating_tags));
                ((ProgressDialog) result).setCancelable(false);
                ((ProgressDialog) result).setIndeterminate(true);
                ((ProgressDialog) result).show();
                // This replaces any extra passed to the constructor, so type 0 always works with
                // the dialog fragment's own activity.
                extra = ((LyricsDialogFragment) owner).getActivity();
                break;
            case 1:
                // Shows the bar; onPostExecute hides it and clears the reference.
                if (((AlbumArtActivity) owner).loadingBar != null) {
                    ((AlbumArtActivity) owner).loadingBar.setVisibility(0);
                }

                super.onPreExecute();
                break;
            case 2:
                if (((AlbumsGridActivity) owner).progressBar != null) {
                    ((AlbumsGridActivity) owner).progressBar.setVisibility(0);
                }

                super.onPreExecute();
                break;
            case 3:
                // No exit animation on the first load, when no folder is shown yet; the same
                // containment test as in onPostExecute picks forward or back.
                if (((FileSelectActivity) owner).currentFolder != null) {
                    AnimationSet exitAnimation;
                    if (!((FileSelectActivity) owner).currentFolder.contains((String) extra)) {
                        exitAnimation = new AnimationSet(true);
                        exitAnimation.addAnimation(new AlphaAnimation(1.0F, 0.0F));
                        // Forward navigation fades the list out while growing it to 105% over 300
                        // ms; the listener gets this task and 0.
                        exitAnimation.addAnimation(new ScaleAnimation(1.0F, 1.05F, 1.0F, 1.05F,
                                ((FileSelectActivity) owner).fileList.getWidth() / 2,
                                ((FileSelectActivity) owner).fileList.getHeight() / 2));
                        exitAnimation.setDuration(300L);
                        exitAnimation.setInterpolator(new DecelerateInterpolator());
                        exitAnimation.setAnimationListener(new AnimationEndListener(this, 0));
                        ((FileSelectActivity) owner).fileList.startAnimation(exitAnimation);
                    } else {
                        exitAnimation = new AnimationSet(true);
                        exitAnimation.addAnimation(new AlphaAnimation(1.0F, 0.0F));
                        // Going back fades the list out while shrinking it to 95%; the listener
                        // gets this task and 1.
                        exitAnimation.addAnimation(new ScaleAnimation(1.0F, 0.95F, 1.0F, 0.95F,
                                ((FileSelectActivity) owner).fileList.getWidth() / 2,
                                ((FileSelectActivity) owner).fileList.getHeight() / 2));
                        exitAnimation.setDuration(300L);
                        exitAnimation.setInterpolator(new DecelerateInterpolator());
                        exitAnimation.setAnimationListener(new AnimationEndListener(this, 1));
                        ((FileSelectActivity) owner).fileList.startAnimation(exitAnimation);
                    }
                }

                super.onPreExecute();
                break;
            default:
                super.onPreExecute();
        }
    }
}
