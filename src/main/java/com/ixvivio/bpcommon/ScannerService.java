/*
 * Runs library scans as a started and bound service. Static helpers store the chosen scan folders
 * as absolute paths under "scanner_folders", schedule or request scans, and test file names and
 * folders. requestScan starts the service with auto_start set. onStartCommand then calls beginScan
 * when no task exists or the current one is in state 3. beginScan resets the counters and queues a
 * new FileScanner on the background executor. The public progress fields and scanMode feed
 * updateNotification, whose cancel action broadcasts the action that cancelReceiver listens for.
 */
package com.ixvivio.bpcommon;

import app.task.Utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.ixvivio.blackplayerfree.activities.ViewPagerActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.ixvivio.bpcommon.util.DelayedScanStartReceiver;
import com.musicplayer.blackplayerfree.R;

import app.core.ControlReceiver;

import scanner.folder.ScannerState;

import notification.NotificationHelper;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;

import app.foreground.ForegroundHelper;

import app.scanner.MusicPlaybackService;
import app.scanner.LocalBinder;
import app.scanner.FileScanner;

import app.ui4.MainActivityBase;

import app.data.LibraryDatabase;

/**
 * A service initiate and perform a scan.
 */
public class ScannerService extends Service {
    public static final ScannerState audioTypeFilterA = new ScannerState(3);
    public static final ScannerState audioTypeFilterB = new ScannerState(4);

    /**
     * This count appears in the playlist import and restore title once it is above zero. beginScan
     * resets it.
     */
    public int playlistsAdded = 0;
    public String currentPath;
    public String currentItem = null;

    public Context appContext;
    public Handler handler;

    public ControlReceiver cancelReceiver;

    // stats
    public int processedCount;
	public int resultCount = 0;
	public int newTracksFound;
	/**
	 * processedCount and totalCount form the "processed/total" text in several notification modes.
	 * beginScan does not reset them.
	 */
	public int totalCount;

	public LibraryDatabase libraryDb;
	public FileScanner scanTask;

	// 0 scanning files, 1 importing Android playlists, 2 cleaning, 3 refreshing tags,
	// 4 restoring playlists from backup, 5 repairing covers, 6 synchronizing playlists
	public int scanMode = 0;
    /**
     * Copied from beginScan's first argument, which also triggers the "Scanning started" toast
     * there.
     */
    public boolean showStartToast;

    /**
     * onBind hands this to binding clients. It is built around this service instance.
     */
    public final LocalBinder binder = new LocalBinder(this);

    /**
     * Matches by extension, ignoring case in the default locale. Compared with isAudioFileName it
     * also accepts .mkv, .webm, .mp4 and .3gp. For example, "Song.FLAC" and "clip.mp4" both match
     * here, but only the first matches isAudioFileName.
     */
    public static boolean isMediaFileName(final String name) {
        final String lowerCase = name.toLowerCase(Locale.getDefault());
        return lowerCase.endsWith(".mp3") || lowerCase.endsWith(".m4a") || lowerCase.endsWith(".m4b") || lowerCase.endsWith(".wma") || lowerCase.endsWith(".opus") || lowerCase.endsWith(".mkv") || lowerCase.endsWith(".ogg") || lowerCase.endsWith(".oga") || lowerCase.endsWith(".webm") || lowerCase.endsWith(".aiff") || lowerCase.endsWith(".aif") || lowerCase.endsWith(".mp4") || lowerCase.endsWith(".3gp") || lowerCase.endsWith(".flac") || lowerCase.endsWith(".wav") || lowerCase.endsWith(".aac");
    }

    public static boolean isAudioFileName(final String name) {
        final String s3 = name.toLowerCase(Locale.getDefault());
        return s3.endsWith(".mp3") || s3.endsWith(".m4a") || s3.endsWith(".m4b") || s3.endsWith(".wma") || s3.endsWith(".opus") || s3.endsWith(".ogg") || s3.endsWith(".oga") || s3.endsWith(".aiff") || s3.endsWith(".aif") || s3.endsWith(".wav") || s3.endsWith(".flac") || s3.endsWith(".aac");
    }

