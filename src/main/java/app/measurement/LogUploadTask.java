/*
 * Runs one of two deferred jobs, and the constructor used decides which by setting mode. In mode 0
 * it records an error line for an AnalyticsLogger: it works out once whether the logger runs in
 * the main process, builds a short prefixed line, and keeps one sampled line plus a count in
 * SharedPreferences through SampledErrorStore. In any other mode it delivers a network result to
 * an ExportDialogHost, which either finishes a queued-bundle upload on AppMeasurementCore or
 * forwards a config response. Both modes share the seven final fields with different meanings, so
 * run casts them back for each mode.
 */
package app.measurement;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.SystemClock;
import android.util.Log;

import app.task.Utils;
import app.util.ProcessInfo;

import com.google.android.gms.common.internal.Preconditions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

public final class LogUploadTask implements Runnable {
    /**
     * 0 selects the error-log path. The second constructor sets 1, and run treats every non-zero
     * mode as a network result.
     */
    public final int mode;
    /**
     * Holds the AnalyticsLogger in mode 0 and the headers Map in mode 1. The other fields are
     * reused the same way: in mode 1, level carries the HTTP status and message carries the app
     * id.
     */
    public final Object target;
    public final int level;
    public final String message;
    public final Object handler;
    public final Object cause;
    public final Object data;

    /**
     * The three trailing arguments are kept unchanged and later passed to
     * AnalyticsLogger.formatMessage together with message.
     */
    public LogUploadTask(AnalyticsLogger logger, int level, String message, Object arg1, Object arg2, Object arg3) {
        this.mode = 0;
        this.target = logger;
        this.level = level;
        this.message = message;
        this.handler = arg1;
        this.cause = arg2;
        this.data = arg3;
    }

