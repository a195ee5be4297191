/*
 * Refreshes the playback service's notification and upkeep state. Unless the player state is 2, it
 * removes or refreshes the foreground notification, and for a non-persistent service it schedules
 * the timeout alarm. It then runs the playlist check at most once per day. run is synchronized, so
 * overlapping calls on one instance execute one at a time.
 */
package app.scanner;

import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.PlaybackController;
import app.library.Prefs;

import com.ixvivio.bpcommon.util.BPUtils;

public final class RefreshTask implements Runnable {

    public final MusicPlaybackService player;

    public RefreshTask(MusicPlaybackService player) {
        this.player = player;
    }

    @Override
    public final synchronized void run() {
        PlaybackController pc = PlaybackController.INSTANCE;
        boolean displayAlive = pc.getPlayerState() == 2;
        if (!displayAlive) {
            MusicPlaybackService player = this.player;
            // removeWhenMinimized wins while paused; otherwise the notification is refreshed only
            // while playing or already showing.
            if (player.removeWhenMinimized && !pc.playing) {
                player.stopForegroundNotification();
            } else if (pc.playing || MusicPlaybackService.notificationShowing) {
                player.updateNotification(LibraryHelper.getNowPlayingTrack(player));
            }

            MusicPlaybackService persistent = this.player;
            if (!persistent.persistentService) {
                persistent.scheduleTimeoutAlarm();
            }
        }

        boolean update = false;
        if (Prefs.ensurePrefs(player)) {
            update = Prefs.prefs.getBoolean("playlist_backup_force", true);
        }
        if (update) {
            try {
                long lastUpdate = player.prefs.getLong("playlist_backup_lasttime", 0L);
                long current = System.currentTimeMillis();
                // 86,400,000 ms is 24 hours, and a missing timestamp reads as 0, so the first run
                // always qualifies. Failures are reported and leave the timestamp unchanged.
                if (lastUpdate + 86400000L < current) {
                    LibraryQueries.countValidPlaylists(player);
                    player.prefs.edit().putLong("playlist_backup_lasttime", current).apply();
                }
            } catch (Throwable t) {
                BPUtils.reportError(t);
            }
        }

        boolean sdkAtLeast25 = BPUtils.sdkAtLeast25;

    }
}