    /**
     * While "scan_auto_repair_covers" (default on) is set, each call counts itself in
     * "scan_repair_covers", and the method returns true once every 32 calls. Calls that find a
     * stored count of 0 to 30 increment it, up to 31. The next call sees 31 > 30, resets the count
     * to 0 and returns true. With the option off, the counter is untouched and the result is
     * false.
     */
    public static boolean shouldRepairCovers(final ScannerService abcService) {
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(abcService.appContext);
        if (defaultSharedPreferences.getBoolean("scan_auto_repair_covers", true)) {
            int nScans = defaultSharedPreferences.getInt("scan_repair_covers", 0);
            if (nScans > 30) {
                defaultSharedPreferences.edit().putInt("scan_repair_covers", 0).apply();
                return true;
            } else {
                defaultSharedPreferences.edit().putInt("scan_repair_covers", nScans + 1).apply();
            }
        }
        return false;
    }

    /**
     * Returns a raw HashSet of File objects built from the stored path strings. A null context, a
     * missing key or an empty stored set all give an empty set.
     */
    public static HashSet getScanFolders(final Context context) {
        if (context == null) return new HashSet();
        final Set<String> stringSet = PreferenceManager.getDefaultSharedPreferences(context).getStringSet("scanner_folders", null);
        if (!BPUtils.isCollectionEmpty(stringSet)) {
            final HashSet set = new HashSet(stringSet.size());
            final Iterator<String> iterator = stringSet.iterator();
            while (iterator.hasNext()) {
                set.add(new File((String) iterator.next()));
            }
            return set;
        }
        return new HashSet();
    }

    /**
     * Acts only when auto scanning is allowed and "scan_agressive" (default on) is set. With
     * "music_scanner_first" on, a one-shot alarm fires DelayedScanStartReceiver 4 seconds later.
     * Otherwise, or when no AlarmManager is available, requestScan runs at once as a non-user
     * scan.
     */
    public static void scheduleDelayedScan(final MainActivityBase context) {
        if (LibraryDatabase.canAutoScan(context) && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("scan_agressive", true)) {
            final AlarmManager alarmManager = (AlarmManager) context.getSystemService("alarm");
            final Intent intent = new Intent(context, DelayedScanStartReceiver.class);
            final PendingIntent broadcast = PendingIntent.getBroadcast(context, 0, intent, 201326592);
            if (alarmManager != null && PreferenceManager.getDefaultSharedPreferences(context).getBoolean("music_scanner_first", false)) {
                alarmManager.set(0, System.currentTimeMillis() + 4000L, broadcast);
            } else {
                requestScan(context, false);
            }
        }
    }

    /**
     * Two folders count as unchanged when they list the same number of entries and have equal
     * modification times. A folder whose list() returns null counts as zero entries, so two such
     * folders with equal timestamps compare as unchanged.
     */
    public static boolean isFolderUnchanged(final File folder, final File similarFolder) {
        final String[] list = similarFolder.list();
        final int n = (list != null) ? list.length : 0;
        final String[] list2 = folder.list();
        return n == ((list2 != null) ? list2.length : 0) && similarFolder.lastModified() == folder.lastModified();
    }

    /**
     * The auto_start extra is what makes onStartCommand begin a scan. clean_mode and refresh_mode
     * are not set here, so they read as false there.
     */
    public static void requestScan(final Context context, final boolean fromUser) {
        if (context == null) {
            return;
        }

		Intent intent = new Intent(context, ScannerService.class);
		intent.putExtra("auto_start", true);
		intent.putExtra("from_user", fromUser);
        // Failures when starting in the foreground are reported rather than thrown to the caller.
        if (MusicPlaybackService.useForegroundNotification) {
            try {
                NotificationHelper.startForegroundService(context, intent);
            } catch (Throwable e) {
                BPUtils.reportError(e);
            }
        } else {
            context.startService(intent);
        }
    }

    public static void setFoldersDirty(final Context context, final boolean value) {
		final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putBoolean("scanner_folders_dirty", true).commit();
	}

