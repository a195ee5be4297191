package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.internal.ads.zzbbf;
import com.google.android.gms.internal.ads.zzbyj;
import com.google.android.gms.measurement.internal.zzq;

import app.measurement.FirebaseAppHolder;
import app.measurement.AnalyticsDataStore;
import app.measurement.AppMeasurementCore;
import app.measurement.ConsentState;
import app.measurement.ConsentType;
import adsclient.AdsGlobals;
import adsignals.AdvertisingIdProvider;
import util.checksum.ArtLoader;
import crash.CrashReportManager;
import crash.CrashSessionRecorder;
import tasks.AsyncResult;
import tasks.ResultSource;
import tasks.TaskChain;
import crashfiles.CrashDirectories;
import crashfiles.CrashFileCleaner;
import app.util.DialogUtils;
import reports.ReportSettings;
import app.media.FolderItem;
import app.library.LibraryQueries;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Runs one of several unrelated background jobs. The task type decides how the two arguments are
 * cast, so each constructor caller must pass objects that match that type.
 */
public final class MultiTaskCallable implements Callable {
    public final Object primaryArg;
    public final Object secondaryArg;
    public final int taskType;

    public MultiTaskCallable(int taskType, Object primaryArg, Object secondaryArg, boolean isActive) {
        this.taskType = taskType;
        this.primaryArg = primaryArg;
        this.secondaryArg = secondaryArg;
    }

