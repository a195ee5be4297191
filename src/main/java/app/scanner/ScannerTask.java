/*
 * Runs on the scanner service's handler and turns FileScanner progress into notification and
 * library updates. The mode picks the job: 0 finishes the scan and 1 refreshes the notification.
 * Modes 2 and 3 also refresh the library as the new-track count passes milestones; mode 2 serves
 * file walks and mode 3 serves document walks. Every mode reads and writes counters on the shared
 * ScannerService.
 */
package app.scanner;

import android.app.Notification;
import android.app.NotificationManager;

import com.ixvivio.bpcommon.ScannerService;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import app.library.PlaybackController;
import notification.NotificationHelper;
import scanner.folder.ScannerState;

public final class ScannerTask implements Runnable {
    /**
     * Fixed at construction; any value other than 0, 1 or 2 falls through to the mode-3 branch.
     */
    public final int mode;
    public final FileScanner scanner;

    public ScannerTask(FileScanner scanner, int mode) {
        this.mode = mode;
        this.scanner = scanner;
    }

    @Override
    public final void run() {
        FileScanner scanner = this.scanner;
        switch (this.mode) {
            // Finish: resets the milestone counter, leaves the foreground and refreshes the
            // library if anything was counted. It then either shows a result notification under a
            // fixed id or stops the service.
            case 0: {
                ScannerService service = scanner.service;
                service.resultCount = 0;
                service.stopForeground(true);
                if (service.newTracksFound > 0) {
                    PlaybackController.instance.notifyLibraryChanged();
                }

                if (service.showStartToast) {
                    Notification.Builder builder = new Notification.Builder(service).setSmallIcon(R.drawable.ic_notification).setDefaults(1).setPriority(1).setContentTitle(service.getString(R.string.scanning_finished));
                    int found = service.newTracksFound;

                    if (found != 0) {
                        builder.setContentText(service.getString(R.string.X_new_tracks_found, String.valueOf(found)));
                    } else {
                        builder.setContentText(service.getString(R.string.scanning_no_tracks_found));
                    }

                    // When MusicPlaybackService.useNotificationChannels holds, the helper applies
                    // the channel and the builder's sound is set to null.
                    if (MusicPlaybackService.useNotificationChannels) {
                        NotificationHelper.applyChannel(builder);
                        builder.setSound(null);
                    }

                    ((NotificationManager) service.getSystemService("notification")).notify(5253, builder.build());
                } else {
                    service.stopSelf();
                }
                return;
            }
            // Only refreshes the notification; throws are reported, not rethrown.
            case 1:
                try {
                    if (scanner.scanning) {
                        ScannerService service = scanner.service;
                        ScannerState filter = ScannerService.audioTypeFilterA;
                        service.updateNotification();
                    }
                } catch (Throwable throwable) {
                    BPUtils.reportError(throwable);
                }
                return;
            case 2: {
                ScannerService service = scanner.service;

                try {
                    if (scanner.scanning) {
                        ScannerState filter = ScannerService.audioTypeFilterA;
                        service.updateNotification();
                        // refresh the library at growing track-count milestones
                        int found = service.newTracksFound;
                        // In this else-if chain each tick fires at most one step, and resultCount
                        // climbs one level per tick. With found at 600 and resultCount 0, one tick
                        // refreshes and sets level 1. The next tick, if firstRun is false and no
                        // event has gone out yet, sends event 32, and the tick after that reaches
                        // level 2.
                        if (found > 30 && service.resultCount == 0) {
                            PlaybackController.instance.notifyLibraryChanged();
                            service.resultCount = 1;
                        } else if (found > 20 && !scanner.firstRun && !scanner.progressPosted) {
                            scanner.progressPosted = true;
                            PlaybackController.instance.events.send(32);
                        } else if (found > 500 && service.resultCount == 1) {
                            PlaybackController.instance.notifyLibraryChanged();
                            service.resultCount = 2;
                        } else if (found > 1400 && service.resultCount == 2) {
                            PlaybackController.instance.notifyLibraryChanged();
                            service.resultCount = 3;
                        } else if (found > 2400 && service.resultCount == 3) {
                            PlaybackController.instance.notifyLibraryChanged();
                            service.resultCount = 4;
                        } else if (found > 4000 && service.resultCount == 4) {
                            PlaybackController.instance.notifyLibraryChanged();
                            service.resultCount = 5;
                        } else if (found > 6500 && service.resultCount == 5) {
                            PlaybackController.instance.notifyLibraryChanged();
                            service.resultCount = 6;
                        }
                    }
                } catch (Throwable ignored) {
                }

                return;
            }
            case 3:
            default: {
                ScannerService service = scanner.service;

                try {
                    if (scanner.scanning) {
                        ScannerState filter = ScannerService.audioTypeFilterA;
                        service.updateNotification();
                        int found = service.newTracksFound;
                        // Same ladder as mode 2 but with lower thresholds: 15, then 10 for the
                        // event, then 250, 500, 1000, 3000 and 6500.
                        if (found > 15 && service.resultCount == 0) {
                            PlaybackController.instance.notifyLibraryChanged();
                            service.resultCount = 1;
                        } else if (found > 10 && !scanner.firstRun && !scanner.progressPosted) {
                            scanner.progressPosted = true;
                            PlaybackController.instance.events.send(32);
                        } else if (found > 250 && service.resultCount == 1) {
                            PlaybackController.instance.notifyLibraryChanged();
                            service.resultCount = 2;
                        } else if (found > 500 && service.resultCount == 2) {
                            PlaybackController.instance.notifyLibraryChanged();
                            service.resultCount = 3;
                        } else if (found > 1000 && service.resultCount == 3) {
                            PlaybackController.instance.notifyLibraryChanged();
                            service.resultCount = 4;
                        } else if (found > 3000 && service.resultCount == 4) {
                            PlaybackController.instance.notifyLibraryChanged();
                            service.resultCount = 5;
                        } else if (found > 6500 && service.resultCount == 5) {
                            PlaybackController.instance.notifyLibraryChanged();
                            service.resultCount = 6;
                        }
                    }
                } catch (Throwable ignored) {
                }

                return;
            }
        }
    }
}