    /**
     * Stores the folders as absolute path strings, written synchronously with commit. A null set
     * is passed through to putStringSet as null. The folder selection is then marked dirty.
     */
    public static void setSelectedFolders(final Context context, final Set<File> folders) {
        if (context == null) {
            return;
        }
        Set<String> contentSet = null;
        if (folders != null) {
			contentSet = new HashSet<>(folders.size());
            for (File folder : folders) {
				contentSet.add(folder.getAbsolutePath());
			}
		}
		final SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
		edit.putStringSet("scanner_folders", contentSet).commit();
		setFoldersDirty(context, true);
	}
	
	/**
	 * Any previous scan is asked to stop by clearing its scanning flag before a new FileScanner
	 * replaces it. Counters and the current item and path are reset and the notification is
	 * refreshed before the task is queued. The first notification therefore shows the fresh state.
	 */
	public final void beginScan(final boolean magicBit, final boolean cleanMode, final boolean refresh) {
        if (scanTask != null) {
            scanTask.scanning = false;
        }

        showStartToast = magicBit;

        final NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(5253);
		this.resultCount = 0;
		if (magicBit) {
			BPUtils.showToast(this, "Scanning started", Toast.LENGTH_SHORT);
		}
		this.scanTask = new FileScanner(this, cleanMode, refresh);
        // The database instance is fetched lazily, using the application context set in onCreate.
        if (libraryDb == null) {
            libraryDb = LibraryDatabase.getInstance(appContext);
        }

		newTracksFound = 0;
		playlistsAdded = 0;
		currentItem = null;
		currentPath = null;
		updateNotification();

        BPUtils.backgroundExecutor.execute(scanTask);
	}
	
	@Override
	public final IBinder onBind(Intent paramIntent) {
		return binder;
	}
	
	@Override
	public void onCreate() {
        super.onCreate();

        // Clears notification 5253 and, where notification channels are used, creates the scanner
        // channel before any notification is posted.
        final NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(5253);

		if (MusicPlaybackService.useNotificationChannels) {
            NotificationChannel notificationChannel = NotificationHelper.createScannerChannel();
            NotificationHelper.configureChannel(notificationChannel);
            notificationManager.createNotificationChannel(notificationChannel);
        }

		this.handler = new Handler();
        this.appContext = getApplicationContext();
		// Register the scan cancel receiver
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.musicplayer.blackplayerfree.scanning_cancel");
        // Listens for the same action that the notification's Cancel button broadcasts. From
        // Android O the helper performs the registration.
        cancelReceiver = new ControlReceiver(this, 3);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationHelper.registerReceiverCompat(this, cancelReceiver, intentFilter);
		} else {
			this.registerReceiver(this.cancelReceiver, intentFilter);
		}

