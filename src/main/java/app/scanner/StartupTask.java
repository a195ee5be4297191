/*
 * Initializes the playback service when it starts. doInBackground copies preference flags onto the
 * service and the PlaybackController and registers the service as a preference listener. While the
 * controller is idle, it restores the saved queue, or on a first start fills the queue from the
 * default folder. onPostExecute then runs on the main thread: it applies balance, and either
 * resumes a restored queue at its saved seek or refreshes metadata and hands notification work to
 * a ProcessTask. It then copies gapless, crossfade and repeat settings and performs the requested
 * action. The fields carry results from the background step to onPostExecute.
 */
package app.scanner;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import app.data.LibraryDatabase;
import app.library.FolderEntry;
import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.PlaybackController;
import app.library.Prefs;
import app.media.MediaItem2;

import com.ixvivio.bpcommon.PlugService;
import com.ixvivio.bpcommon.util.BPUtils;

import java.util.ArrayList;
import java.util.Random;

public final class StartupTask extends AsyncTask<Void, Void, Void> {

    public boolean queueRestored = false;
    public boolean shuffleEnabled = false;
    public boolean hasQueue;

    public final MusicPlaybackService player;
    /**
     * Compared with 22, 23 and 24 at the end of onPostExecute; other values request nothing.
     */
    public final int action;

    public StartupTask(MusicPlaybackService player, int action) {
        this.player = player;
        this.action = action;
    }

