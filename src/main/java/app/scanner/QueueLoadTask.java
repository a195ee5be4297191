/*
 * Saves the playback queue, queue position and seek position to the default shared preferences.
 * When the player state is 3, the constructor captures the current position under the controller's
 * lock. execute later takes a snapshot of the queue ids, compares it with the service's
 * pendingQueueIds, writes only what changed and commits once at the end. StartupTask reads
 * queue_position and saved_seek back on the next start.
 */
package app.scanner;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.library.PlaybackController;
import app.util.LongList;

import com.ixvivio.bpcommon.util.BPUtils;

public final class QueueLoadTask extends CancellableTask {

    public final MusicPlaybackService player;
    /**
     * Stays -1 unless the constructor captured a position; at -1, execute saves no seek for player
     * state 3.
     */
    public int position = -1;

    public QueueLoadTask(MusicPlaybackService player) {
        this.player = player;

        PlaybackController pc = PlaybackController.INSTANCE;
        if (pc.getPlayerState() == 3) {
            int val;
            if (!pc.isPlayerNull()) {
                Object lock = pc.lock;
                synchronized(lock) {
                    try {
                        // MediaPlayer position when playerState isn't 3. With ExoPlayer, the
                        // result is -1 when its playback state is 1, or when playWhenReady is set
                        // and playPauseFade is off; otherwise it is its position cast to int. A
                        // failed read gives 0 or -1 by the same playerState test.
                        if (pc.playerState != 3) {
                            val = pc.mediaPlayer.getCurrentPosition();
                        } else if (pc.exoPlayer.getPlaybackState() != 1) {
                            if (!pc.playPauseFade) {
                                if (!pc.exoPlayer.getPlayWhenReady()) {
                                    long val2 = pc.exoPlayer.getCurrentPosition();
                                    val = (int) val2;
                                } else {
                                    val = -1;
                                }
                            } else {
                                long val2 = pc.exoPlayer.getCurrentPosition();
                                val = (int) val2;
                            }
                        } else {
                            val = -1;
                        }
                    } catch (Throwable e) {
                        if (pc.playerState != 3) {
                            val = 0;
                        } else {
                            val = -1;
                        }
                    }
                }
            } else {
                if (pc.playerState != 3) {
                    val = 0;
                } else {
                    val = -1;
                }
            }
            this.position = val;
        }
    }

    @Override
    public final void execute() {
        PlaybackController pc = PlaybackController.INSTANCE;
        LongList newQueue = new LongList(pc.getQueueSize());

        boolean isShuffled = pc.shuffleMode == 1;

        boolean unchanged = false;

        long[] ids;
        // Shuffled queues keep the original ids in order. Otherwise the played ids come first,
        // then the upcoming ids from last to first; e.g. played [5, 7] and upcoming [9, 8] give
        // [5, 7, 8, 9].
        if (isShuffled) {
            ids = pc.getOriginalIds();

            if (cancelled) {
                return;
            }

            for (long id : ids) {
                newQueue.add(id);
            }
        } else {
            ids = pc.getUpcomingIds();
            long[] reordered = pc.getPlayedIds();

            for (long j : reordered) {
                newQueue.add(j);
            }

            if (cancelled) {
                return;
            }

            for (int i = ids.length - 1; i >= 0; --i) {
                newQueue.add(ids[i]);
            }
        }

        Object pendingQueueIdsLock = player.pendingQueueIdsLock;
        // Under the service's lock, unchanged ends true only if every element matches; a size
        // mismatch, no previous list or two empty lists leave it false. The new list always
        // replaces the stored one.
        synchronized(pendingQueueIdsLock) {
            LongList latest = player.pendingQueueIds;
            if (latest == null || latest.size != newQueue.size) {
                unchanged = false;
            } else {
                int size = latest.size;
                for (int i = 0; i < size; i++) {
                    if (latest.get(i) != newQueue.get(i)) {
                        unchanged = false;
                        break;
                    } else {
                        unchanged = true;
                    }
                }
            }

            player.pendingQueueIds = newQueue;
        }

        if (!cancelled) {
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(player);
            SharedPreferences.Editor edit = sp.edit();

            boolean perform = false;
            // The queue is rewritten when it changed, and always in shuffle mode, where all ids
            // are passed as well.
            if (!unchanged || isShuffled) {
                try {

                    MusicPlaybackService.saveQueue
                            (newQueue, edit, isShuffled ? pc.getAllIds() : null);
                    perform = true;
                } catch (Throwable t) {
                    BPUtils.reportError(t);
                }
            }

            // The saved position is the count of played entries, e.g. 2 after two tracks have
            // played.
            int queuePos = pc.playedQueue.size;
            if (sp.getInt("queue_position", 0) != queuePos) {
                edit.putInt("queue_position", queuePos);
                perform = true;
            }

            int seek = -1;
            if (PlaybackController.INSTANCE.getPlayerState() == 3) {
                seek = position;
            } else {
                int val = pc.getPosition();
                if (val != -1) {
                    seek = val;
                }
            }

            // Nothing is written when no position is known or it equals the stored value, and
            // commit runs only if some key was put.
            if (seek != -1 && seek != sp.getInt("com.ixvivio.syncspeakr.saved_seek", 0)) {
                edit.putInt("com.ixvivio.syncspeakr.saved_seek", seek);
                perform = true;
            }
            if (perform) {
                edit.commit();
            }
        }
    }
}
