/*
 * Handles clicks on three kinds of settings entries, chosen by the action passed at construction:
 * 0 opens the artist image screen, 1 opens the FAQ, and any other value starts a library scan. For
 * the custom library the scan goes through ScannerService. If the service is already bound, the
 * scanning dialog is shown; if not, the service is started and bound through the activity's
 * scannerConnection. For the system library, a new MediaScanner replaces the activity's
 * mediaHolder after the old one's task has recursive cleared and its connection dropped. A
 * MediaScanTask then runs on the shared background executor behind an indeterminate progress
 * dialog. Every click returns true.
 */
package app.ui4;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.preference.Preference;
import android.util.SparseIntArray;

import com.ixvivio.bpcommon.ScannerService;
import com.ixvivio.bpcommon.activity.ArtistImageActivity;
import com.ixvivio.bpcommon.activity.FAQActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import app.data.LibraryDatabase;
import app.library.MediaScanner;
import app.scan.ScanProgress;
import scanner.folder.ScannerState;
import app.ui.MediaScanTask;
import app.ui2.DialogClickListener;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.File;
import java.util.concurrent.Executor;

public final class PreferenceClickListener2 implements Preference.OnPreferenceClickListener {
    /**
     * Owns the scanner fields and the service binding that the scan branch reads and replaces.
     */
    public final BaseSettingsActivity activity;
    public final int action;

    public PreferenceClickListener2(int action, BaseSettingsActivity activity) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (action) {
            case 0: {
                activity.startActivity(new Intent(activity, ArtistImageActivity.class));
                return true;
            }
            case 1: {
                // The online FAQ is opened only with a connection; otherwise the bundled FAQ
                // screen is used.
                if (BPUtils.hasInternetConnection(activity)) {
                    try {
                        Uri uri = Uri.parse("https://help.example/faq.html");
                        Intent browserIntent = new Intent("android.intent.action.VIEW", uri);
                        // Passing the app's package as the browser application id lets a browser
                        // reuse one window for links from this app.
                        browserIntent.putExtra("com.android.browser.application_id", activity.getPackageName());
                        activity.startActivity(browserIntent);
                    } catch (Throwable t) {
                        // Any failure to start the browser, such as no app that handles the view
                        // intent, shows a toast instead.
                        BPUtils.showToast(activity, R.string.no_browser_found);
                    }
                } else {
                    activity.startActivity(new Intent(activity, FAQActivity.class));
                }
                return true;
            }
            default: {
                if (LibraryDatabase.usesCustomLibrary(activity)) {
                    // Both the bound flag and the service reference must be set before the
                    // existing service is used.
                    if (activity.serviceBound && activity.scannerService != null) {
                        BaseSettingsActivity.showScanningDialog(activity);
                    } else {
                        BoundServiceConnection connection = activity.scannerConnection;
                        // initialises ScannerService's static state before the service is started
                        ScannerState state = ScannerService.audioTypeFilterA;
                        // A started service keeps running after it is unbound; BIND_AUTO_CREATE
                        // also creates it if it is not running yet.
                        activity.startService(new Intent(activity, ScannerService.class));
                        activity.bindService(new Intent(activity, ScannerService.class), connection, Context.BIND_AUTO_CREATE);
                    }
                } else {
                    MediaScanner scanner = activity.mediaHolder;
                    // The previous scanner, if any, has recursive cleared on its task and its
                    // connection closed before it is replaced.
                    if (scanner != null) {
                        MediaScanTask task = scanner.task;
                        if (task != null) {
                            task.recursive = false;
                        }
                        scanner.connection.disconnect();
                    }
                    Context context = activity.getApplicationContext();
                    MediaScanner newScanner = new MediaScanner();
                    // The scanner is its own MediaScannerConnection client, so scan callbacks come
                    // back to it; connect returns before the connection is made.
                    newScanner.connection = new MediaScannerConnection(context, newScanner);
                    newScanner.connection.connect();
                    // The Handler is tied to the looper of the thread handling the click.
                    newScanner.handler = new Handler();
                    newScanner.context = context;
                    newScanner.pendingIds = new SparseIntArray();
                    activity.mediaHolder = newScanner;

                    File dir = Environment.getExternalStorageDirectory();
                    // The scan needs a readable external storage root; if there is none, the new
                    // scanner is disconnected and an alert is shown.
                    if (dir != null && dir.exists() && dir.canRead()) {
                        String msg = activity.getString(R.string.scanning_storage);
                        ProgressDialog progressDialog = new ProgressDialog(activity);
                        progressDialog.setMessage(msg);
                        // The cancel button is handled by DialogClickListener action 10, with this
                        // listener passed to it.
                        progressDialog.setButton(activity.getString(android.R.string.cancel), new DialogClickListener(this, 10));
                        MediaScanner media = activity.mediaHolder;
                        ScanProgress listener = new ScanProgress(this, progressDialog, msg);
                        MediaScanTask currentTask = media.task;
                        if (currentTask != null) {
                            currentTask.recursive = false;
                        }
                        // The pending ids, the scanned count and the progress listener are all
                        // reset before the task is submitted, so the task reports to this dialog
                        // from its start.
                        media.pendingIds = new SparseIntArray();
                        MediaScanTask task = new MediaScanTask(media);
                        media.task = task;
                        try {
                            // Observers of the media provider are notified before scanning; a
                            // failure here is only logged and does not stop the scan.
                            media.context.getContentResolver().notifyChange(Uri.parse("content://media"), null);
                        } catch (Throwable t) {
                            BPUtils.logException(t);
                        }
                        media.scannedCount = 0;
                        media.progress = listener;
                        Executor executor = BPUtils.backgroundExecutor;
                        executor.execute(media.task);
                        // The dialog is shown after the task is submitted and stays indeterminate,
                        // with no fixed total.
                        progressDialog.setIndeterminate(true);
                        progressDialog.show();
                    } else {
                        MediaScanner media = activity.mediaHolder;
                        MediaScanTask currentTask = media.task;
                        if (currentTask != null) {
                            currentTask.recursive = false;
                        }
                        media.connection.disconnect();
                        Crouton.showText(activity, "Failed to start Music Scanner", Style.ALERT);
                    }
                }
                return true;
            }
        }
    }
}
