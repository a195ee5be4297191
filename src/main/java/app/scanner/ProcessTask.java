/*
 * While playback is active, brings the playback service up to date with the controller's pending
 * track. It resolves that id to a media item, then refreshes the notification, resources,
 * equalizer, default art and context, and sends scrobble and now-playing broadcasts. The cancelled
 * flag is checked between steps, so a newer task can stop an older one midway; StartupTask sets it
 * on the previous notificationTask before submitting a new ProcessTask. The service's lastTrack
 * and lastUpdate carry the previously handled track between runs, and they decide whether this run
 * counts as a track change or only a state change.
 */
package app.scanner;

import android.os.Handler;
import android.os.Message;

import app.library.LibraryHelper;
import app.library.PlaybackController;
import app.drawable.FilteredBitmapDrawable;
import app.media.MediaItem2;
import app.media.Track;
import app.ui2.DefaultArtCache;

import com.ixvivio.bpcommon.util.BPUtils;

public final class ProcessTask extends CancellableTask {

    public final MusicPlaybackService player;
    /**
     * When true, the notification is refreshed even if silentArtwork is off.
     */
    public final boolean forceUpdate;

    public ProcessTask(MusicPlaybackService player, boolean forceUpdate) {
        this.player = player;
        this.forceUpdate = forceUpdate;
    }

    @Override
    public final void execute() {
        PlaybackController pc = PlaybackController.INSTANCE;
        if (!pc.playing) {
            return;
        }

        long id = pc.pendingId;
        MusicPlaybackService player = this.player;

        // Resolution order is getTrackById, then queryTrackById, then the playing stream when
        // pendingId isn't -1, then lastTrack if its id equals pendingId. A first result whose id
        // differs from pendingId is replaced by the playing stream, unless pendingId equals
        // lastTrack's id or is -1.
        MediaItem2 updatePending = LibraryHelper.getTrackById(player, id);
        if (updatePending != null && updatePending.id != id) {
            MediaItem2 last = player.lastTrack;
            if (last == null || id != last.id) {
                if (id != -1L) {
                    updatePending = pc.getPlayingStream();
                }
            }
        }
        if (updatePending == null) {
            updatePending = LibraryHelper.queryTrackById(player, id);

            if (updatePending == null) {
                if (pc.pendingId != -1L) {
                    updatePending = pc.getPlayingStream();
                }

                if (updatePending == null) {
                    MediaItem2 last = player.lastTrack;
                    if (last != null && pc.pendingId == last.id) {
                        updatePending = last;
                    }
                }
            }
        }
        // No item could be resolved, so the foreground notification is dropped and nothing else
        // runs.
        if (updatePending == null) {
            player.stopForegroundNotification();
            return;
        }

        if (!cancelled) {

            boolean updateNotification = forceUpdate;
            if (MusicPlaybackService.silentArtwork || updateNotification) {
                try {
                    player.updateNotification(updatePending);
                } catch (Throwable t) {
                    BPUtils.reportError(t);
                }
            }

            player.releaseResources();

            if (cancelled) {
                return;
            }

            try {
                if (player.equalizerPending) {
                    player.applyEqualizerSettings();
                }
            } catch (Exception e) {
                BPUtils.reportError(e);
            }

            if (!cancelled) {
                FilteredBitmapDrawable artwork = player.defaultArt;
                // Reloads the small default art when none is cached or its bitmap has been
                // recycled.
                if (artwork == null || artwork.bitmap.isRecycled()) {
                    player.defaultArt = DefaultArtCache.getAlbumSmallArt(this.player);
                }

                if (!cancelled) {
                    if (!player.extraWakelock)
                        PlaybackController.INSTANCE.updateContext(this.player);

                    // On a track change, the previous lastTrack gets scrobble state 3 before
                    // lastTrack is overwritten, so this order must be kept.
                    if (player.lastUpdate != updatePending.id) {
                        if (player.scrobbleEnabled) {
                            if (player.lastTrack != null) {
                                player.broadcastScrobbleState(player.lastTrack, 3);
                            }
                            player.broadcastScrobbleState(updatePending, 0);
                        }
                        if (player.broadcastNowPlaying) {
                            player.broadcastTrackChange(updatePending, "com.android.music.metachanged", PlaybackController.INSTANCE.playing);
                        }

                        player.lastTrack = updatePending;
                        if (player.trackMusic) {
                            Handler handler = this.player.handler;
                            // Drops any earlier scheduled message 12 so that only the newest
                            // track's message stays pending.
                            handler.removeMessages(12);
                            Message obtain = new Message();
                            obtain.obj = updatePending;
                            obtain.what = 12;
                            int sortOrder = ((Track) updatePending).duration;
                            // The duration is the value MetadataUpdateTask publishes as DURATION.
                            // Inside (2000, 45000) the delay is sortOrder - 2000, e.g. 30000 gives
                            // 28000 ms; otherwise it is 45000 ms.
                            if (sortOrder > 2000 && sortOrder < 45000) {
                                handler.sendMessageDelayed(obtain, sortOrder - 2000);
                            } else {
                                handler.sendMessageDelayed(obtain, 45000);
                            }

                        }

                        // Recording the id makes later runs for the same track take the else
                        // branch, which sends scrobble state 1 and playstatechanged.
                        player.lastUpdate = updatePending.id;
                    } else {
                        if (player.scrobbleEnabled) {
                            player.broadcastScrobbleState(updatePending, 1);
                        }
                        if (player.broadcastNowPlaying) {
                            player.broadcastTrackChange(updatePending, "com.android.music.playstatechanged", PlaybackController.INSTANCE.playing);
                        }
                    }
                }
            }

        }
    }

}