    @Override
    public Object call() {
        int iType = taskType;
        Object primary = primaryArg;
        Object secondary = secondaryArg;
        // Each task type reads the two arguments as different types.
        switch (iType) {
            // Type 0 returns the user agent. The secondary context is tried first, and the primary
            // context is the fallback cache.
            case 0:
                Context context = (Context) secondary;
                Context context2 = (Context) primary;
                String str;
                SharedPreferences preferences;
                // The user agent is written back only when it was read from the primary context's
                // local cache, never from the secondary context.
                int persist = 1;
                if (context != null) {
                    ViewUpdateTask.log("Attempting to read user agent from Google Play Services.");
                    preferences = context.getSharedPreferences("admob_user_agent", 0);
                    persist = 0;
                } else {
                    ViewUpdateTask.log("Attempting to read user agent from local cache.");
                    preferences = context2.getSharedPreferences("admob_user_agent", 0);
                }
                str = preferences.getString("user_agent", "");
                // A missing key comes back as an empty string and is treated as a cache miss.
                if (!TextUtils.isEmpty(str)) {
                    return str;
                }
                ViewUpdateTask.log("Reading user agent from WebSettings");
                // The primary context is always used here, so it must be non-null even when a
                // secondary context is given.
                str = WebSettings.getDefaultUserAgent(context2);
                if (persist != 0) {
                    preferences.edit().putString("user_agent", str).apply();
                    ViewUpdateTask.log("Persisting user agent.");
                }
                return str;
            case 1:
                // Type 1 configures an ads WebView. It stores the database under a fixed name in
                // the app's database directory and enables DOM storage and pinch zoom without
                // on-screen controls.
                WebSettings webSettings = (WebSettings) primary;
                Context context3 = (Context) secondary;
                IndexedClickListener listener = AppConstants.clickListener;
                webSettings.setDatabasePath(context3.getDatabasePath("com.google.android.gms.ads.db").getAbsolutePath());
                webSettings.setDatabaseEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setDisplayZoomControls(false);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setSupportZoom(true);
                // Text zoom is pinned to 100 percent only when this remote flag is on; otherwise
                // the WebView default stands.
                if (((Boolean) AdsGlobals.instance.flags.zzb(zzbbf.zzaG)).booleanValue()) {
                    webSettings.setTextZoom(100);
                }
                // The WebView is denied content provider access.
                webSettings.setAllowContentAccess(false);
                return true;
            case 2:
                ArtLoader loader = (ArtLoader) primary;
                Boolean collectionEnabled = (Boolean) secondary;
                CrashReportManager manager = (CrashReportManager) loader.target;
                AsyncResult task;

                // When collection is disabled, every stored session file is deleted, along with
                // the pending, priority and native report directories. The handled signal is then
                // completed, so waiters are released without sending anything.
                if (!collectionEnabled.booleanValue()) {
                    Log.isLoggable("FirebaseCrashlytics", 2);
                    File[] listFiles = ((File) manager.fileStore.directory).listFiles(CrashReportManager.sessionFileFilter);

                    for (File file : (List<File>) CrashDirectories.asList(listFiles)) {
                        file.delete();
                    }

                    CrashDirectories directories = ((CrashFileCleaner) manager.reportStore.fileCleaner).directories;

                    File[] listFiles2 = ((File) directories.pendingDir).listFiles();
                    CrashFileCleaner.deleteAll(CrashDirectories.asList(listFiles2));

                    listFiles2 = ((File) directories.priorityDir).listFiles();
                    CrashFileCleaner.deleteAll(CrashDirectories.asList(listFiles2));

                    listFiles2 = ((File) directories.nativeDir).listFiles();
                    CrashFileCleaner.deleteAll(CrashDirectories.asList(listFiles2));

                    // Must follow the deletions, so that code waiting on this result never sees
                    // stale report files.
                    manager.reportsHandled.setResult(null);
                    task = DialogUtils.completed(null);


                } else {
                    Log.isLoggable("FirebaseCrashlytics", 3);
                    if (collectionEnabled.booleanValue()) {
                        ((ResultSource) manager.dataCollection.tokenSource).setResult(null);
                        Executor executor = (Executor) manager.worker.executor;
                        // When collection is enabled, the token is released and the pending work
                        // continues on the crash worker's executor.
                        task = ((TaskChain) loader.pending).continueWith(executor, new ArtLoader(12, this, executor, false));
                    } else {
                        manager.dataCollection.getClass();
                        throw new IllegalStateException("An invalid data collection token was used.");
                    }
                }
                return task;
            case 3:
                CrashReportManager.processSession((CrashReportManager) primary, (String) secondary);
                return null;
            case 4:
                return CrashSessionRecorder.record((CrashSessionRecorder) primary, (ReportSettings) secondary);
            case 5:
                // Type 5 makes the measurement core ready before its data store is read, and
                // checks initialisation before the query runs.
                AppMeasurementCore measurementCore = ((FirebaseAppHolder) primary).core;
                measurementCore.ensureReady();
                AnalyticsDataStore store = measurementCore.dataStore;
                AppMeasurementCore.checkInitialized(store);
                return store.query((String) secondary);
            case 6:
                AppMeasurementCore service = (AppMeasurementCore) primary;
                zzq app = (zzq) secondary;
                // The app id must pass this check before any consent is looked up.
                String appId = app.c;
                com.google.android.gms.common.internal.v_2.g(appId);
                String instanceId = null;
                ConsentState consent = service.consentFor(appId);
                ConsentType storageType = ConsentType.ANALYTICS_STORAGE;
                // Both the stored consent and the consent string carried by the app must grant
                // analytics storage. If either denies it, the result is null and the denial is
                // logged.
                if (consent.isGranted(storageType)) {
                    if (ConsentState.fromString(100, app.x).isGranted(storageType)) {
                        instanceId = service.loadApp(app).getAppInstanceId();
                    } else {
                        service.zzaA().verbose.log("Analytics storage consent denied. Returning null app instance id");
                    }
                    return instanceId;
                } else {
                    service.zzaA().verbose.log("Analytics storage consent denied. Returning null app instance id");
                    return null;
                }
            case 7:
                AdvertisingIdProvider provider = (AdvertisingIdProvider) secondary;
                zzbyj request = (zzbyj) primary;
                // Type 7 builds the result from the request's four fields through the provider's
                // delegate.
                return provider.create(provider.delegate, request.zza, request.zzb, request.zzc, request.zzd);
            // Type 8 (and any unlisted type) takes a list of folder paths and returns only the
            // folders that hold at least one track, keeping the input order. An empty list gives
            // an empty result.
            default:
                ArrayList arrayList = new ArrayList();
                ArrayList paramList = (ArrayList) primary;
                int size = paramList.size();
                for (int i3 = 0; i3 < size; ++i3) {
                    String str3 = (String) paramList.get(i3);
                    int count = LibraryQueries.countTracksInFolder((Context) secondary, str3);
                    if (count > 0) {
                        FolderItem folder = new FolderItem(str3);
                        folder.trackCount = count;
                        arrayList.add(folder);
                    }
                }
                return arrayList;
        }
    }

    /**
     * Keeps the application context rather than the activity, so the task does not hold the
     * activity after it finishes.
     */
    public MultiTaskCallable(FragmentActivity appCompatActivity, ArrayList arrayList) {
        taskType = 8;
        this.secondaryArg = appCompatActivity.getApplicationContext();
        this.primaryArg = arrayList;
    }

    /**
     * Note the argument order: secondary comes first, then primary, then the type.
     */
    public MultiTaskCallable(Object secondaryArg, Object primaryArg, int type) {
        this.taskType = type;
        this.secondaryArg = secondaryArg;
        this.primaryArg = primaryArg;
    }
}
