package ads.client;

import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator;

import adcalls.DeferredAdCall;
import apiclient.ApiCallContext;
import apiclient.ApiConnection;
import apiclient.ConnectionHandler;
import app.core.BackgroundTask;
import app.core.PendingWorker;
import app.measurement.AnalyticsLogger;
import app.measurement.AnalyticsPrefs;
import app.measurement.AnalyticsService;
import app.measurement.AppMeasurementCore;
import app.measurement.BackgroundTransition;
import app.measurement.BatchProcessor;
import app.measurement.ConfigAccessor;
import app.measurement.ConfigSource;
import app.measurement.Dispatcher;
import app.measurement.EventRecorder;
import app.measurement.EventStore;
import app.measurement.MeasurementFlags;
import app.measurement.NetworkWatcher;
import app.measurement.ProcessingRunner;
import app.measurement.SessionMonitor;
import app.measurement.SessionStore;
import app.measurement.SessionTimer;
import app.measurement.StoredLong;
import app.measurement.UploadState;
import app.settings.EventDispatcher;
import app.ui2.ArtworkView;
import app.ui2.DialogClickListener;
import app.ui4.ArtistImageTask;
import app.ui4.MultiChoiceCallback;
import app.ui4.QuickNavAnimRunnable;
import app.ui4.SleepTimerActivity;
import app.ui5.NowPlayingFragment;
import app.ui5.PlayNowLoadTask;
import app.ui5.PlaylistDetailFragment;
import app.ui5.QueueLoadTask;
import util.checksum.ArtLoader;
import app.util.DialogUtils;
import net.IdleCleaner;
import playback.TrackRatingTask;
import sheet.SettleTracker;
import signin.AccountResult;
import startup.CoreOptions;
import tasks.CompletionCallback;
import tasks.CompletionListenerEntry;
import util.PlaylistIndex;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.internal.ads.zzbkg;
import com.google.android.gms.internal.ads.zzbvr;
import com.google.android.gms.internal.ads.zzbzo;
import com.google.android.gms.internal.measurement.zzqo;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ixvivio.blackplayerfree.activities.AboutActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.ixvivio.bpcommon.view.FixedViewPager;
import com.musicplayer.blackplayerfree.R;

import java.util.Collections;

// Runs one of several deferred actions on its payload, selected by taskType.
public final class AnimationEndAction implements Runnable {
    /**
     * Selects the branch in run(). The payload must have the type that branch casts to, or run()
     * throws ClassCastException.
     */
    public final int taskType;
    public final Object payload;

    /**
     * Always type 10; the flag is not stored.
     */
    public AnimationEndAction(ProcessingRunner runner, boolean flag) {
        this.taskType = 10;
        this.payload = runner;
    }

