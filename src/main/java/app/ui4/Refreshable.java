/*
 * Abstract activity base that routes the results of pickers and permission requests to library
 * work: importing playlist files, saving an SD card tree grant, refreshing the library,
 * voice-search playback and writing a playlist out. Subclasses supply refreshLibrary and
 * closeMenu. At most one task is held in pendingTask; a new import cancels the previous one, and
 * onDestroy cancels it too.
 */
package app.ui4;

import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixvivio.bpcommon.ScannerService;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.data.LibraryDatabase;
import app.library.ActivityLauncher;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.PlaybackController;
import app.library.Prefs;
import app.media.MediaItem2;

public abstract class Refreshable extends AppCompatActivity {
    public AsyncTask pendingTask;
    
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        if (PlaybackController.INSTANCE.getPlayerState() == 2) {
            return super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    public abstract boolean closeMenu();

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        String playlistFilePath = null;

        // The import path comes from the result Uri's path, else from a "path" extra. If neither
        // exists, the "paths" list is used: one entry is imported like a single file, and several
        // go to the multi-file task.
        if (requestCode == 424 && resultCode == RESULT_OK) {
            if (data != null) {
                if (data.getData() != null)
                    playlistFilePath = data.getData().getPath();
                
                if (playlistFilePath == null)
                    playlistFilePath = data.getStringExtra("path");

                if (playlistFilePath != null) {
                    if (pendingTask != null)
                        pendingTask.cancel(false);

                    this.pendingTask = new ImportPlaylistTask(this, playlistFilePath, data.getData()).execute(new Void[]{null});
                } else {
                    ArrayList<String> list = data.getStringArrayListExtra("paths");
                    if (!BPUtils.isNullOrEmpty(list)) {
                        if (pendingTask != null)
                            pendingTask.cancel(false);

                        if (list.size() == 1) {
                            this.pendingTask = new ImportPlaylistTask(this, list.get(0), null).execute(new Void[]{null});
                        } else {
                            this.pendingTask = new ImportPlaylistTask(this, list).execute(new Void[]{null});
                        }
                    }
                    // This route returns before super.onActivityResult is reached, unlike the
                    // single-path import.
                    return;
                }
            }
        } else if (requestCode == 423 && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            TagEditorFragment.saveSdCardUri(this, uri);

            // Only the read and write grant bits from the result are passed on. Persisting the
            // grant keeps access to the tree after the app restarts.
            final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            getContentResolver().takePersistableUriPermission(uri, takeFlags);
            
            BPUtils.showToast(this, R.string.sd_card_set);
        } else if (resultCode == 24) {
            refreshLibrary();
            ActivityLauncher.restartActivity(this);
        } else if (requestCode == 427) {
            LibraryHelper.playFromVoiceSearch(this, data);
        } else if (requestCode == 428 && resultCode == RESULT_OK) {
            onStoragePermissionGain();
        } else if (requestCode == 431 && resultCode == RESULT_OK) {
            // The chosen document is opened for writing and filled with the songs of
            // ActivityLauncher.pendingPlaylist. Nothing is written when no playlist is pending,
            // and any failure is logged.
            Uri treeUri = data.getData();
            BPUtils.showTextToast(this, treeUri.toString(), 0);
            final MediaItem2 playlist = ActivityLauncher.pendingPlaylist;
            if (playlist != null) {
                try {
                    List songs = LibraryQueries.getPlaylistSongs(this, playlist.id);
                    OutputStream os = getContentResolver().openOutputStream(treeUri);
                    LibraryQueries.writePlaylistToStream(songs, null, os);
                } catch (Throwable e) {
                    BPUtils.logException(e);
                }
            }
        } else if (requestCode == 434 && resultCode == RESULT_OK) {
            // Caches are cleared first, so the refresh starts from empty caches.
            LibraryHelper.clearCaches();
            refreshLibrary();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public abstract void refreshLibrary();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FirebaseAnalytics.getInstance(this);
        Prefs.applyOrientation(this, false);
        // Volume keys control the music stream unless the player state is 2.
        if (PlaybackController.INSTANCE.getPlayerState() != 2)
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onDestroy() {
        Crouton.cancelAllCroutons();
        // cancel(false) does not interrupt a running import thread, and clearing the field drops
        // the reference.
        if (pendingTask != null) {
            pendingTask.cancel(false);
            pendingTask = null;
        }
        super.onDestroy();
    }
    
    @Override
	public final boolean onMenuOpened(int featureId, Menu menu) {
		// Each options-menu open first asks the subclass to close its own menu, and that result is
		// ignored.
		closeMenu();
		return super.onMenuOpened(featureId, menu);
	}
    
    public void onMusicPlayed() {}

    /**
     * After storage access is granted, the library is refreshed and event 30 is dispatched. A scan
     * is requested when the database says one is needed, and any dialog tagged "Storage Access" is
     * dismissed.
     */
    public void onStoragePermissionGain() {
        refreshLibrary();
        PlaybackController.INSTANCE.eventDispatcher.dispatch(30);

        if (LibraryDatabase.shouldScan(this)) {
            ScannerService.requestScan(this, true);
        }

        Fragment storageFragment = getSupportFragmentManager().findFragmentByTag("Storage Access");
        if (storageFragment != null && storageFragment instanceof DialogFragment) {
            ((DialogFragment) storageFragment).dismiss();
        }
    }
}