    @Override
    public final Void doInBackground(Void... voids) {
        MusicPlaybackService player = this.player;

        try {
            player.trackMusic = Prefs.isTrackMusicEnabled(player);
            // Each read needs Prefs.ensurePrefs to succeed; otherwise the constant after the colon
            // is used.
            player.lockscreenAlbumArt = Prefs.ensurePrefs(player)
                    ? Prefs.prefs.getBoolean("lockscreen_albumart", true)
                    : true;
            player.scrobbleEnabled = Prefs.ensurePrefs(player)
                    ? Prefs.prefs.getBoolean("scrobble_sls", false)
                    : false;
            player.broadcastNowPlaying = Prefs.ensurePrefs(player)
                    ? Prefs.prefs.getBoolean("broadcast_nowplaying", true)
                    : true;
            player.broadcastQueue = Prefs.ensurePrefs(player)
                    ? Prefs.prefs.getBoolean("broadcast_playqueue", false)
                    : true;
            player.crossfading = LibraryQueries.isCrossfadeEnabled(player);

            PlaybackController pc = PlaybackController.INSTANCE;
            // True only when the controller isn't already in shuffle mode and the stored mode is
            // 1, so the saved shuffled queue is read only then.
            shuffleEnabled = pc.shuffleMode == 0 && LibraryQueries.getShuffleMode(player) == 1;
            // A non-numeric stored level throws here and, caught by the outer catch, skips every
            // later step of doInBackground.
            pc.audioFocusMode = LibraryQueries.initPreferences(player)
                        ? Integer.parseInt(LibraryQueries.bassBoostPrefs.getString
                        ("audio_focus_level", String.valueOf(3))) : 3;

            pc.restartMode = LibraryQueries.getPreviousTrackMode(player);

            player.removeWhenMinimized = player.prefs.getBoolean("notification_remove_minimized", false);

            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(player);
            try {
                // Unlike the level above, a bad value here falls back to 1 and setup continues.
                player.notificationMode = Integer.parseInt(sp.getString("notification_extra_line", String.valueOf(1)));
            } catch (Exception e) {
                player.notificationMode = 1;
                BPUtils.reportError(e);
            }

            player.audioManager = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);

            sp.registerOnSharedPreferenceChangeListener(player);

            PlaybackController.INSTANCE.startFromPrefs(this.player);
            pc.audioSkipStart = PreferenceManager.getDefaultSharedPreferences(player).getBoolean("audio_skip_start", true);
            AudioManager systemAudioManager = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
            if (pc.audioManager == null) {
                pc.audioManager = systemAudioManager;
            }

            // hasQueue marks that restoration was attempted, and it later decides whether the
            // balance is applied.
            if (pc.isIdle()) {
                hasQueue = true;
                ArrayList queue = player.restoreQueue(sp, "saved_queue", true);
                ArrayList shuffledQueue = null;
                if (shuffleEnabled) {
                    shuffledQueue = player.restoreQueue(sp, "saved_shuffled_queue", false);
                }

                if (queue != null && !queue.isEmpty()) {
                    // The saved shuffled order is used only when it has as many entries as the
                    // plain queue; otherwise only the plain queue is added, from its last index
                    // down.
                    if (shuffledQueue != null && shuffledQueue.size() == queue.size()) {
                        // Restore shuffled order from previous session
                        pc.setQueues(queue, shuffledQueue);
                    } else {
                        for (int i = queue.size() - 1; i >= 0; i--) {
                            pc.addStreamToQueue((MediaItem2) queue.get(i));
                        }
                    }

                    // queue_position is passed to skipUpcoming; QueueLoadTask saves it as the
                    // number of played entries.
                    int index = sp.getInt("queue_position", 0);
                    pc.skipUpcoming(index);

                    queueRestored = true;
                } else {
                    queueRestored = false;
                }

                // First-start fill picks a random start index in the default folder, then writes
                // first_started and the defaults. An empty track list makes nextInt throw and
                // skips those writes, so this branch runs again on the next start; a missing
                // folder still marks the first start.
                if (!queueRestored && !sp.contains("first_started")) {
                    try {
                        FolderEntry folderEntry = LibraryHelper.getDefaultFolder(player);
                        if (folderEntry != null) {
                            ArrayList tracks = folderEntry.tracks;
                            if (tracks != null) {
                                for (int i = tracks.size() - 1; i >= 0; --i) {
                                    pc.addStreamToQueue((MediaItem2) tracks.get(i));
                                }
                                int val = new Random().nextInt(tracks.size());
                                pc.skipUpcoming(val);

                                queueRestored = true;
                            }
                        }

                        SharedPreferences.Editor ed = sp.edit();
                        if ("LGE".equals(Build.MANUFACTURER))
                            ed.putBoolean("recent_task_pause", true);
                        ed.putString("notification_background", String.valueOf(4));
                        ed.putBoolean("first_started", true).apply();

                    } catch (Throwable t) {
                        BPUtils.reportError(t);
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
        MusicPlaybackService player = this.player;
        // Makes the next ProcessTask apply the equalizer settings.
        player.equalizerPending = true;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(player);

        PlaybackController pc = PlaybackController.INSTANCE;
        pc.setFadeEnabled(player.crossfading);
        pc.eventDispatcher.notifyListeners(24);

        if (hasQueue) {
            float left = 1.0F;
            float right = 1.0F;
            if (LibraryQueries.initPreferences(player)) {
                left = LibraryQueries.bassBoostPrefs.getFloat("soundbalace_left", 1.0F);
                right = LibraryQueries.bassBoostPrefs.getFloat("soundbalace_right", 1.0F);
            }
            pc.setVolume(left, right);
        }

        // saved_seek is the position QueueLoadTask stored. A restored queue starts playing and
        // seeks there, then the equalizer is applied directly.
        if (queueRestored) {
            int seek = sp.getInt("com.ixvivio.syncspeakr.saved_seek", 0);
            pc.startPlayback(true);
            pc.seekTo(seek);

            player.applyEqualizerSettings();
        } else {
            CancellableTask notificationTask = player.notificationTask;
            if (notificationTask != null) {
                // Flags the previous ProcessTask so it stops at its next cancellation check.
                notificationTask.cancelled = true;
            }

            MediaItem2 playing = LibraryHelper.getNowPlayingTrack(player);
            try {
                player.updatePlaybackState();
                player.updateMediaMetadata(playing, true);
            } catch (Throwable t) {
                BPUtils.reportError(t);
            }

            // forceUpdate is set when silentArtwork is on or the direct update failed, so the
            // ProcessTask refreshes the notification itself.
            boolean forceUpdate = false;
            if (!MusicPlaybackService.silentArtwork) {
                try {
                    player.updateNotification(playing);
                } catch (Throwable t) {
                    BPUtils.reportError(t);
                    forceUpdate = true;
                }
            } else {
                forceUpdate = true;
            }

            notificationTask = new ProcessTask(player, forceUpdate);
            BPUtils.backupSingleThreadExecutor.execute(notificationTask);
            // Stored so that a later run of this branch can cancel it.
            player.notificationTask = notificationTask;
        }
        pc.setContinuePlayback(LibraryQueries.initPreferences(player)
                ? LibraryQueries.bassBoostPrefs.getBoolean("gapless_playback", true) : true);

        int crossfadetime = 850;
        if (LibraryQueries.initPreferences(player)) {
            String fadeTime = LibraryQueries.bassBoostPrefs.getString
                    ("crossfade_nexttrack_time", String.valueOf(850 ));
            // The stored string is parsed as an integer, e.g. "1200" sets crossfadeTime to 1200;
            // without preferences it stays 850.
            crossfadetime = Integer.parseInt(fadeTime);
        }
        pc.crossfadeTime = crossfadetime;

        if (!player.extraWakelock)
            pc.updateContext(player);

        AudioManager am = player.audioManager;
        if (pc.audioManager == null) {
            pc.audioManager = am;
        }

        // "Repeat All" gives 1, "Repeat One" gives 2 and any other stored value gives 0; without
        // preferences the mode is 1.
        int repeatMode = 1;
        if (LibraryQueries.initPreferences(player)) {
            String prefVal = LibraryQueries.bassBoostPrefs.getString("repeat_mode", "Repeat All");
            repeatMode = 0;
            if (!prefVal.equals("Repeat All")) {
                if (prefVal.equals("Repeat One")) {
                    repeatMode = 2;
                }
            } else {
                repeatMode = 1;
            }
        }
        pc.setRepeatMode(repeatMode);
        pc.crossfadeEnabled = sp.getBoolean("crossfade_nexttrack", true);

        int action = this.action;
        // 22 plays the queued track only when nothing is playing, 24 goes to the previous track
        // and 23 calls restartOrNext.
        if (action == 22 && !pc.playing) {
            pc.playQueuedTrack();
        } else if (action == 24) {
            pc.playPrevious();
        } else if (action == 23) {
            pc.restartOrNext();
        }

        if (pc.shuffleMode == 1) {
            pc.eventDispatcher.notifyListeners(12);
        }
        PlugService.syncServiceState(player);

        if (pc.continuePlayback) {
            pc.eventDispatcher.notifyListeners(20);
        }

        // The auto-continue mode is read only when the database reports the feature enabled, and
        // it defaults to 0.
        if (LibraryDatabase.isAutoContinueEnabled(player)) {
            int autoContinueMode = PreferenceManager.getDefaultSharedPreferences(player)
                    .getInt("auto_continue_mode", 0);
            pc.autoContinueMode = autoContinueMode;

        }
    }

}