    @Override
    public final void run() {
        Object target;
        switch(this.taskType) {
            // Sends failure code 1 to the loader's listener. A null listener is skipped, and
            // binder errors are only logged, so run() does not throw here.
            case 0:
                try {
                    AdListenerBinder listener = ((AdLoaderStub)this.payload).adManager.adListener;
                    if (listener != null) {
                        listener.onAdFailedToLoad(1);
                        break;
                    }
                } catch(RemoteException remoteException) {
                    zzbzo.zzk("Could not notify onAdFailedToLoad event.", remoteException);
                }
                break;
            case 1:
                try {
                    // Same as case 0, but reads the listener straight from the manager.
                    AdListenerBinder managerListener = ((AdManagerStub)this.payload).adListener;
                    if (managerListener != null) {
                        managerListener.onAdFailedToLoad(1);
                        break;
                    }
                } catch(RemoteException remoteException2) {
                    zzbzo.zzk("Could not notify onAdFailedToLoad event.", remoteException2);
                }
                break;
            case 2:
                zzbkg callback = ((SettingsManagerStub)this.payload).completionCallback;
                if(callback != null) {
                    try {
                        // Completes with an empty list. A null callback skips the call entirely.
                        callback.zzb(Collections.emptyList());
                    }
                    catch(RemoteException remoteException3) {
                        zzbzo.zzk("Could not notify onComplete event.", remoteException3);
                    }
                }
                break;
            case 3:
                try {
                    // The payload may be null here: the cast succeeds on null, and the check then
                    // skips the call.
                    zzbvr remoteCallback = (zzbvr)this.payload;
                    if (remoteCallback != null) {
                        remoteCallback.zze(1);
                    }
                } catch(RemoteException remoteException4) {
                    zzbzo.zzl("#007 Could not call remote method.", remoteException4);
                }
                break;
            case 4:
                ((ArtworkView)this.payload).performClick();
                break;
            case 5:
                FixedViewPager.resetScrollState(((FixedViewPager)this.payload));
                ((FixedViewPager)this.payload).populate();
                break;
            case 6:
                ((DeferredAdCall)this.payload).invoke();
                break;
            case 7:
                // The executing thread is recorded on the task before doWork runs, so it is set
                // for the whole of the work.
                BackgroundTask.setThread(((BackgroundTask)this.payload), Thread.currentThread());
                ((BackgroundTask)this.payload).doWork();
                break;
            case 8:
                ((PendingWorker)this.payload).runPending();
                break;
            case 9:
                // Sets the flag only for the current thread, because it is a ThreadLocal; other
                // threads keep their own value.
                target = ((PlaylistIndex)this.payload).threadState;
                ((ThreadLocal)target).set(Boolean.TRUE);
                break;
            case 10:
                ((ProcessingRunner)this.payload).core.processPending();
                break;
            case 11:
                BackgroundTransition transition = (BackgroundTransition)this.payload;
                target = transition.callbacks;
                long timestampMillis = transition.timestampMillis;
                long elapsedMillis = transition.elapsedMillis;
                ((SessionMonitor)((ArtLoader)target).secondary).assertOnWorkerThread();
                SessionMonitor monitor = (SessionMonitor)((ArtLoader)target).secondary;
                SessionTimer sessionTimer = monitor.sessionTimer;
                AnalyticsService service = (AnalyticsService)monitor.service;
                AnalyticsLogger logger = service.logger;
                AnalyticsService.checkLogger(logger);
                logger.debugLog.log("Application going to the background");
                AnalyticsPrefs prefs = service.prefs;
                AnalyticsService.checkPrefs(prefs);
                // The persisted background flag is set before the in-memory inBackground flag.
                prefs.backgrounded.set(true);
                monitor.assertOnWorkerThread();
                monitor.inBackground = true;
                // Outside service mode, the pending session task is cancelled and the session is
                // closed with the elapsed time.
                if (!service.config.isServiceMode()) {
                    sessionTimer.pendingTask.cancel();
                    sessionTimer.finishSession(elapsedMillis, false, false);
                }

                zzqo.zzc();
                // With the flag on, the background time is only logged. Otherwise an "_ab" event
                // is recorded at that timestamp.
                if (service.config.isEnabled(null, MeasurementFlags.logBackgroundTimestamp)) {
                    AnalyticsLogger backgroundLogger = service.logger;
                    AnalyticsService.checkLogger(backgroundLogger);
                    backgroundLogger.verboseLog.logValue(timestampMillis, "Application backgrounded at: timestamp_millis");
                } else {
                    EventRecorder recorder = service.recorder;
                    AnalyticsService.checkRecorder(recorder);
                    recorder.logEvent("auto", "_ab", new Bundle(), timestampMillis);
                }

                break;
            case 12:
                AppMeasurementCore core = (AppMeasurementCore)this.payload;
                // Initialization must run on the worker thread.
                core.getScheduler().assertOnWorkerThread();
                // Components are created in a fixed order, and each is initialized before it is
                // stored on core.
                core.networkWatcher = new NetworkWatcher(core);
                EventStore store = new EventStore(core);
                store.initialize();
                core.eventStore = store;
                ConfigAccessor configAccessor = core.getConfigAccessor();
                ConfigSource configSource = core.configSource;
                com.google.android.gms.common.internal.v_2.g(configSource);
                configAccessor.source = configSource;
                UploadState uploadState = new UploadState(core);
                uploadState.initialize();
                core.uploadState = uploadState;
                BatchProcessor batchProcessor = new BatchProcessor(core);
                batchProcessor.initialize();
                core.batchProcessor = batchProcessor;
                Dispatcher dispatcher = new Dispatcher(core, 1);
                dispatcher.initialize();
                core.dispatcher = dispatcher;
                SessionStore sessionStore = new SessionStore(core);
                sessionStore.initialize();
                core.sessionStore = sessionStore;
                core.processingRunner = new ProcessingRunner(core);
                // A count mismatch is only logged. Initialization still completes, and initialized
                // is set regardless.
                if (core.componentsInitialized != core.componentsExpected) {
                    core.getLogger().errorLog.logValues(core.componentsInitialized, "Not all upload components initialized", core.componentsExpected);
                }
                core.initialized = true;
                core.getScheduler().assertOnWorkerThread();
                EventStore currentStore = core.eventStore;
                AppMeasurementCore.checkStore(currentStore);
                currentStore.prepare();
                // The first-run time is stamped once; a stored nonzero value is never overwritten.
                if (core.uploadState.firstRunTime.get() == 0L) {
                    StoredLong firstRunTime = core.uploadState.firstRunTime;
                    firstRunTime.set(System.currentTimeMillis());
                }
                // Pending work is processed only after initialized is set and the store is
                // prepared.
                core.processPending();
                break;
            case 13:
                // The listener runs while holding the entry's lock, which serialises it with other
                // code that holds that lock.
                synchronized(((CompletionListenerEntry)this.payload).lock) {
                    ((CompletionCallback)(((CompletionListenerEntry)this.payload).listener)).onComplete();
                }
                break;
            case 14:
                ((AboutActivity)this.payload).finish();
                break;
            case 15:
                // Loops until cleanup returns -1. A positive result is the number of nanoseconds
                // to wait before the next pass; zero means run again at once.
                while(true) {
                    long waitNanos = ((IdleCleaner)this.payload).cleanup(System.nanoTime());
                    if(waitNanos == -1) {
                        break;
                    }
                    if(waitNanos > 0) {
                        // Splits the wait for Object.wait(ms, ns): 2,500,000 ns gives 2 ms plus
                        // 500,000 ns.
                        long waitMillis = waitNanos / 1000000;
                        waitNanos -= 1000000 * waitMillis;
                        target = this.payload;
                        synchronized(target) {
                            try {
                                // Waiting on the payload lets a notify on it end the wait early.
                                // Interrupts are swallowed and the loop continues.
                                target.wait(waitMillis, ((int)waitNanos));
                            }
                            catch(InterruptedException interrupted) {
                            }
                        }
                    }
                }
                break;
            case 16:
                SettleTracker tracker = (SettleTracker)this.payload;
                // The posted flag is cleared before settling continues, so the tracker can be
                // posted again.
                tracker.posted = false;
                // While the drag helper is still settling, keep settling toward targetState.
                // Otherwise, if the state is still 2, commit targetState directly.
                if(((BottomSheetBehavior)tracker.behavior).viewDragHelper != null && ((BottomSheetBehavior)tracker.behavior).viewDragHelper.continueSettling(true)) {
                    tracker.settleTo(tracker.targetState);
                }
                else if(((BottomSheetBehavior)tracker.behavior).state == 2) {
                    ((BottomSheetBehavior)tracker.behavior).setStateInternal(tracker.targetState);
                }
                break;
            case 17:
                ArtistImageTask imageTask = (ArtistImageTask)this.payload;
                imageTask.activity.artworkView.setImageBitmap(imageTask.bitmap);
                // Starts invisible at scale 1.12, then fades in over 400 ms. It shrinks to 1.06
                // when zoomArtwork is set, and to 1.0 otherwise.
                imageTask.activity.artworkView.setAlpha(0f);
                imageTask.activity.artworkView.setScaleX(1.12f);
                imageTask.activity.artworkView.setScaleY(1.12f);
                ViewPropertyAnimator animator = imageTask.activity.artworkView.animate();
                animator.alpha(1f).setDuration(400);
                animator.setInterpolator(new DecelerateInterpolator());
                if(imageTask.activity.zoomArtwork) {
                    animator.scaleX(1.06f);
                    animator.scaleY(1.06f);
                }
                else {
                    animator.scaleX(1f);
                    animator.scaleY(1f);
                }
                animator.start();
                break;
            case 18:
                SleepTimerActivity timerScreen = (SleepTimerActivity)this.payload;
                // A running timer shows the countdown and stop controls. A missing or stopped
                // timer falls back to the input view.
                if(timerScreen.sleepTimer != null && timerScreen.sleepTimer.timer.running) {
                    timerScreen.countdownText.setVisibility(View.VISIBLE);
                    timerScreen.minutesInput.setVisibility(View.INVISIBLE);
                    timerScreen.countdownText.setText(timerScreen.sleepTimer.getTimeText());
                    timerScreen.clearButton.setVisibility(View.VISIBLE);
                    timerScreen.startStopButton.setText(R.string.Sleeptimer_stop);
                }
                else {
                    timerScreen.showInputView();
                }
                break;
            case 19:
                FragmentActivity activity = (FragmentActivity)this.payload;
                // A null activity skips the dialog.
                if(activity != null) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(R.string.missing_write_access);
                    builder.setMessage(activity.getString(R.string.sd_card_info) + "\n\n" + activity.getString(R.string.sd_card_select_help));
                    builder.setNegativeButton(android.R.string.cancel, null);
                    // Not cancelable by back or an outside touch; only the buttons close it.
                    builder.setCancelable(false);
                    builder.setPositiveButton(R.string.grant_write_access, new DialogClickListener(activity, 18));
                    AlertDialog dialog = builder.create();
                    DialogUtils.styleDialog(dialog, activity);
                    // Any throwable from show is reported rather than propagated out of run().
                    try {
                        dialog.show();
                    }
                    catch(Throwable error) {
                        BPUtils.reportError(error);
                    }
                }
                break;
            case 20:
                QuickNavAnimRunnable navRunnable = (QuickNavAnimRunnable)this.payload;
                // The key is built from the index, e.g. index 2 gives "nav_action_2". commit
                // writes synchronously, so the value is stored before the countdown view appears.
                PreferenceManager.getDefaultSharedPreferences(navRunnable.activity).edit().putInt("nav_action_" + navRunnable.index, navRunnable.iconType).commit();
                navRunnable.activity.showCountdownView();
                break;
            case 21:
                TrackRatingTask ratingTask = (TrackRatingTask)this.payload;
                NowPlayingFragment nowPlaying = (NowPlayingFragment)ratingTask.owner;
                int alpha = ratingTask.alpha;
                LinearOutSlowInInterpolator interpolator = NowPlayingFragment.linearOutInterpolator;
                nowPlaying.updateActionAlpha(alpha);
                break;
            case 22:
                PlayNowLoadTask loadTask = (PlayNowLoadTask)this.payload;
                ((ScrollView)loadTask.owner.contentView.getParent()).scrollTo(0, loadTask.owner.getScrollOffset(1));
                break;
            case 23:
                ((PlaylistDetailFragment)(((MultiChoiceCallback)(((MultiChoiceCallback)this.payload)))).target).getActivity();
                break;
            case 24:
                ((QueueLoadTask)(this.payload)).fragment.listView.setSelection(((QueueLoadTask)(this.payload)).fragment.listView.getHeaderViewsCount() + ((QueueLoadTask)(this.payload)).currentIndex);
                break;
            case 25:
                ((ConnectionHandler)this.payload).proceed();
                break;
            case 26:
                ((ConnectionHandler)((EventDispatcher)this.payload).source).client.disconnect(((ConnectionHandler)((EventDispatcher)this.payload).source).client.getClass().getName().concat(" disconnecting because it was signed out."));
                break;
            case 27:
                ((ApiConnection)this.payload).listener.onConnectionFailed(new ConnectionResult(4));
                break;
            default:
                // Types without a case end here; throw null raises a NullPointerException.
                throw null;
        }
    }

    /**
     * Always type 12; the options argument is not stored.
     */
    public AnimationEndAction(AppMeasurementCore core, CoreOptions options) {
        this.taskType = 12;
        this.payload = core;
    }

    /**
     * General constructor. The payload must match the type that the chosen case casts to.
     */
    public AnimationEndAction(Object payload, int taskType) {
        this.taskType = taskType;
        this.payload = payload;
    }

    /**
     * Only the result is stored as the payload; callContext is not kept.
     */
    public AnimationEndAction(ApiCallContext callContext, AccountResult result) {
        this.taskType = 28;
        this.payload = result;
    }
}
