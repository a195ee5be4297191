/*
 * Serves as one broadcast receiver for several owners, with kind choosing the handler and target
 * holding the owner. Kind 2 turns notification action intents into PlaybackController calls or
 * service work. Kind 3 stops a running file scan when the cancel intent arrives. Kind 4 fades out
 * the lock screen layout once the device is unlocked. Each handler casts target to its owner's
 * type, so kind and target must be paired to match.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.library.LibraryHelper;
import app.library.LibraryQueries;
import app.library.PlaybackController;
import app.media.Track;
import app.scanner.FileScanner;
import app.scanner.MusicPlaybackService;
import app.ui4.MainActivityBase;

import com.ixvivio.bpcommon.ScannerService;
import com.ixvivio.bpcommon.activity.LockscreenActivity;
import com.ixvivio.bpcommon.activity.SearchActivity;


public final class ControlReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public ControlReceiver(Object receiver, int i) {
        this.kind = i;
        this.target = receiver;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        // Every branch returns, so no case falls through into the next.
        switch (this.kind) {
            case 2:
                MusicPlaybackService service = (MusicPlaybackService) this.target;
                // A null intent is ignored, as is any action not listed below.
                if (intent != null) {
                    PlaybackController core = PlaybackController.INSTANCE;
                    String action = intent.getAction();
                    if ("com.musicplayer.blackplayerfree.action_pause".equals(action)) {
                        core.resumeOrPlay();
                        return;
                    } else if ("com.musicplayer.blackplayerfree.action_prev".equals(action)) {
                        core.playPrevious();
                        return;
                    } else if ("com.musicplayer.blackplayerfree.action_next".equals(action)) {
                        core.restartOrNext();
                        return;
                    } else if ("com.musicplayer.blackplayerfree.action_stop".equals(action)) {
                        service.onNotificationStopRecieved();
                        return;
                    } else if ("com.musicplayer.blackplayerfree.action_delete".equals(action)) {
                        MusicPlaybackService.notificationShowing = false;
                        if (MusicPlaybackService.silentArtwork) {
                            return;
                        }
                        if (!service.persistentService) {
                            service.stopPlaybackService();
                            return;
                        }
                        return;
                    } else if ("com.musicplayer.blackplayerfree.action_fav".equals(action)) {
                        // favoriteMode sets what the extra notification button does: 2 toggles
                        // favourite on the now playing track, 3 opens search, 5 toggles shuffle, 6
                        // cycles repeat, 7 rewinds and 8 skips ahead 10 seconds, 9 stops, and 4 or
                        // any other value does nothing.
                        int i2 = service.favoriteMode;
                        if (i2 == 2) {
                            Track nowplaying = LibraryHelper.getNowPlayingTrack(service);
                            // With nothing playing there is no track to toggle, so the button does
                            // nothing.
                            if (nowplaying != null) {
                                if (LibraryQueries.isFavorite(service, nowplaying)) {
                                    LibraryQueries.removeFromFavorites(service, nowplaying);
                                    return;
                                } else {
                                    LibraryQueries.addTrackToFavorites(service, nowplaying);
                                    return;
                                }
                            } else {
                                return;
                            }
                        } else if (i2 == 3) {
                            Intent quickSearch = new Intent(service, SearchActivity.class);
                            // These are the platform's exclude-from-recents and new-task flags;
                            // the new-task flag is required to start an activity from a service
                            // context.
                            quickSearch.addFlags(8388608);
                            quickSearch.addFlags(268435456);
                            // Asks the system to close its open dialogs, such as the notification
                            // shade, so the search screen shows in front.
                            service.sendBroadcast(new Intent("android.intent.action.CLOSE_SYSTEM_DIALOGS"));
                            service.startActivity(quickSearch);
                            return;
                        } else if (i2 == 6) {
                            core.cycleRepeatMode();
                            // The new repeat mode is saved, then the notification is rebuilt so
                            // its repeat icon matches.
                            LibraryQueries.saveRepeatMode(service);
                            service.updateNotification(LibraryHelper.getNowPlayingTrack(service));
                            return;
                        } else if (i2 == 5) {
                            // toggleShuffle's returned mode is what gets saved.
                            LibraryQueries.setShuffleMode(service, core.toggleShuffle());
                            return;
                        } else if (i2 == 4) {
                            return;
                        } else {
                            if (i2 == 8) {
                                core.fastForward10s();
                                return;
                            } else if (i2 == 7) {
                                core.rewind10s();
                                return;
                            } else if (i2 == 9) {
                                service.onNotificationStopRecieved();
                                return;
                            } else {
                                return;
                            }
                        }
                    } else {
                        return;
                    }
                } else {
                    return;
                }
            case 3:
                // Cancelling only clears the scan task's scanning flag; if no scan task exists,
                // nothing happens.
                if (intent != null && "com.musicplayer.blackplayerfree.scanning_cancel".equals(intent.getAction())) {
                    ScannerService scanner = (ScannerService) this.target;
                    FileScanner scanTask = scanner.scanTask;
                    if (scanTask != null) {
                        scanTask.scanning = false;
                        return;
                    }
                    return;
                }
                return;
            case 4:
                // Fires when the user unlocks the device.
                if ("android.intent.action.USER_PRESENT".equals(intent.getAction())) {
                    LockscreenActivity lockscreen = (LockscreenActivity) this.target;
                    lockscreen.fadeOutLayout();
                    return;
                }
                return;
            default:
                ((MainActivityBase) this.target).getClass();
                return;
        }
    }
}
