/*
 * Background task that runs only when the controller is idle. It fills the queue from the default
 * folder's tracks and moves to a random start index. Back on the main thread, and only if that
 * fill succeeded, it notifies listeners with event 24, starts playback and seeks to 0.
 */
package app.scanner;

import android.os.AsyncTask;

import app.library.FolderEntry;
import app.library.LibraryHelper;
import app.library.PlaybackController;
import app.media.MediaItem2;

import com.ixvivio.bpcommon.util.BPUtils;

import java.util.ArrayList;
import java.util.Random;

public final class QueueClearTask extends AsyncTask<Void, Void, Void> {

    public final MusicPlaybackService player;

    public boolean queueRestored = false;

    public QueueClearTask(MusicPlaybackService player) {
        this.player = player;
    }

    @Override
    public final Void doInBackground(Void... voids) {
        final MusicPlaybackService player = this.player;
        try {

            PlaybackController pc = PlaybackController.INSTANCE;
            if (pc.isIdle()) {
                FolderEntry fe = LibraryHelper.getDefaultFolder(player);

                if (fe != null) {
                    ArrayList tracks = fe.tracks;
                    if (tracks != null) {
                        for (int i = tracks.size() - 1; i >= 0; --i) {
                            pc.addStreamToQueue((MediaItem2) tracks.get(i));
                        }
                        // An empty track list makes nextInt throw; the catch reports it and
                        // queueRestored stays false, so onPostExecute does nothing. With 5 tracks
                        // the index is 0 to 4.
                        int val = new Random().nextInt(tracks.size());
                        pc.skipUpcoming(val);

                        queueRestored = true;
                    }
                }

            }
        } catch (Throwable t) {
            BPUtils.reportError(t);
        }

        return null;
    }

    @Override
    public final void onPostExecute(Void aVoid) {
        if (queueRestored) {
            final PlaybackController pc = PlaybackController.INSTANCE;
            pc.eventDispatcher.notifyListeners(24);

            pc.startPlayback(true);
            pc.seekTo(0);
        }
        super.onPostExecute(aVoid);
    }
}