        // briefly enters the foreground and leaves it again right away
        if (MusicPlaybackService.useForegroundNotification) {
            try {
                final Notification.Builder builder = new Notification.Builder(this);
                builder.setSmallIcon(R.drawable.ic_notification);
                builder.setVisibility(Notification.VISIBILITY_PUBLIC);
                NotificationHelper.applyChannel(builder);
                builder.setOngoing(false);
                final Notification notification = builder.build();
                if (BPUtils.sdkAtLeast34) {
                    ForegroundHelper.startEmptyForeground(this, notification);
                } else {
                    this.startForeground(527, notification);
                }
                this.stopForeground(true);
            } catch (Throwable e) {
                BPUtils.reportError(e);
            }
        }
	}
	
	@Override
	public void onDestroy() {
		// Removes the receiver registered in onCreate. Any running task is told to stop through
		// its scanning flag, and its reference is dropped.
		super.onDestroy();
        stopForeground(true);
        this.unregisterReceiver(this.cancelReceiver);
		if (this.scanTask != null) {
			this.scanTask.scanning = false;
		}
		this.scanTask = null;
	}
	
	@Override
	public final int onStartCommand(final Intent intent, final int flags, final int startId) {
		if (intent != null) {
			final boolean startScan = intent.getBooleanExtra("auto_start", false);
			// A scan starts only for intents with auto_start set, and only when no task exists or
			// the current one is in state 3; other start requests are ignored. START_NOT_STICKY
			// means a killed service is not recreated.
			if (startScan && (scanTask == null || scanTask.state == 3)) {
				final boolean manualStart = intent.getBooleanExtra("clean_mode", false);
				final boolean autoStart = intent.getBooleanExtra("refresh_mode", false);
				this.beginScan(false, manualStart, autoStart);
			}
		}
		return START_NOT_STICKY;
	}
	
	/**
	 * Builds the progress notification from scanMode and the counters, then enters the foreground
	 * with id 5252. Each call therefore replaces the previous notification.
	 */
	public final void updateNotification() {
		final Intent intent2 = new Intent(this, ViewPagerActivity.class);
        // Tapping Cancel broadcasts the action that cancelReceiver was registered for in onCreate.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.musicplayer.blackplayerfree.scanning_cancel"), PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = new Notification.Builder(this).setSmallIcon(R.drawable.ic_notification_scanner);

        if (scanMode == 1 || scanMode == 4) {

            String title;
            if (scanMode == 1) {
                title = getString(R.string.playlists_import_android_playlists);
            } else {
                title = getString(R.string.playlists_restoring_from_backup);
            }

            if (playlistsAdded > 0) {
                builder.setContentTitle(Utils.newBuilderWith(title, " ").append(
                        getString(R.string.X_Added, String.valueOf(playlistsAdded))).toString());
            } else {
                builder.setContentTitle(title);
            }

            // Until an item or a playlist has been recorded, the text shows the new-track count.
            // After that it shows progress such as "3/10 - name".
            if (currentItem == null && playlistsAdded <= 0) {
                builder.setContentText(getString(R.string.scanning) + " " + getString(R.string.X_new_tracks_found, String.valueOf(newTracksFound)));
            } else {
                builder.setContentText(processedCount + "/" + totalCount + " - " + currentItem);
            }
        } else if (scanMode == 6) {
            builder.setContentTitle(getString(R.string.synchronizing_playlists));
            if (currentItem == null && playlistsAdded <= 0) {
                builder.setContentText("");
            } else {
                builder.setContentText(processedCount + "/" + totalCount + " - " + currentItem);
            }
        } else if (scanMode == 5) {
            builder.setContentTitle(getString(R.string.pref_album_cover_repair));
            builder.setContentText(getString(R.string.pref_album_cover_repair_summary));
        } else if (scanMode == 2) {
            builder.setContentTitle(getString(R.string.scanning) + " " + getString(R.string.X_new_tracks_found, String.valueOf(newTracksFound)));
            builder.setContentText(getString(R.string.cleaning));
        } else if (scanMode == 3) {
            builder.setContentTitle(getString(R.string.refreshing_tags));
            builder.setContentText(processedCount + " / " + totalCount);
        } else if (scanMode == 0) {
            builder.setContentTitle(getString(R.string.scanning) + " " + getString(R.string.X_new_tracks_found, String.valueOf(newTracksFound)));
            // Shortens common storage prefixes. "/storage/emulated/0/Music" keeps its text from
            // index 17 and becomes ".../../0/Music", while "/storage/sdcard1/Music" keeps its text
            // from index 8 and becomes ".../sdcard1/Music". Other paths are shown in full. With no
            // current path, no content text is set.
            if (currentPath != null) {
                final String path = currentPath;
                int offset = 0;
                if (path.startsWith("/storage/emulated/")) {
                    offset = 17;
                } else if (path.startsWith("/storage/")) {
                    offset = 8;
                }

                if (offset > 0) {
                    if (offset == 17) {
                        builder.setContentText(".../.." + path.substring(17));
                    } else {
                        builder.setContentText("..." + path.substring(8));
                    }
                } else {
                    builder.setContentText(path);
                }
            }
        }

		if (MusicPlaybackService.useNotificationChannels) {
			NotificationHelper.applyChannel(builder);
            builder.setSound(null);
		}
		builder.addAction(new Notification.Action(R.drawable.ic_clear_black_24dp,
                getString(android.R.string.cancel), pendingIntent));

		// An IllegalStateException from entering the foreground is reported instead of reaching
		// the caller.
		try {
            if (BPUtils.sdkAtLeast34) {
                ForegroundHelper.startScanForeground(this, builder.build());
            } else {
                this.startForeground(5252, builder.build());
            }
		} catch (final IllegalStateException e) {
            BPUtils.reportError(e);
		}
	}
}
