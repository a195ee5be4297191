/*
 * Loads the play queue off the main thread and hands it to a queue fragment's adapter.
 * doInBackground takes a queue snapshot and, when the fragment shows time labels, sums the track
 * durations. onPostExecute then, if the fragment is still attached, sets the playing index, track
 * list and colours on the adapter and fills the remaining and total time labels. Results pass
 * between the two steps through this task's fields.
 */
package app.ui5;

import android.content.Context;
import android.os.AsyncTask;

import app.adapter.DurationFormatter;
import app.library.AlbumArtHelper;
import app.library.PlaybackController;
import app.ui2.AccentColorUtils;

import ads.client.AnimationEndAction;

import com.ixvivio.bpcommon.fragment.QueueFragment;
import com.ixvivio.bpcommon.util.BPUtils;

import java.util.ArrayList;

import app.queue.QueueSnapshot;

import app.media.Track;

public final class QueueLoadTask extends AsyncTask<Void, Void, Void> {
    public ArrayList<Track> tracks;
    public final QueueFragment fragment;
    public int currentIndex = 0;
    public long totalDuration, remainingDuration;

    public QueueLoadTask(QueueFragment queueFragment) {
        fragment = queueFragment;
    }

    @Override
    public final Void doInBackground(Void... params) {
        Context c = null;
        try {
            c = fragment.getContext();
        } catch (NullPointerException e) {}
        // Without a context nothing is loaded and tracks stays null, which onPostExecute turns
        // into an empty list.
        if (c != null) {
            QueueSnapshot snapshot = PlaybackController.instance.getQueueSnapshot(c);
            currentIndex = snapshot.currentIndex;
            tracks = snapshot.tracks;
            if (fragment.remainingTimeView != null) {
                try {
                    int listSize = tracks.size();
                    long total = 0;
                    long elapsed = 0;
                    // elapsed takes the running total on reaching the current index, i.e. the
                    // length of all earlier tracks, so the remainder includes the whole current
                    // track. With durations 180, 240 and 200 and currentIndex 1: elapsed 180,
                    // total 620, remaining 440. An index past the end leaves elapsed at 0, so
                    // remaining equals total.
                    for (int i = 0;i < listSize; i++) {
                        if (i == currentIndex) {
                            elapsed = total;
                        }
                        total += tracks.get(i).duration;
                    }
                    remainingDuration = total - elapsed;
                    totalDuration = total;
                } catch (Throwable e) {
                    BPUtils.reportError(e);
                }
            }
        }
        return null;
    }

    @Override
    public final void onPostExecute(Void result) {
        if (fragment.getActivity() != null) {
            if (tracks == null)
                tracks = new ArrayList<Track>(0);
            // On a translucent background the playing row starts with -1 colours and a highlight
            // from AccentColorUtils.withAlpha(-1, 20). These are replaced by a contrasting form of
            // the current album's dominant colour when one is found, meaning a value other than
            // -1.
            if (fragment.translucentBackground) {
                fragment.queueAdapter.playingTint = -1;
                fragment.queueAdapter.playingColor = -1;
                fragment.queueAdapter.highlightColor = AccentColorUtils.withAlpha(-1, 20);
                if (tracks != null && !tracks.isEmpty()) {
                    Track t = tracks.get(currentIndex);
                    if (t != null) {
                        int color = AlbumArtHelper.getDominantColor(t.albumId);
                        if (color != -1) {
                            color = AlbumArtHelper.getContrastingColor(color, t.albumId);
                            fragment.queueAdapter.playingColor = color;
                            fragment.queueAdapter.playingTint = color;
                            fragment.queueAdapter.highlightColor = AccentColorUtils.withAlpha(color, 20);
                        }
                    }
                }
            }
            fragment.queueAdapter.playingIndex = currentIndex;
            if (tracks == null) {
                fragment.queueAdapter.songs = new ArrayList<Track>(0);
            } else {
                fragment.queueAdapter.songs = tracks;
            }
            fragment.queueAdapter.notifyDataSetChanged();

            // The flag is cleared after posting, so the delayed action runs once per reload
            // request, 50 ms later.
            if (fragment.needsReload) {
                fragment.dragListView.postDelayed(new AnimationEndAction(this, 24), 50);
                fragment.needsReload = false;
            }
            // The time labels are updated only when the fragment has them, matching the background
            // step, which computes durations only in that case.
            if (fragment.remainingTimeView != null) {
                fragment.remainingTimeView.setText(DurationFormatter.formatTime(remainingDuration));
                fragment.totalTimeView.setText(DurationFormatter.formatTime(totalDuration));
            }
        }
    }

    @Override
    public final void onPreExecute() {
    }

    @Override
    public final void onProgressUpdate(Void... values) {
    }
}