    /**
     * checkNotNull throws here, at construction, when host is null, so run can cast handler
     * without testing it for null.
     */
    public LogUploadTask(String appId, ExportDialogHost host, int status, IOException error, byte[] response, Map headers) {
        this.mode = 1;
        Preconditions.checkNotNull(host);
        this.handler = host;
        this.level = status;
        this.cause = error;
        this.data = response;
        this.message = appId;
        this.target = headers;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                LegacyMediaPlayer persistedConfig = ((AnalyticsService) ((AnalyticsLogger) this.target).service).persistedConfig;
                // requireInitialized checks the component itself. The initialized flag below
                // separately decides whether anything is sampled; when it is false the line goes
                // only to logcat.
                AnalyticsService.requireInitialized(persistedConfig);
                if (persistedConfig.initialized) {
                    AnalyticsLogger logger = (AnalyticsLogger) this.target;
                    // A zero char means the marker has not been computed yet. It is decided once
                    // per logger and reused for later lines.
                    if (logger.processMarker == '\0') {
                        ProcessChecker processChecker = ((AnalyticsService) logger.service).config;
                        // Double-checked locking. The unlocked test skips the monitor once the
                        // answer is known, and the second test inside the block stops two threads
                        // from computing and logging it twice.
                        if (processChecker.isMainProcess == null) {
                            synchronized (processChecker) {
                                if (processChecker.isMainProcess == null) {
                                    ApplicationInfo pkg = ((AnalyticsService) processChecker.service).context.getApplicationInfo();
                                    String processName = ProcessInfo.currentProcessName();
                                    // The main process is the one whose name equals the
                                    // application's processName. Without ApplicationInfo the value
                                    // stays null, and the fallback below then assumes the main
                                    // process and logs an error.
                                    if (pkg != null) {
                                        String s10 = pkg.processName;
                                        processChecker.isMainProcess = s10 != null && s10.equals(processName);
                                    }
                                    if (processChecker.isMainProcess == null) {
                                        processChecker.isMainProcess = Boolean.TRUE;
                                        AnalyticsLogger serviceLogger = ((AnalyticsService) processChecker.service).logger;
                                        AnalyticsService.requireAvailable(serviceLogger);
                                        serviceLogger.errorLog.log("My process not in the list of running processes");
                                    }
                                }
                            }
                        }
                        if (processChecker.isMainProcess.booleanValue()) {
                            logger.processMarker = 'C';
                        }
                        else {
                            logger.processMarker = 'c';
                        }
                    }
                    // A negative version means it is unset. It is filled once and then kept for
                    // this logger.
                    if (logger.gmsVersion < 0L) {
                        ((AnalyticsService) logger.service).config.getVersionCode();
                        logger.gmsVersion = 79000L;
                    }
                    // level indexes this nine-character table, so it must lie in 0 to 8. For level
                    // 6 the character is E, so with marker C and version 79000 the builder holds
                    // 2EC79000.
                    char s6 = "01VDIWEA?".charAt(this.level);
                    char s9 = logger.processMarker;
                    long s8 = logger.gmsVersion;
                    String s7 = AnalyticsLogger.formatMessage(true, this.message, handler, cause, data);
                    String s3 = Utils.appendTwoStrings(new StringBuilder("2").append(s6).append(s9).append(s8), ":", s7);
                    // Above 1024 characters, the whole prefixed line is replaced by the raw
                    // message cut to 1024 characters, so an oversized entry loses its level,
                    // marker and version.
                    if (s3.length() > 1024) {
                        s3 = this.message.substring(0, Math.min(1024, this.message.length()));
                    }
                    SampledErrorStore errorSample = persistedConfig.errorSample;
                    if (errorSample != null) {
                        String valueKey = (String) errorSample.valueKey;
                        String countKey = (String) errorSample.countKey;
                        LegacyMediaPlayer owner = (LegacyMediaPlayer) errorSample.owner;
                        owner.checkOnWorkerThread();
                        // A stored start time of 0 means the sample has no window yet, so reset
                        // runs before the count is read.
                        if (((LegacyMediaPlayer) errorSample.owner).getPreferences().getLong((String) errorSample.startKey, 0L) == 0L) {
                            errorSample.reset();
                        }
                        if (s3 == null) {
                            s3 = "";
                        }
                        long count = owner.getPreferences().getLong(countKey, 0L);
                        // First entry of a window: it is stored unconditionally with a count of 1.
                        if (count <= 0L) {
                            SharedPreferences.Editor editor = owner.getPreferences().edit();
                            editor.putString(valueKey, s3);
                            editor.putLong(countKey, 1L);
                            editor.apply();
                        } else {
                            // reservoir sampling: each new entry replaces the kept one with probability 1 / (count + 1)
                            MeasurementUtils utils = ((AnalyticsService) owner.service).utils;
                            AnalyticsService.requireInitialized(utils);
                            // Masking the sign bit gives a value from 0 to Long.MAX_VALUE. With
                            // count 3, newCount is 4 and the threshold is about a quarter of
                            // Long.MAX_VALUE, so the new line replaces the kept one about 25% of
                            // the time; the count is written either way.
                            long random = utils.getRandom().nextLong() & 0x7fffffffffffffffL;
                            long newCount = count + 1L;
                            long threshold = Long.MAX_VALUE / newCount;
                            SharedPreferences.Editor editor = owner.getPreferences().edit();
                            if (random < threshold) {
                                editor.putString(valueKey, s3);
                            }
                            editor.putLong(countKey, newCount);
                            editor.apply();
                        }
                    }
                }
                else {
                    // Priority 6 is Log.ERROR, so the notice still reaches logcat even though
                    // nothing is sampled.
                    Log.println(6, ((AnalyticsLogger) this.target).getTag(), "Persisted config not initialized. Not logging error/warn");
                }
                return;
            }
            default: {
                ExportDialogHost host = (ExportDialogHost) handler;
                String appId = this.message;
                int status = this.level;
                Throwable error = (Throwable) this.cause;
                byte[] response = (byte[]) this.data;
                Map headers = (Map) this.target;
                // Kind 0 finishes a queued-bundle upload. Any other kind passes the result
                // unchanged to handleConfigResponse.
                switch (host.kind) {
                    case 0: {
                        AppMeasurementCore core = host.core;
                        core.getScheduler().checkOnWorkerThread();
                        core.ensureInitialized();
                        try {
                            // A null body becomes an empty array, so the response size logs as 0.
                            if (response == null) {
                                response = new byte[0];
                            }
                            ArrayList rowIds = core.pendingUploadRowIds;
                            Preconditions.checkNotNull(rowIds);
                            // The pending ids are taken and cleared first. checkNotNull makes a
                            // result with no pending batch fail here, and clearing the field keeps
                            // the same batch from being acknowledged twice.
                            core.pendingUploadRowIds = null;
                            // Only 200 or 204 with no exception counts as success. Every other
                            // status, including other 2xx codes, takes the retry path.
                            if ((status == 200 || status == 204) && error == null) {
                                try {
                                    // On success the time is recorded and the failure time is
                                    // cleared to 0, and then the schedule is recomputed.
                                    core.uploadState.lastSuccessTime.set(System.currentTimeMillis());
                                    core.uploadState.lastFailureTime.set(0L);
                                    core.updateUploadSchedule();
                                    core.getLogger().verboseLog.logArgs(status, "Successful upload. Got network response. code, size", response.length);
                                    AnalyticsDataStore dataStore = core.dataStore;
                                    AppMeasurementCore.checkComponent(dataStore);
                                    // All deletions share one transaction.
                                    // setTransactionSuccessful is reached only if every row was
                                    // handled, and endTransaction in the finally block closes the
                                    // transaction on every path.
                                    dataStore.beginTransaction();
                                    try {
                                        int size = rowIds.size();
                                        for (int i = 0; i < size; ++i) {
                                            Long rowId = (Long) rowIds.get(i);
                                            try {
                                                AnalyticsDataStore store = core.dataStore;
                                                AppMeasurementCore.checkComponent(store);
                                                long l = rowId;
                                                store.checkOnWorkerThread();
                                                store.ensureInitialized();
                                                SQLiteDatabase writableDatabase = store.getWritableDatabase();
                                                String[] whereArgs = { String.valueOf(l) };
                                                try {
                                                    // Each id must delete exactly one row. A count of
                                                    // zero, for example when the row is already gone, is
                                                    // turned into an SQLiteException so the catch below
                                                    // can decide whether to tolerate it.
                                                    if (writableDatabase.delete("queue", "rowid=?", whereArgs) != 1) {
                                                        throw new SQLiteException("Deleted fewer rows from queue than expected");
                                                    }
                                                } catch (SQLiteException ex) {
                                                    AnalyticsLogger storeLogger = ((AnalyticsService) store.service).logger;
                                                    AnalyticsService.requireAvailable(storeLogger);
                                                    storeLogger.errorLog.logArg(ex, "Failed to delete a bundle in a queue table");
                                                    throw ex;
                                                }
                                            } catch (SQLiteException ex) {
                                                // rows that were already retried may be gone; anything else is a real failure
                                                ArrayList retried = core.retriedRowIds;
                                                // A row listed in retriedRowIds is skipped and the
                                                // loop goes on. Any other failure leaves the loop,
                                                // skips setTransactionSuccessful and ends in the
                                                // outer catch.
                                                if (retried == null || !retried.contains(rowId)) {
                                                    throw ex;
                                                }
                                            }
                                        }
                                        AnalyticsDataStore store = core.dataStore;
                                        AppMeasurementCore.checkComponent(store);
                                        store.setTransactionSuccessful();
                                    } finally {
                                        AnalyticsDataStore store = core.dataStore;
                                        AppMeasurementCore.checkComponent(store);
                                        store.endTransaction();
                                    }
                                    core.retriedRowIds = null;
                                    NetworkChecker network = core.network;
                                    AppMeasurementCore.checkComponent(network);
                                    // With a connection and more queued data, the next upload
                                    // starts at once. Otherwise pendingUploadTime goes back to -1
                                    // and the regular schedule is recomputed.
                                    if (network.isNetworkConnected() && core.hasMoreToUpload()) {
                                        core.startUpload();
                                    } else {
                                        core.pendingUploadTime = -1L;
                                        core.updateUploadSchedule();
                                    }
                                    core.uploadDisabledTime = 0L;
                                } catch (SQLiteException ex) {
                                    core.getLogger().errorLog.logArg(ex, "Database error while trying to delete uploaded bundles");
                                    // The current elapsed-realtime value is stored as the disable
                                    // time. A later successful pass sets it back to 0.
                                    core.uploadDisabledTime = SystemClock.elapsedRealtime();
                                    core.getLogger().verboseLog.logArg(core.uploadDisabledTime, "Disable upload, time");
                                }
                            } else {
                                core.getLogger().verboseLog.logArgs(status, "Network upload failed. Will retry later. code, error", error);
                                core.uploadState.lastFailureTime.set(System.currentTimeMillis());
                                // Every failure records a failure time, and 503 or 429 also record
                                // a backoff time.
                                if (status == 503 || status == 429) {
                                    core.uploadState.lastBackoffTime.set(System.currentTimeMillis());
                                }
                                AnalyticsDataStore dataStore = core.dataStore;
                                AppMeasurementCore.checkComponent(dataStore);
                                // The rows are not deleted; their retry counts are incremented
                                // instead.
                                dataStore.incrementRetryCount(rowIds);
                                core.updateUploadSchedule();
                            }
                        } finally {
                            // Runs on every outcome, including thrown exceptions, so the uploading
                            // flag is always cleared and finishUpload always runs.
                            core.uploading = false;
                            core.finishUpload();
                        }
                        break;
                    }
                    default:
                        host.core.handleConfigResponse(appId, status, error, response, headers);
                        break;
                }
                return;
            }
        }
    }
}
