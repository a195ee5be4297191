package app.task;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.security.NetworkSecurityPolicy;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adclient.HelpSwipeDismissListener;
import app.adclient.BaseActivity;
import app.adclient.RequestConverter;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.v_2;
import com.google.android.gms.internal.ads.zzbst;
import com.google.android.gms.internal.ads.zzbyr;
import com.google.android.gms.internal.ads.zzbzo;
import com.google.android.gms.internal.ads.zzdlu;
import com.google.android.gms.internal.ads.zzfvi;
import com.google.android.gms.internal.measurement.zzbr;
import com.google.android.gms.internal.measurement.zzcf;
import com.google.android.gms.internal.measurement.zzcl;
import com.google.android.gms.internal.measurement.zzos;
import com.google.android.gms.internal.measurement.zzqr;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.gms.measurement.internal.zzac;
import com.google.android.gms.measurement.internal.zzq;
import com.ixvivio.bpcommon.util.BPUtils;

import app.core.CoverRepairTask;

import app.measurement.StorageComponent;
import app.measurement.ScreenInfo;
import app.measurement.PlaybackState;
import app.measurement.FirebaseAppHolder;
import app.measurement.TrackActions;
import app.measurement.MeasurementComponent;
import app.measurement.AnalyticsLogger;
import app.measurement.ConsentType;
import app.measurement.ConsentState;
import app.measurement.AppIdResolver;
import app.measurement.MultiSelectListener;
import app.measurement.EventInterceptor;
import app.measurement.ServiceClient;
import app.measurement.TrackTextTouchListener;
import app.measurement.AppConstants;
import app.measurement.IntervalTracker;
import app.measurement.LegacyMediaPlayer;
import app.measurement.AudioState;
import app.measurement.InstallReferrerHelper;
import app.measurement.PlaylistRestoreListener;
import app.measurement.ColorItem;
import app.measurement.QueueAdapter;
import app.measurement.MediaQueryUtils;
import app.measurement.FileImportTask;
import app.measurement.AppIdentity;
import app.measurement.AnalyticsService;
import app.measurement.PlayNowToggleListener;
import app.measurement.MeasurementConfig;
import app.measurement.ScheduledTask;
import app.measurement.StateComponent;
import app.measurement.MeasurementFlags;

import app.payload.ResultPayload;
import app.dispatch.ResultDispatcher;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Level;

import app.tasks.AbstractTask;
import app.tasks.Task;
import app.tasks.ListenerWrapper;
import app.tasks.CompleteListener;
import app.tasks.FailureListener;
import app.tasks.SuccessListener;
import app.tasks.CanceledListener;
import app.tasks.ContinuationHandler;
import app.tasks.TaskExecutionException;
import app.tasks.SuccessContinuation;
import app.tasks.TaskExecutors;
import app.tasks.ImmediateExecutor;
import app.tasks.ListenerQueue;

import app.adsignals.AdvertisingIdProvider;

import app.wrapper.ObjectWrappers;
import app.wrapper.WrappedObject;

import app.support.OverlayTask;
import app.support.OverlayController;
import app.support.ClientTask;
import app.support.ConnectionState;

import app.platform.InstantApps;
import app.platform.PackageChecks;

import app.prefs.StringPreference;

import app.common.BaseComponent;
import app.common.InterceptorBridge;

import app.api.ApiConnection;
import app.api.ApiManager;
import app.api.ApiKey;

import app.adview.AdViewBase;
import app.adview.AdLoadRequest;
import app.adview.AdLoaderHolder;

import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.SearchAdapter;
import app.adapter.DurationFormatter;
import app.adapter.ArtistAdapter2;

import app.ui5.PlayQueue;

public final class TaskRunnable implements Runnable {

    /**
     * Picks the branch taken in run() and in toString(); it also fixes the runtime types that
     * owner and payload must have for that branch.
     */
    public final int taskType;
    /**
     * Not final because the type-0 worker stores the task it is running here.
     */
    public Object payload;
    public final Object owner;

    /**
     * The extra flag is accepted but not stored.
     */
    public TaskRunnable(int taskType, Object owner, Object payload, boolean extra) {
        this.taskType = taskType;
        this.owner = owner;
        this.payload = payload;
    }

    /**
     * Always builds a type-6 task; the third argument is not stored.
     */
    public TaskRunnable(AudioState service, zzbr receiver, AudioState ref) {
        this.taskType = 6;
        this.owner = service;
        this.payload = receiver;
    }

    /**
     * The order differs from the other constructors: the first argument goes to payload and the
     * second to owner.
     */
    public TaskRunnable(Object list, Object result, int taskType) {
        this.taskType = taskType;
        this.payload = list;
        this.owner = result;
    }

    /**
     * Builds the type-0 queue worker; payload starts null and is filled only while a task runs.
     */
    public TaskRunnable(SequentialExecutor executor) {
        this.taskType = 0;
        this.owner = executor;
    }

    /**
     * Drains the executor's queue on the current thread, restoring the interrupt flag
     * if any task was interrupted.
     */
    public void workOnQueue() {
        // Set once this worker has claimed the executor by moving it to state 4, so the runCount
        // bump and the state change happen only on the first pass of the loop.
        boolean hasSetRunning = false;
        boolean interruptedDuringTask = false;
        try {
            while (true) {
                SequentialExecutor executor = (SequentialExecutor) owner;
                synchronized (executor.queue) {
                    if (!hasSetRunning) {
                        // State 4 is RUNNING in toString(), so a second worker seeing it leaves at
                        // once and the queue keeps a single drainer.
                        if (executor.state == 4) {
                            // Another worker is already draining the queue.
                            return;
                        }
                        // runCount is bumped under the queue lock in the same step that claims
                        // RUNNING, so it counts each time a worker takes over the queue.
                        executor.runCount += 1L;
                        executor.state = 4;
                        hasSetRunning = true;
                    }
                    // The task is kept in payload while it runs so toString() can report
                    // "running=" for it; polling and the idle switch share one lock so an enqueue
                    // cannot slip in between.
                    payload = executor.queue.poll();
                    if (payload == null) {
                        // An empty queue returns the executor to IDLE (1) while the lock is still
                        // held, so a later enqueue sees IDLE and can start a new worker.
                        executor.state = 1;
                        break;
                    }
                }
                // Thread.interrupted() clears the flag before each task, so one task's interrupt
                // does not leak into the next; the combined result is put back in the outer
                // finally.
                interruptedDuringTask |= Thread.interrupted();
                try {
                    ((Runnable) payload).run();
                } catch (RuntimeException failure) {
                    // A RuntimeException is logged and draining goes on; an Error escapes to
                    // run(), which resets the state.
                    SequentialExecutor.logger.log(Level.SEVERE, "Exception while executing runnable " + (Runnable) payload, failure);
                } finally {
                    // Cleared even when the task throws, so toString() falls back to reporting the
                    // executor state.
                    payload = null;
                }
            }
        } finally {
            // The interrupt swallowed before each task is restored once draining ends, so code
            // above this worker still sees it.
            if (interruptedDuringTask) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public final void run() {
        // Every branch casts owner and payload without checking, so a taskType paired with the
        // wrong object types fails with ClassCastException.
        switch (this.taskType) {
            case 0:
                // If an Error escapes while draining, the executor is set back to IDLE before
                // rethrowing; otherwise it would stay RUNNING and every later worker would return
                // at once.
                try {
                    workOnQueue();
                } catch (Error error) {
                    SequentialExecutor executor = (SequentialExecutor) owner;
                    synchronized (executor.queue) {
                        executor.state = 1;
                    }
                    throw error;
                }
                break;
            case 1:
                ((BaseActivity) payload).container.addView((View) ObjectWrappers.unwrap((WrappedObject) owner));
                break;
            case 2:
                ((OverlayController) ((OverlayTask) payload).controller).activity.getWindow().setBackgroundDrawable((BitmapDrawable) owner);
                break;
            case 3: {
                CoverRepairTask admobVar = (CoverRepairTask) payload;
                Context context = (Context) owner;
                SharedPreferences sharedPreferences3 = context.getSharedPreferences("admob", 0);
                SharedPreferences.Editor edit3 = sharedPreferences3.edit();
                // Every preference is read and notifyPreferencesLoaded() is called under the same
                // lock, so no reader sees a half-loaded set of values.
                synchronized (admobVar.lock) {
                    admobVar.preferences = sharedPreferences3;
                    admobVar.editor = edit3;
                    if (Build.VERSION.SDK_INT >= 23) {
                        com.google.android.material.internal.g.q(NetworkSecurityPolicy.getInstance());
                    }
                    // Each getter falls back to the field's current value, so a missing key leaves
                    // that field as it was.
                    admobVar.useHttps = admobVar.preferences.getBoolean("use_https", admobVar.useHttps);
                    admobVar.contentUrlOptedOut = admobVar.preferences.getBoolean("content_url_opted_out", admobVar.contentUrlOptedOut);
                    admobVar.contentUrlHashes = admobVar.preferences.getString("content_url_hashes", admobVar.contentUrlHashes);
                    admobVar.gadIdless = admobVar.preferences.getBoolean("gad_idless", admobVar.gadIdless);
                    admobVar.contentVerticalOptedOut = admobVar.preferences.getBoolean("content_vertical_opted_out", admobVar.contentVerticalOptedOut);
                    admobVar.contentVerticalHashes = admobVar.preferences.getString("content_vertical_hashes", admobVar.contentVerticalHashes);
                    admobVar.versionCode = admobVar.preferences.getInt("version_code", admobVar.versionCode);
                    // The stored JSON and its timestamp default to the current settings, so both
                    // are replaced as a pair.
                    String string = admobVar.preferences.getString("app_settings_json", admobVar.appSettings.zzc());
                    long lastUpdate = admobVar.preferences.getLong("app_settings_last_update_ms", admobVar.appSettings.zza());
                    zzbyr zzbyrVar = new zzbyr(string, lastUpdate);
                    admobVar.appSettings = zzbyrVar;
                    admobVar.appLastBackgroundTimeMs = admobVar.preferences.getLong("app_last_background_time_ms", admobVar.appLastBackgroundTimeMs);
                    admobVar.requestInSessionCount = admobVar.preferences.getInt("request_in_session_count", admobVar.requestInSessionCount);
                    admobVar.firstAdRequestTimeMs = admobVar.preferences.getLong("first_ad_req_time_ms", admobVar.firstAdRequestTimeMs);
                    admobVar.neverPoolSlots = admobVar.preferences.getStringSet("never_pool_slots", admobVar.neverPoolSlots);
                    admobVar.displayCutout = admobVar.preferences.getString("display_cutout", admobVar.displayCutout);
                    admobVar.appMeasurementNpa = admobVar.preferences.getInt("app_measurement_npa", admobVar.appMeasurementNpa);
                    admobVar.sdAppMeasureNpa = admobVar.preferences.getInt("sd_app_measure_npa", admobVar.sdAppMeasureNpa);
                    admobVar.sdAppMeasureNpaTs = admobVar.preferences.getLong("sd_app_measure_npa_ts", admobVar.sdAppMeasureNpaTs);
                    admobVar.inspectorInfo = admobVar.preferences.getString("inspector_info", admobVar.inspectorInfo);
                    admobVar.linkedDevice = admobVar.preferences.getBoolean("linked_device", admobVar.linkedDevice);
                    admobVar.linkedAdUnit = admobVar.preferences.getString("linked_ad_unit", admobVar.linkedAdUnit);
                    admobVar.gdprApplies = admobVar.preferences.getString("IABTCF_gdprApplies", admobVar.gdprApplies);
                    admobVar.purposeConsents = admobVar.preferences.getString("IABTCF_PurposeConsents", admobVar.purposeConsents);
                    admobVar.tcString = admobVar.preferences.getString("IABTCF_TCString", admobVar.tcString);
                    admobVar.hasConsentForCookies = admobVar.preferences.getInt("gad_has_consent_for_cookies", admobVar.hasConsentForCookies);
                    try {
                        // A missing key parses as an empty object; malformed JSON is logged and
                        // the earlier value is kept.
                        admobVar.nativeAdvancedSettings = new JSONObject(admobVar.preferences.getString("native_advanced_settings", "{}"));
                    } catch (JSONException jsonError) {
                        zzbzo.zzk("Could not convert native advanced settings to json object", jsonError);
                    }
                    admobVar.notifyPreferencesLoaded();
                }
                break;
            }
            case 4:
                ResultDispatcher.dispatch((ResultDispatcher) owner, (ResultPayload) payload);
                break;
            case 5: {
                ((MeasurementComponent) payload).zzay();
                // Called on the main thread it posts itself to another thread; the scheduled task
                // runs only off the main thread.
                if (ColorItem.isMainThread()) {
                    ((MeasurementComponent) payload).zzaB().post(this);
                } else {
                    // The scheduled time is cleared before execute(), so a task that was cancelled
                    // (time 0) does not run, and this runnable cannot run it twice.
                    boolean scheduled = ((ScheduledTask) owner).scheduledTime != 0L;
                    ((ScheduledTask) owner).scheduledTime = 0L;
                    if (scheduled) {
                        ((ScheduledTask) owner).execute();
                    }
                }
                break;
            }
            case 6: {
                InstallReferrerHelper referrerHelper = ((AudioState) owner).referrerHelper;
                String str = ((AudioState) owner).packageName;
                zzbr zzbrVar = (zzbr) payload;
                AnalyticsService analyticsService = referrerHelper.analyticsService;
                MediaQueryUtils mediaQueryUtils = analyticsService.scheduler;
                // The referrer call is made only on the measurement worker thread.
                AnalyticsService.ensureInitialized(mediaQueryUtils);
                mediaQueryUtils.checkOnWorkerThread();
                Bundle bundle = new Bundle();
                bundle.putString("package_name", str);
                try {
                    // A null bundle is only logged; whatever happens, the branch ends by throwing
                    // IllegalStateException.
                    Bundle zzd = zzbrVar.zzd(bundle);
                    if (zzd == null) {
                        AnalyticsLogger analyticsLogger = analyticsService.logger;
                        AnalyticsService.ensureInitialized(analyticsLogger);
                        analyticsLogger.error.log("Install Referrer Service returned a null response");
                    }
                } catch (Exception referrerError) {
                    AnalyticsLogger analyticsLogger2 = analyticsService.logger;
                    AnalyticsService.ensureInitialized(analyticsLogger2);
                    analyticsLogger2.error.logArg(referrerError.getMessage(), "Exception occurred while retrieving the Install Referrer");
                }
                MediaQueryUtils mediaQueryUtils2 = analyticsService.scheduler;
                AnalyticsService.ensureInitialized(mediaQueryUtils2);
                mediaQueryUtils2.checkOnWorkerThread();
                throw new IllegalStateException("Unexpected call on client side");
            }
            case 7: {
                // Initializes the measurement components and restores persisted state.
                AnalyticsService analyticsService2 = (AnalyticsService) owner;
                LegacyMediaPlayer legacyMediaPlayer = analyticsService2.storage;
                TrackTextTouchListener trackTextTouchListener = (TrackTextTouchListener) payload;
                MediaQueryUtils mediaQueryUtils3 = analyticsService2.scheduler;
                AtomicInteger atomicInteger = analyticsService2.initializedComponents;
                AnalyticsLogger analyticsLogger3 = analyticsService2.logger;
                AnalyticsService.ensureInitialized(mediaQueryUtils3);
                mediaQueryUtils3.checkOnWorkerThread();
                MeasurementConfig config = analyticsService2.config;
                ((AnalyticsService) config.service).getClass();
                StateComponent stateComponent = new StateComponent(analyticsService2);
                stateComponent.start();
                analyticsService2.stateComponent = stateComponent;
                AppIdentity appIdentity = new AppIdentity(analyticsService2, trackTextTouchListener.targetVersion);
                appIdentity.initialize();
                analyticsService2.appIdentity = appIdentity;
                StorageComponent storageComponent = new StorageComponent(analyticsService2);
                storageComponent.initialize();
                analyticsService2.localStore = storageComponent;
                ServiceClient serviceClient = new ServiceClient(analyticsService2);
                serviceClient.initialize();
                analyticsService2.serviceClient = serviceClient;
                PlaybackState playbackState = analyticsService2.utils;
                AnalyticsService analyticsService3 = (AnalyticsService) playbackState.service;
                // Each component may be initialized only once; a second run of this branch throws
                // here.
                if (playbackState.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                playbackState.checkOnWorkerThread();
                // Zero is retried once; if the second draw is also zero only a warning is logged
                // and zero is stored as the seed.
                SecureRandom secureRandom = new SecureRandom();
                long nextLong = secureRandom.nextLong();
                if (nextLong == 0) {
                    nextLong = secureRandom.nextLong();
                    if (nextLong == 0) {
                        AnalyticsLogger analyticsLogger4 = ((AnalyticsService) playbackState.service).logger;
                        AnalyticsService.ensureInitialized(analyticsLogger4);
                        analyticsLogger4.warning.log("Utils falling back to Random for random id");
                    }
                }
                playbackState.randomSeed.set(nextLong);
                // Each onComponentInitialized() call counts toward initializedComponents, which is
                // compared with expectedComponents further down.
                analyticsService3.onComponentInitialized();
                playbackState.initialized = true;
                if (legacyMediaPlayer.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                SharedPreferences sharedPreferences = ((AnalyticsService) legacyMediaPlayer.service).context.getSharedPreferences("com.google.android.gms.measurement.prefs", 0);
                legacyMediaPlayer.preferences = sharedPreferences;
                // The flag is written only on the first open, so hasBeenOpened is false exactly
                // once per preferences store.
                boolean hasBeenOpened = sharedPreferences.getBoolean("has_been_opened", false);
                legacyMediaPlayer.hasBeenOpened = hasBeenOpened;
                if (!hasBeenOpened) {
                    SharedPreferences.Editor edit = legacyMediaPlayer.preferences.edit();
                    edit.putBoolean("has_been_opened", true);
                    edit.apply();
                }
                // Math.max clamps a negative flag value, so the interval is never below zero.
                legacyMediaPlayer.intervalTracker = new IntervalTracker(legacyMediaPlayer, Math.max(0L, ((Long) MeasurementFlags.monitoringInterval.get(null)).longValue()));
                ((AnalyticsService) legacyMediaPlayer.service).onComponentInitialized();
                legacyMediaPlayer.initialized = true;
                AppIdentity identity = analyticsService2.appIdentity;
                AnalyticsService analyticsService4 = (AnalyticsService) identity.service;
                if (identity.initialized) {
                    throw new IllegalStateException("Can't initialize twice");
                }
                Context context2 = analyticsService4.context;
                String resourcePackage = analyticsService4.resourcePackage;
                String customAppId = analyticsService4.customAppId;
                AnalyticsLogger analyticsLogger5 = analyticsService4.logger;
                String packageName = context2.getPackageName();
                Context context3 = analyticsService4.context;
                PackageManager packageManager = context3.getPackageManager();
                String versionName = "Unknown";
                String installerPackageName = "unknown";
                // These defaults are kept when the PackageManager is null or the package lookup
                // fails.
                int versionCode = Integer.MIN_VALUE;
                if (packageManager == null) {
                    AnalyticsService.ensureInitialized(analyticsLogger5);
                    analyticsLogger5.error.logArg(AnalyticsLogger.formatAppId(packageName), "PackageManager is null, app identity information might be inaccurate. appId");
                } else {
                    try {
                        installerPackageName = packageManager.getInstallerPackageName(packageName);
                    } catch (IllegalArgumentException installerError) {
                        AnalyticsService.ensureInitialized(analyticsLogger5);
                        analyticsLogger5.error.logArg(AnalyticsLogger.formatAppId(packageName), "Error retrieving app installer package name. appId");
                    }
                    // A null installer is recorded as "manual_install", and the Play Store package
                    // is recorded as an empty string.
                    if (installerPackageName == null) {
                        installerPackageName = "manual_install";
                    } else if ("com.android.vending".equals(installerPackageName)) {
                        installerPackageName = "";
                    }
                    String appName = "Unknown";
                    try {
                        PackageInfo packageInfo = packageManager.getPackageInfo(context3.getPackageName(), 0);
                        if (packageInfo != null) {
                            CharSequence applicationLabel = packageManager.getApplicationLabel(packageInfo.applicationInfo);
                            appName = !TextUtils.isEmpty(applicationLabel) ? applicationLabel.toString() : "Unknown";
                            versionName = packageInfo.versionName;
                            versionCode = packageInfo.versionCode;
                        }
                    } catch (PackageManager.NameNotFoundException notFound) {
                        AnalyticsService.ensureInitialized(analyticsLogger5);
                        analyticsLogger5.error.logArgs(AnalyticsLogger.formatAppId(packageName), "Error retrieving package info. appId, appName", appName);
                    }
                }
                identity.packageName = packageName;
                identity.installerPackageName = installerPackageName;
                identity.versionName = versionName;
                identity.versionCode = versionCode;
                identity.installTimestamp = 0L;
                // The custom app id is used only when it is non-empty and the origin is "am".
                boolean useCustomAppId = !TextUtils.isEmpty(customAppId) && "am".equals(analyticsService4.origin);
                int collectionState = analyticsService4.getCollectionState();
                // 0 means enabled; 1 to 7 each log their own reason, and any other value is
                // reported as denied storage consent.
                if (collectionState == 0) {
                    AnalyticsService.ensureInitialized(analyticsLogger5);
                    analyticsLogger5.verbose.log("App measurement collection enabled");
                } else if (collectionState != 1) {
                    if (collectionState == 2) {
                        AnalyticsService.ensureInitialized(analyticsLogger5);
                        analyticsLogger5.verbose.log("App measurement deactivated via the init parameters");
                    } else if (collectionState == 3) {
                        AnalyticsService.ensureInitialized(analyticsLogger5);
                        analyticsLogger5.info.log("App measurement disabled by setAnalyticsCollectionEnabled(false)");
                    } else if (collectionState == 4) {
                        AnalyticsService.ensureInitialized(analyticsLogger5);
                        analyticsLogger5.info.log("App measurement disabled via the manifest");
                    } else if (collectionState == 5) {
                        AnalyticsService.ensureInitialized(analyticsLogger5);
                        analyticsLogger5.verbose.log("App measurement disabled via the init parameters");
                    } else if (collectionState == 6) {
                        AnalyticsService.ensureInitialized(analyticsLogger5);
                        analyticsLogger5.notice.log("App measurement deactivated via resources. This method is being deprecated. Please refer to https://firebase.google.com/support/guides/disable-analytics");
                    } else if (collectionState != 7) {
                        AnalyticsService.ensureInitialized(analyticsLogger5);
                        analyticsLogger5.info.log("App measurement disabled due to denied storage consent");
                    } else {
                        AnalyticsService.ensureInitialized(analyticsLogger5);
                        analyticsLogger5.info.log("App measurement disabled via the global data collection setting");
                    }
                } else {
                    AnalyticsService.ensureInitialized(analyticsLogger5);
                    analyticsLogger5.info.log("App measurement deactivated via the manifest");
                }
                // Both ids start empty so a failed lookup leaves "" rather than null; a found
                // Google app id then replaces the admob id with the resource value, which may be
                // null.
                identity.googleAppId = "";
                identity.admobAppId = "";
                if (useCustomAppId) {
                    identity.admobAppId = customAppId;
                }
                try {
                    String googleAppId = AppIdResolver.resolveGoogleAppId(context3, resourcePackage);
                    identity.googleAppId = !TextUtils.isEmpty(googleAppId) ? googleAppId : "";
                    if (!TextUtils.isEmpty(googleAppId)) {
                        Resources resources = context3.getResources();
                        int identifier = resources.getIdentifier("admob_app_id", "string",
                                TextUtils.isEmpty(resourcePackage) ? AppIdResolver.resolveResourcePackage(context3) : resourcePackage);
                        String admobAppId;
                        if (identifier != 0) {
                            try {
                                admobAppId = resources.getString(identifier);
                            } catch (Resources.NotFoundException notFound) {
                                admobAppId = null;
                            }
                        } else {
                            admobAppId = null;
                        }
                        identity.admobAppId = admobAppId;
                    }
                    if (collectionState == 0) {
                        AnalyticsService.ensureInitialized(analyticsLogger5);
                        analyticsLogger5.verbose.logArgs(identity.packageName, "App measurement enabled for app package, google app id", TextUtils.isEmpty(identity.googleAppId) ? identity.admobAppId : identity.googleAppId);
                    }
                } catch (IllegalStateException appIdError) {
                    AnalyticsService.ensureInitialized(analyticsLogger5);
                    analyticsLogger5.error.logArgs(AnalyticsLogger.formatAppId(packageName), "Fetching Google App Id failed with exception. appId", appIdError);
                }
                // Stays null unless the metadata names a non-empty string array whose every entry
                // is a valid event name.
                identity.safelistedEvents = null;
                MeasurementConfig identityConfig = analyticsService4.config;
                AnalyticsService analyticsService5 = (AnalyticsService) identityConfig.service;
                v_2.d("analytics.safelisted_events");
                BaseBundle metadata = identityConfig.getMetadataBundle();
                Integer num;
                if (metadata == null) {
                    AnalyticsLogger analyticsLogger6 = analyticsService5.logger;
                    AnalyticsService.ensureInitialized(analyticsLogger6);
                    analyticsLogger6.error.log("Failed to load metadata: Metadata bundle is null");
                    num = null;
                } else {
                    // A missing key gives null rather than getInt's default of 0, so no resource
                    // lookup is made for an absent setting.
                    num = metadata.containsKey("analytics.safelisted_events") ? Integer.valueOf(metadata.getInt("analytics.safelisted_events")) : null;
                }
                List list = null;
                if (num != null) {
                    try {
                        String[] stringArray = analyticsService5.context.getResources().getStringArray(num.intValue());
                        list = stringArray != null ? Arrays.asList(stringArray) : null;
                    } catch (Resources.NotFoundException notFound) {
                        AnalyticsLogger analyticsLogger7 = analyticsService5.logger;
                        AnalyticsService.ensureInitialized(analyticsLogger7);
                        analyticsLogger7.error.logArg(notFound, "Failed to load string array from metadata: resource not found");
                        list = null;
                    }
                }
                if (list != null) {
                    if (list.isEmpty()) {
                        AnalyticsService.ensureInitialized(analyticsLogger5);
                        analyticsLogger5.notice.log("Safelisted event list is empty. Ignoring");
                    } else {
                        // The list is only used when every entry is a valid event name.
                        boolean allValid = true;
                        Iterator it = list.iterator();
                        while (it.hasNext()) {
                            String eventName = (String) it.next();
                            PlaybackState eventChecker = analyticsService4.utils;
                            AnalyticsService.ensureReady(eventChecker);
                            if (!eventChecker.isValidName("safelisted event", eventName)) {
                                allValid = false;
                                break;
                            }
                        }
                        if (allValid) {
                            identity.safelistedEvents = list;
                        }
                    }
                }
                if (packageManager != null) {
                    // Without a PackageManager the app is counted as not instant.
                    identity.instantApp = InstantApps.isInstantApp(context3) ? 1 : 0;
                } else {
                    identity.instantApp = 0;
                }
                analyticsService4.onComponentInitialized();
                identity.initialized = true;
                AnalyticsService.ensureInitialized(analyticsLogger3);
                TrackActions trackActions2 = analyticsLogger3.info;
                config.getMeasurementVersion();
                trackActions2.logArg(79000L, "App measurement initialized, version");
                AnalyticsService.ensureInitialized(analyticsLogger3);
                trackActions2.log("To enable debug logging run: adb shell setprop log.tag.FA VERBOSE");
                String debugAppId = appIdentity.debugAppId();
                if (TextUtils.isEmpty(analyticsService2.customAppId)) {
                    if (TextUtils.isEmpty(debugAppId) ? false : analyticsService3.config.getSystemProperty("debug.firebase.analytics.app").equals(debugAppId)) {
                        AnalyticsService.ensureInitialized(analyticsLogger3);
                        trackActions2.log("Faster debug mode event logging enabled. To disable, run:\n  adb shell setprop debug.firebase.analytics.app .none.");
                    } else {
                        AnalyticsService.ensureInitialized(analyticsLogger3);
                        trackActions2.log("To enable faster debug mode event logging run:\n  adb shell setprop debug.firebase.analytics.app ".concat(String.valueOf(debugAppId)));
                    }
                }
                AnalyticsService.ensureInitialized(analyticsLogger3);
                analyticsLogger3.debug.log("Debug-level message logging enabled");
                // Mismatch is only logged; startup goes on with whatever components did
                // initialize.
                if (analyticsService2.expectedComponents != atomicInteger.get()) {
                    AnalyticsService.ensureInitialized(analyticsLogger3);
                    analyticsLogger3.error.logArgs(analyticsService2.expectedComponents, "Not all components initialized", atomicInteger.get());
                }
                analyticsService2.started = true;
                zzcl zzclVar = trackTextTouchListener.initParams;
                Context context4 = analyticsService2.context;
                long initTime = analyticsService2.initTime;
                QueueAdapter queueAdapter = analyticsService2.queueAdapter;
                AnalyticsService.ensureInitialized(mediaQueryUtils3);
                mediaQueryUtils3.checkOnWorkerThread();
                AnalyticsService.ensureReady(legacyMediaPlayer);
                StringPreference rolloutsPreference = legacyMediaPlayer.featureRollouts;
                StringPreference instanceIdPreference = legacyMediaPlayer.instanceIdPreference;
                AppConstants firstOpenTime = legacyMediaPlayer.firstOpenTime;
                ConsentState consent = legacyMediaPlayer.getConsent();
                int consentSource = consent.source;
                Boolean adStorage = config.getManifestFlag("google_analytics_default_allow_ad_storage");
                Boolean analyticsStorage = config.getManifestFlag("google_analytics_default_allow_analytics_storage");
                ConsentState consentOverride = null;
                // Manifest defaults win when either storage flag is set and source -10 is allowed;
                // otherwise init parameters are used only when there is no GMP app id.
                if ((adStorage == null && analyticsStorage == null) || !legacyMediaPlayer.isConsentSourceAllowed(-10)) {
                    if (!TextUtils.isEmpty(analyticsService2.getAppIdentity().getGmpAppId())
                            && (consentSource == 0 || consentSource == 30 || consentSource == 10 || consentSource == 30 || consentSource == 30 || consentSource == 40)) {
                        AnalyticsService.ensureStarted(queueAdapter);
                        queueAdapter.setConsent(new ConsentState(null, null, -10), initTime);
                    } else if (TextUtils.isEmpty(analyticsService2.getAppIdentity().getGmpAppId()) && zzclVar != null && zzclVar.zzg != null && legacyMediaPlayer.isConsentSourceAllowed(30)) {
                        // Built with source 30 from the init-parameter bundle.
                        ConsentState paramsConsent = ConsentState.fromBundle(30, zzclVar.zzg);
                        // Only applied when the init parameters carry at least one consent value.
                        Iterator consentValues = paramsConsent.states.values().iterator();
                        while (consentValues.hasNext()) {
                            if ((Boolean) consentValues.next() != null) {
                                consentOverride = paramsConsent;
                                break;
                            }
                        }
                    }
                } else {
                    consentOverride = new ConsentState(adStorage, analyticsStorage, -10);
                }
                // The override is persisted with initTime and then replaces the loaded consent, so
                // applyConsent() sees the effective state.
                if (consentOverride != null) {
                    AnalyticsService.ensureStarted(queueAdapter);
                    queueAdapter.setConsent(consentOverride, initTime);
                    consent = consentOverride;
                }
                AnalyticsService.ensureStarted(queueAdapter);
                queueAdapter.applyConsent(consent);
                // A stored value of 0 means first open was never recorded, so initTime is kept as
                // the first open time.
                if (firstOpenTime.get() == 0L) {
                    AnalyticsService.ensureInitialized(analyticsLogger3);
                    analyticsLogger3.verbose.logArg(initTime, "Persisting first open");
                    firstOpenTime.set(initTime);
                }
                AnalyticsService.ensureStarted(queueAdapter);
                InstallReferrerHelper referrerHelper2 = queueAdapter.referrerHelper;
                // A pending referrer is dropped only when the helper reports it should be reset.
                if (referrerHelper2.isPending() && referrerHelper2.shouldReset()) {
                    LegacyMediaPlayer referrerStorage = referrerHelper2.analyticsService.storage;
                    AnalyticsService.ensureReady(referrerStorage);
                    referrerStorage.pendingReferrer.set(null);
                }
                // When disabled, missing permissions and components are only logged, and the
                // branch still ends by marking the app initialized.
                if (!analyticsService2.isEnabled()) {
                    if (analyticsService2.isCollectionEnabled()) {
                        AnalyticsService.ensureReady(playbackState);
                        if (!playbackState.hasPermission("android.permission.INTERNET")) {
                            AnalyticsService.ensureInitialized(analyticsLogger3);
                            analyticsLogger3.error.log("App is missing INTERNET permission");
                        }
                        if (!playbackState.hasPermission("android.permission.ACCESS_NETWORK_STATE")) {
                            AnalyticsService.ensureInitialized(analyticsLogger3);
                            analyticsLogger3.error.log("App is missing ACCESS_NETWORK_STATE permission");
                        }
                        if (!PackageChecks.of(context4).isPlatformApp() && !config.isServiceCheckSkipped()) {
                            if (!PlaybackState.isReceiverEnabled(context4)) {
                                AnalyticsService.ensureInitialized(analyticsLogger3);
                                analyticsLogger3.error.log("AppMeasurementReceiver not registered/enabled");
                            }
                            if (!PlaybackState.isServiceEnabled(context4)) {
                                AnalyticsService.ensureInitialized(analyticsLogger3);
                                analyticsLogger3.error.log("AppMeasurementService not registered/enabled");
                            }
                        }
                        AnalyticsService.ensureInitialized(analyticsLogger3);
                        analyticsLogger3.error.log("Uploading is not possible. App measurement disabled");
                    }
                } else {
                    BaseComponent utilsComponent = playbackState;
                    boolean hasAppId = true;
                    // With no GMP app id the admob app id stands in; with neither, the stored ids
                    // are left untouched.
                    if (TextUtils.isEmpty(analyticsService2.getAppIdentity().getGmpAppId())) {
                        AppIdentity checkedIdentity = analyticsService2.getAppIdentity();
                        checkedIdentity.checkInitialized();
                        hasAppId = !TextUtils.isEmpty(checkedIdentity.admobAppId);
                    }
                    if (hasAppId) {
                        AnalyticsService.ensureReady(utilsComponent);
                        String gmpAppId = analyticsService2.getAppIdentity().getGmpAppId();
                        legacyMediaPlayer.checkOnWorkerThread();
                        String storedGmpAppId = legacyMediaPlayer.getPreferences().getString("gmp_app_id", null);
                        AppIdentity identity5 = analyticsService2.getAppIdentity();
                        identity5.checkInitialized();
                        String admobAppId = identity5.admobAppId;
                        legacyMediaPlayer.checkOnWorkerThread();
                        // On an id change every preference is wiped except measurement_enabled,
                        // which is read first and written back so the user's setting survives.
                        if (PlaybackState.appIdChanged(gmpAppId, storedGmpAppId, admobAppId, legacyMediaPlayer.getPreferences().getString("admob_app_id", null))) {
                            AnalyticsService.ensureInitialized(analyticsLogger3);
                            analyticsLogger3.info.log("Rechecking which service to use due to a GMP App Id change");
                            legacyMediaPlayer.checkOnWorkerThread();
                            legacyMediaPlayer.checkOnWorkerThread();
                            Boolean measurementEnabled;
                            if (legacyMediaPlayer.getPreferences().contains("measurement_enabled")) {
                                measurementEnabled = legacyMediaPlayer.getPreferences().getBoolean("measurement_enabled", true);
                            } else {
                                measurementEnabled = null;
                            }
                            SharedPreferences.Editor clearEditor = legacyMediaPlayer.getPreferences().edit();
                            clearEditor.clear();
                            clearEditor.apply();
                            if (measurementEnabled != null) {
                                legacyMediaPlayer.checkOnWorkerThread();
                                SharedPreferences.Editor enabledEditor = legacyMediaPlayer.getPreferences().edit();
                                enabledEditor.putBoolean("measurement_enabled", measurementEnabled.booleanValue());
                                enabledEditor.apply();
                            }
                            // Local data, the service connection, first open time and instance id
                            // are all reset so nothing tied to the old id is kept.
                            analyticsService2.getDataStore().clearData();
                            analyticsService2.serviceClient.disconnect();
                            analyticsService2.serviceClient.resetConnection();
                            firstOpenTime.set(initTime);
                            instanceIdPreference.set(null);
                        }
                        // The current ids are saved every time so the next start compares against
                        // them.
                        String currentGmpAppId = analyticsService2.getAppIdentity().getGmpAppId();
                        legacyMediaPlayer.checkOnWorkerThread();
                        SharedPreferences.Editor gmpEditor = legacyMediaPlayer.getPreferences().edit();
                        gmpEditor.putString("gmp_app_id", currentGmpAppId);
                        gmpEditor.apply();
                        AppIdentity identity6 = analyticsService2.getAppIdentity();
                        identity6.checkInitialized();
                        String currentAdmobAppId = identity6.admobAppId;
                        legacyMediaPlayer.checkOnWorkerThread();
                        SharedPreferences.Editor admobEditor = legacyMediaPlayer.getPreferences().edit();
                        admobEditor.putString("admob_app_id", currentAdmobAppId);
                        admobEditor.apply();
                    }
                    // Without analytics storage consent the cached instance id is cleared before
                    // it is copied into the adapter.
                    if (!legacyMediaPlayer.getConsent().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                        instanceIdPreference.set(null);
                    }
                    AnalyticsService.ensureStarted(queueAdapter);
                    String cachedId = instanceIdPreference.get();
                    queueAdapter.cachedInstanceId.set(cachedId);
                    zzos.zzc();
                    if (config.isEnabled(null, MeasurementFlags.remoteConfigCheck)) {
                        AnalyticsService.ensureReady(utilsComponent);
                        try {
                            ((AnalyticsService) utilsComponent.service).context.getClassLoader().loadClass("com.google.firebase.remoteconfig.FirebaseRemoteConfig");
                        } catch (ClassNotFoundException missingRemoteConfig) {
                            if (!TextUtils.isEmpty(rolloutsPreference.get())) {
                                AnalyticsService.ensureInitialized(analyticsLogger3);
                                analyticsLogger3.warning.log("Remote config removed with active feature rollouts");
                                rolloutsPreference.set(null);
                            }
                        }
                    }
                    if (TextUtils.isEmpty(analyticsService2.getAppIdentity().getGmpAppId())) {
                        AppIdentity identity7 = analyticsService2.getAppIdentity();
                        identity7.checkInitialized();
                        if (TextUtils.isEmpty(identity7.admobAppId)) {
                            // With no app id of either kind, startup stops here after marking the
                            // app initialized; no collection or service calls are made.
                            legacyMediaPlayer.appInitialized.set(true);
                            break;
                        }
                    }
                    boolean collectionEnabled = analyticsService2.isCollectionEnabled();
                    SharedPreferences sharedPreferences2 = legacyMediaPlayer.preferences;
                    // The deferred flag is written only when neither preferences nor config
                    // already hold one; it is set to the opposite of collection enabled.
                    if ((sharedPreferences2 == null ? true : !sharedPreferences2.contains("deferred_analytics_collection")) && !config.hasDeferredCollectionFlag()) {
                        legacyMediaPlayer.setDeferredCollection(!collectionEnabled);
                    }
                    if (collectionEnabled) {
                        AnalyticsService.ensureStarted(queueAdapter);
                        queueAdapter.onCollectionEnabled();
                    }
                    PlaylistRestoreListener playlistRestoreListener = analyticsService2.playlistRestoreListener;
                    AnalyticsService.ensureStarted(playlistRestoreListener);
                    playlistRestoreListener.sessionTracker.reset();
                    analyticsService2.getServiceClient().requestInstanceId(new AtomicReference<>());
                    ServiceClient client = analyticsService2.getServiceClient();
                    Bundle bundle3 = legacyMediaPlayer.defaultEventParams.get();
                    client.checkOnWorkerThread();
                    client.checkInitialized();
                    zzq appInfo = client.buildAppInfo(false);
                    client.runWhenConnected(new ClientTask(client, appInfo, bundle3, 9, false));
                }
                // Reached by every path except the early exit above, which sets the same flag
                // itself.
                legacyMediaPlayer.appInitialized.set(true);
                break;
            }
            case 8: {
                PlayNowToggleListener playNowToggleListener = ((FirebaseAppHolder) owner).controller;
                playNowToggleListener.verifyReady();
                zzac zzacVar = (zzac) payload;
                // A missing inner value removes the conditional property, otherwise it is set;
                // both are skipped when no app info is found for the id.
                if (zzacVar.e.C() == null) {
                    playNowToggleListener.getClass();
                    String appId = zzacVar.c;
                    v_2.g(appId);
                    zzq appInfo = playNowToggleListener.findAppInfo(appId);
                    if (appInfo != null) {
                        playNowToggleListener.removeConditionalProperty(zzacVar, appInfo);
                    }
                } else {
                    playNowToggleListener.getClass();
                    String appId = zzacVar.c;
                    v_2.g(appId);
                    zzq appInfo = playNowToggleListener.findAppInfo(appId);
                    if (appInfo != null) {
                        playNowToggleListener.setConditionalProperty(zzacVar, appInfo);
                    }
                }
                break;
            }
            case 9: {
                QueueAdapter queueAdapter4 = (QueueAdapter) payload;
                String newId = (String) owner;
                AppIdentity identity = ((AnalyticsService) queueAdapter4.service).getAppIdentity();
                String previousId = identity.trackedId;
                // A change is reported only when a previous id existed and differs; the first
                // assignment from null does not count.
                boolean changed = previousId != null && !previousId.equals(newId);
                identity.trackedId = newId;
                if (changed) {
                    ((AnalyticsService) queueAdapter4.service).getAppIdentity().onTrackedIdChanged();
                }
                break;
            }
            case 10: {
                zzcf zzcfVar = (zzcf) payload;
                QueueAdapter queueAdapter5 = (QueueAdapter) owner;
                AnalyticsService analyticsService6 = (AnalyticsService) queueAdapter5.service;
                AnalyticsService analyticsService7 = (AnalyticsService) queueAdapter5.service;
                PlaylistRestoreListener playlistRestoreListener2 = analyticsService6.playlistRestoreListener;
                AnalyticsService.ensureStarted(playlistRestoreListener2);
                zzqr.zzc();
                AnalyticsService analyticsService8 = (AnalyticsService) playlistRestoreListener2.service;
                MeasurementConfig sessionConfig = analyticsService8.config;
                AnalyticsLogger analyticsLogger8 = analyticsService8.logger;
                LegacyMediaPlayer legacyMediaPlayer2 = analyticsService8.storage;
                Long sessionId;
                // A session id is returned only when the feature is on, analytics storage consent
                // is granted, the session has not expired and a stored id is non-zero.
                if (sessionConfig.isEnabled(null, MeasurementFlags.sessionIdEnabled)) {
                    AnalyticsService.ensureReady(legacyMediaPlayer2);
                    if (!legacyMediaPlayer2.getConsent().isGranted(ConsentType.ANALYTICS_STORAGE)) {
                        AnalyticsService.ensureInitialized(analyticsLogger8);
                        analyticsLogger8.notice.log("Analytics storage consent denied; will not get session id");
                        sessionId = null;
                    } else {
                        AnalyticsService.ensureReady(legacyMediaPlayer2);
                        analyticsService8.clock.getClass();
                        if (!legacyMediaPlayer2.isSessionExpired(System.currentTimeMillis())) {
                            AnalyticsService.ensureReady(legacyMediaPlayer2);
                            if (legacyMediaPlayer2.lastSessionId.get() != 0L) {
                                AnalyticsService.ensureReady(legacyMediaPlayer2);
                                sessionId = legacyMediaPlayer2.lastSessionId.get();
                            } else {
                                sessionId = null;
                            }
                        } else {
                            sessionId = null;
                        }
                    }
                } else {
                    AnalyticsService.ensureInitialized(analyticsLogger8);
                    analyticsLogger8.notice.log("getSessionId has been disabled.");
                    sessionId = null;
                }
                if (sessionId != null) {
                    PlaybackState resultWriter = analyticsService7.utils;
                    AnalyticsService.ensureReady(resultWriter);
                    resultWriter.returnLong(zzcfVar, sessionId);
                } else {
                    try {
                        // Null is still sent back so the caller always gets an answer.
                        zzcfVar.zze(null);
                    } catch (RemoteException remoteError) {
                        AnalyticsLogger analyticsLogger9 = analyticsService7.logger;
                        AnalyticsService.ensureInitialized(analyticsLogger9);
                        analyticsLogger9.error.logArg(remoteError, "getSessionId failed with exception");
                    }
                }
                break;
            }
            case 11:
                ((QueueAdapter) owner).setMeasurementEnabled((Boolean) payload, true);
                break;
            case 12: {
                ServiceClient screenClient = (ServiceClient) owner;
                FileImportTask remoteService = screenClient.remoteService;
                AnalyticsService clientService = (AnalyticsService) screenClient.service;
                if (remoteService == null) {
                    AnalyticsLogger clientLogger = clientService.logger;
                    AnalyticsService.ensureInitialized(clientLogger);
                    clientLogger.error.log("Failed to send current screen to service");
                } else {
                    try {
                        ScreenInfo screenInfo = (ScreenInfo) payload;
                        if (screenInfo == null) {
                            // A null screen is sent as id 0 with no name or class.
                            remoteService.setCurrentScreen(0L, null, null, clientService.context.getPackageName());
                        } else {
                            remoteService.setCurrentScreen(screenInfo.screenId, screenInfo.screenName, screenInfo.screenClass, clientService.context.getPackageName());
                        }
                        // Called only after a successful send; a RemoteException skips it.
                        screenClient.onServiceCallDone();
                    } catch (RemoteException remoteError) {
                        AnalyticsLogger clientLogger = ((AnalyticsService) screenClient.service).logger;
                        AnalyticsService.ensureInitialized(clientLogger);
                        clientLogger.error.logArg(remoteError, "Failed to send current screen to the service");
                    }
                }
                break;
            }
            case 13:
                ServiceClient.onServiceDisconnected(((MultiSelectListener) owner).client, (ComponentName) payload);
                break;
            case 14: {
                PlayNowToggleListener playNowToggleListener2 = (PlayNowToggleListener) owner;
                playNowToggleListener2.verifyReady();
                Runnable runnable = (Runnable) payload;
                playNowToggleListener2.zzaB().checkOnWorkerThread();
                // The list is created lazily on first use.
                if (playNowToggleListener2.pendingTasks == null) {
                    playNowToggleListener2.pendingTasks = new ArrayList<>();
                }
                playNowToggleListener2.pendingTasks.add(runnable);
                playNowToggleListener2.processPending();
                break;
            }
            case 15: {
                QueueAdapter queueAdapter6 = ((AppMeasurementDynamiteService) owner).c.queueAdapter;
                AnalyticsService.ensureStarted(queueAdapter6);
                InterceptorBridge interceptor = (InterceptorBridge) payload;
                queueAdapter6.checkOnWorkerThread();
                queueAdapter6.checkInitialized();
                EventInterceptor currentInterceptor = queueAdapter6.eventInterceptor;
                // Setting the same interceptor again is allowed; replacing a different one is
                // allowed only when none is set yet.
                if (interceptor != currentInterceptor) {
                    v_2.j(currentInterceptor == null, "EventInterceptor already set.");
                }
                queueAdapter6.eventInterceptor = interceptor;
                break;
            }
            case 16: {
                AdvertisingIdProvider advertisingIdProvider = (AdvertisingIdProvider) payload;
                zzdlu[] signals = (zzdlu[]) owner;
                advertisingIdProvider.getClass();
                zzdlu signal = signals[0];
                // Only the first signal is used; a null first entry leaves the future untouched.
                if (signal != null) {
                    advertisingIdProvider.resultFuture.zzb(zzfvi.zzh(signal));
                }
                break;
            }
            case 17:
                // A canceled source task cancels the dependent task without calling the
                // continuation.
                if (((Task) payload).canceled) {
                    ((ContinuationHandler) owner).task.cancel();
                } else {
                    Object result;
                    try {
                        result = ((ContinuationHandler) owner).continuation.then((AbstractTask) payload);
                    } catch (TaskExecutionException wrapped) {
                        // A TaskExecutionException with an Exception cause is unwrapped so the
                        // task fails with the original error.
                        if (wrapped.getCause() instanceof Exception) {
                            ((ContinuationHandler) owner).task.setError((Exception) wrapped.getCause());
                            break;
                        }
                        ((ContinuationHandler) owner).task.setError(wrapped);
                        break;
                    } catch (Exception error) {
                        ((ContinuationHandler) owner).task.setError(error);
                        break;
                    }
                    ((ContinuationHandler) owner).task.setResult(result);
                }
                break;
            case 18: {
                ContinuationHandler handler = (ContinuationHandler) owner;
                Task handlerTask = handler.task;
                AbstractTask next;
                try {
                    next = (AbstractTask) handler.continuation.then((AbstractTask) payload);
                } catch (TaskExecutionException wrapped) {
                    if (wrapped.getCause() instanceof Exception) {
                        handlerTask.setError((Exception) wrapped.getCause());
                        break;
                    }
                    handlerTask.setError(wrapped);
                    break;
                } catch (Exception error) {
                    handlerTask.setError(error);
                    break;
                }
                // A continuation must return a task; null fails the handler with a
                // NullPointerException.
                if (next == null) {
                    handler.onFailure(new NullPointerException("Continuation returned null"));
                } else {
                    ImmediateExecutor immediate = TaskExecutors.IMMEDIATE;
                    Task nextTask = (Task) next;
                    ListenerQueue listenerQueue = nextTask.listenerQueue;
                    // The handler listens for success, failure and cancel of the returned task on
                    // the immediate executor; each add is followed by a flush so a task that is
                    // already done notifies at once.
                    listenerQueue.add(new ListenerWrapper((Executor) immediate, (SuccessListener) handler));
                    nextTask.flushListeners();
                    next.addFailureListener(immediate, handler);
                    listenerQueue.add(new ListenerWrapper((Executor) immediate, (CanceledListener) handler));
                    nextTask.flushListeners();
                }
                break;
            }
            case 19: {
                ListenerWrapper wrapper = (ListenerWrapper) owner;
                // The listener is called while holding the wrapper's lock.
                synchronized (wrapper.lock) {
                    ((CompleteListener) wrapper.listener).onComplete((AbstractTask) payload);
                }
                break;
            }
            case 20: {
                ListenerWrapper wrapper2 = (ListenerWrapper) owner;
                synchronized (wrapper2.lock) {
                    FailureListener failureListener = (FailureListener) wrapper2.listener;
                    Exception error = ((AbstractTask) payload).getError();
                    v_2.g(error);
                    failureListener.onFailure(error);
                }
                break;
            }
            case 21: {
                ListenerWrapper wrapper3 = (ListenerWrapper) owner;
                synchronized (wrapper3.lock) {
                    ((SuccessListener) wrapper3.listener).onSuccess(((AbstractTask) payload).getResult());
                }
                break;
            }
            case 22: {
                ListenerWrapper wrapper4 = (ListenerWrapper) owner;
                Task nextTask;
                try {
                    // Here the lock field holds the success continuation rather than a lock
                    // object.
                    nextTask = ((SuccessContinuation) wrapper4.lock).thenTask(((AbstractTask) payload).getResult());
                } catch (TaskExecutionException wrapped) {
                    if (wrapped.getCause() instanceof Exception) {
                        wrapper4.onFailure((Exception) wrapped.getCause());
                        break;
                    }
                    wrapper4.onFailure(wrapped);
                    break;
                } catch (CancellationException canceled) {
                    wrapper4.onCanceled();
                    break;
                } catch (Exception error) {
                    wrapper4.onFailure(error);
                    break;
                }
                ListenerQueue listenerQueue2 = nextTask.listenerQueue;
                ImmediateExecutor immediate2 = TaskExecutors.IMMEDIATE;
                listenerQueue2.add(new ListenerWrapper((Executor) immediate2, (SuccessListener) wrapper4));
                nextTask.flushListeners();
                nextTask.addFailureListener(immediate2, wrapper4);
                listenerQueue2.add(new ListenerWrapper((Executor) immediate2, (CanceledListener) wrapper4));
                nextTask.flushListeners();
                break;
            }
            case 23: {
                Task task2 = (Task) payload;
                try {
                    task2.setResult(((Callable) owner).call());
                } catch (Exception error) {
                    task2.setError(error);
                } catch (Throwable throwable) {
                    task2.setError(new RuntimeException(throwable));
                }
                break;
            }
            case 24: {
                TextView textView = (TextView) payload;
                ArtistAdapter2 artistAdapter2 = ((ArtistAdapter2) owner);
                // Without info text the view is shown at 0.7 alpha with no animation; with text it
                // fades in from 4 units above over 500 ms.
                if (artistAdapter2.infoText == null) {
                    textView.setAlpha(0.7f);
                    textView.setTranslationY(0.0f);
                } else {
                    textView.setAlpha(0.0f);
                    // Paired newline escapes in the text become HTML paragraph breaks before
                    // parsing.
                    textView.setText(Html.fromHtml(artistAdapter2.infoText.replaceAll("\\n\\n", "<br><br>")));
                    textView.setTranslationY(-DurationFormatter.toPixels(artistAdapter2.context, 4));
                    textView.animate().alpha(0.7f).translationY(0.0f).setInterpolator(new DecelerateInterpolator()).scaleY(1.0f).setDuration(500L).start();
                }
                break;
            }
            case 25: {
                List list2 = (List) payload;
                SearchAdapter searchAdapter = ((SearchAdapter) owner);
                if (searchAdapter.emptyView != null) {
                    // Null and empty results both show the empty view; the fade runs only when it
                    // was not already visible.
                    if (list2 == null || list2.isEmpty()) {
                        if (searchAdapter.emptyView.getVisibility() != 0) {
                            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
                            alphaAnimation.setDuration(240L);
                            alphaAnimation.setInterpolator(new DecelerateInterpolator());
                            searchAdapter.emptyView.startAnimation(alphaAnimation);
                        }
                        searchAdapter.emptyView.setVisibility(0);
                        View view = searchAdapter.emptyHeader;
                        if (view != null) {
                            view.setVisibility(0);
                        }
                    } else {
                        if (searchAdapter.emptyView.getVisibility() != 8) {
                            searchAdapter.emptyView.setVisibility(8);
                        }
                        View view2 = searchAdapter.emptyHeader;
                        if (view2 != null) {
                            view2.setVisibility(8);
                        }
                        // The results entrance animation plays only once per adapter.
                        if (!searchAdapter.resultsShown) {
                            if (searchAdapter.resultsView != null) {
                                AnimationSet animationSet = new AnimationSet(true);
                                animationSet.addAnimation(new TranslateAnimation(0.0f, 0.0f, BPUtils.dpToPx(searchAdapter.context, -6), 0.0f));
                                animationSet.addAnimation(new AlphaAnimation(0.0f, 1.0f));
                                animationSet.setDuration(300L);
                                animationSet.setInterpolator(new DecelerateInterpolator());
                                searchAdapter.resultsView.startAnimation(animationSet);
                            }
                            searchAdapter.resultsShown = true;
                        }
                    }
                }
                // Null results are stored as an empty list so the adapter never holds null.
                if (list2 == null) {
                    searchAdapter.results = Collections.EMPTY_LIST;
                } else {
                    searchAdapter.results = list2;
                }
                searchAdapter.notifyDataSetChanged();
                break;
            }
            case 26: {
                AdLoaderHolder loaderHolder = (AdLoaderHolder) payload;
                HelpSwipeDismissListener adRequest = (HelpSwipeDismissListener) owner;
                try {
                    loaderHolder.loader.zzg(RequestConverter.convert(loaderHolder.context, adRequest));
                } catch (RemoteException remoteError) {
                    zzbzo.zzh("Failed to load ad.", remoteError);
                }
                break;
            }
            case 27: {
                AdViewBase adView = (AdViewBase) payload;
                AdLoadRequest loadRequest = (AdLoadRequest) owner;
                try {
                    adView.adLoader.loadAd(loadRequest.request);
                } catch (IllegalStateException loadError) {
                    zzbst.zza(adView.getContext()).zzf(loadError, "BaseAdView.loadAd");
                }
                break;
            }
            case 28:
                ((RelativeLayout) payload).removeView(((PlayQueue) owner).overlayView);
                ((PlayQueue) owner).overlayView = null;
                break;
            default: {
                // Used for every taskType not matched above, so an unknown type lands here and
                // expects a ConnectionResult.
                ConnectionResult connectionResult = (ConnectionResult) payload;
                ConnectionState connectionState = (ConnectionState) owner;
                com.google.android.gms.common.api.e apiClient = (com.google.android.gms.common.api.e) connectionState.client;
                ApiConnection connection = (ApiConnection) ((ApiManager) connectionState.manager).connections.get((ApiKey) connectionState.apiKey);
                if (connection != null) {
                    // A code of 0 means the connection succeeded; any other result is passed to
                    // the connection as a failure.
                    if (connectionResult.d == 0) {
                        connectionState.connected = true;
                        if (apiClient.requiresSignIn()) {
                            if (connectionState.connected) {
                                com.google.android.gms.common.internal.k accountAccessor = (com.google.android.gms.common.internal.k) connectionState.accountAccessor;
                                if (accountAccessor != null) {
                                    apiClient.getRemoteService(accountAccessor, (Set) connectionState.scopes);
                                }
                            }
                        } else {
                            try {
                                apiClient.getRemoteService(null, apiClient.getScopesForConnectionlessNonSignIn());
                            } catch (SecurityException securityError) {
                                apiClient.disconnect("Failed to get service from broker.");
                                connection.onConnectionFailed(new ConnectionResult(10), null);
                            }
                        }
                    } else {
                        connection.onConnectionFailed(connectionResult, null);
                    }
                }
                break;
            }
        }
    }

    /**
     * Only the queue worker has a custom description; other types use the default.
     */
    @Override
    public String toString() {
        String result;
        switch (this.taskType) {
            case 0:
                Runnable runnable = (Runnable) payload;
                if (runnable != null) {
                    result = "SequentialExecutorWorker{running=" + runnable + "}";
                } else {
                    StringBuilder sb = new StringBuilder("SequentialExecutorWorker{state=");
                    int state = ((SequentialExecutor) owner).state;
                    // Maps executor states 1 to 4 to names; any other value prints "null".
                    if (state == 1) {
                        result = "IDLE";
                    } else if (state == 2) {
                        result = "QUEUING";
                    } else if (state == 3) {
                        result = "QUEUED";
                    } else if (state != 4) {
                        result = "null";
                    } else {
                        result = "RUNNING";
                    }
                    sb.append(result);
                    sb.append("}");
                    result = sb.toString();
                }
                return result;
            default:
                return super.toString();
        }
    }
}
