package app.dispatch;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import androidx.core.view.accessibility.AccessibilityManagerCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.container.ReorderingSeiMessageQueue;
import androidx.media3.exoplayer.source.ProgressiveMediaExtractor;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.extractor.BinarySearchSeeker;
import androidx.media3.extractor.FlacStreamMetadata;
import androidx.media3.extractor.text.CuesWithTiming;
import androidx.media3.extractor.ts.SeiReader;

import com.google.android.gms.internal.consent_sdk.zzbg;
import com.google.android.gms.internal.consent_sdk.zzbh;
import com.google.android.gms.internal.consent_sdk.zzbq;
import com.google.android.gms.internal.consent_sdk.zzc;
import com.google.android.gms.internal.consent_sdk.zzct;
import com.ixvivio.blackplayerfree.activities.ViewPagerActivity;

import app.ads.banner.ReportSettings;
import app.callback.ResultCallback;
import app.callback.ValueProvider;
import app.dispatch2.CursorHandler;
import app.heartbeat.AppSettings;
import app.heartbeat.HeartbeatManager;
import app.json.JsonEncoderRegistry;
import app.json.JsonValueWriter;
import app.settings.EventDispatcher;
import app.task2.ExecutableTask;
import app.ui2.ImageBinder;
import app.ui3.AdsInitializer;

import consent.ConsentListener;

import core.AnalyticsTracker;
import core.AppInstance;

import di.ComponentBuilder;
import di.ComponentType;

import encoding.EncodeException;

import metrics.MetricsSnapshot;

import nativecrash.NativeComponentHolder;

import platform.PlatformInfo;

import reports.DataCollectionState;
import reports.PlaylistIndex;
import reports.ReportFile;

import routing.TransportTarget;

import storage.LocalEventDatabase;
import storage.StoreOperation;

import subtitles.CueHandler;

import tasks.TaskCallback;
import tasks.TaskChain;

import transport.ColumnSelector;
import transport.RequestPayload;

import upload.UploadBackend;
import upload.UploadResponse;

import util.PriorityMapper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * One adapter object serving many single-method interfaces. The kind field picks the branch in
 * createComponent, execute and then, and target is cast to whatever type the called method
 * expects, so a target of the wrong type fails with ClassCastException at call time.
 */
public final class DispatchingAdapter implements ProgressiveMediaExtractor.Factory, DefaultTrackSelector.TrackInfo.Factory, ResultCallback, AccessibilityManagerCompat.TouchExplorationStateChangeListener, TaskCallback, BinarySearchSeeker.SeekTimestampConverter, InputConnectionCompat.OnCommitContentListener, ExecutableTask, ConsentListener, Consumer, ReorderingSeiMessageQueue.SeiConsumer, ComponentBuilder {
    public final int kind;
    public final Object target;

    /**
     * The kind must match a case of the method that will be called; any other value falls through
     * to that method's default branch.
     */
    public DispatchingAdapter(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // app.callback.ResultCallback
    public final void onResult(ValueProvider provider) {
        NativeComponentHolder holder = (NativeComponentHolder) this.target;
        // Fails fast if the target is null, before the provider is asked for a value.
        holder.getClass();
        Log.isLoggable("FirebaseCrashlytics", 3);
        // The provided value replaces whatever the holder's reference held before.
        holder.reference.set((NativeComponentHolder) provider.get());
    }

    @Override // androidx.media3.common.util.Consumer
    public final void accept(Object obj) {
        ((CueHandler) this.target).onCues((CuesWithTiming) obj);
    }

    @Override
    public final Object createComponent(DataCollectionState container) {
        switch (this.kind) {
            case 16:
                ComponentType executorType = (ComponentType) this.target;
                // Kind 16 needs a ComponentType target naming which Executor to fetch. All other
                // kinds hand back the target itself as a ready instance.
                return new HeartbeatManager((Context) container.get(Context.class), ((AppInstance) container.get(AppInstance.class)).getPersistenceKey(), container.getProvider(AppSettings.class), container.getDeferred(PlatformInfo.class), (Executor) container.getByType(executorType));
            default:
                return this.target;
        }
    }

    public final UploadResponse send(ImageBinder request) throws IOException {
        UploadBackend backend = (UploadBackend) this.target;
        URL url = (URL) request.url;
        if (Log.isLoggable(AnalyticsTracker.makeTag("CctTransportBackend"), 4)) {
            String.format("Making request to: %s", url);
        }
        HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
        // Fixed 30000 ms (30 s) connect timeout; the read timeout comes from the backend.
        httpURLConnection.setConnectTimeout(30000);
        httpURLConnection.setReadTimeout(backend.readTimeoutMs);
        httpURLConnection.setDoOutput(true);
        // Redirects are not followed here. Only 302, 301 and 307 are returned with their Location
        // URL so the caller can resend; every other non-200 code is returned without a URL.
        httpURLConnection.setInstanceFollowRedirects(false);
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/");
        // This header must stay in step with the GZIPOutputStream wrapping below, or the server
        // cannot read the body.
        httpURLConnection.setRequestProperty("Content-Encoding", "gzip");
        httpURLConnection.setRequestProperty("Content-Type", "application/json");
        httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
        String apiKey = (String) request.extra;
        // The API key header is sent only when the request carries a non-null extra.
        if (apiKey != null) {
            httpURLConnection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }
        // Failures while connecting map to 500, failures while encoding or writing the body to 400.
        try (OutputStream outputStream = httpURLConnection.getOutputStream();
             GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outputStream)) {
            EventDispatcher eventDispatcher = backend.dispatcher;
            RequestPayload payload = (RequestPayload) request.payload;
            BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(gzipOutputStream));
            JsonEncoderRegistry jsonEncoderRegistry = (JsonEncoderRegistry) eventDispatcher.source;
            JsonValueWriter jsonValueWriter = new JsonValueWriter(bufferedWriter, jsonEncoderRegistry.objectEncoders, jsonEncoderRegistry.valueEncoders, jsonEncoderRegistry.fallbackEncoder, jsonEncoderRegistry.ignoreNullValues);
            jsonValueWriter.encodeObject(payload);
            jsonValueWriter.checkActive();
            // Flushing pushes the buffered characters into the gzip stream before
            // try-with-resources closes it and writes the gzip trailer; without the flush the tail
            // of the JSON would be lost.
            jsonValueWriter.writer.flush();
        } catch (ConnectException | UnknownHostException connectError) {
            Log.isLoggable(AnalyticsTracker.makeTag("CctTransportBackend"), 6);
            return new UploadResponse(500, null, 0L);
        } catch (EncodeException encodeError) {
            Log.isLoggable(AnalyticsTracker.makeTag("CctTransportBackend"), 6);
            return new UploadResponse(400, null, 0L);
        } catch (IOException ioError) {
            Log.isLoggable(AnalyticsTracker.makeTag("CctTransportBackend"), 6);
            return new UploadResponse(400, null, 0L);
        }
        // The response code is read only after the request body stream is closed, so the full
        // compressed body has been sent.
        int responseCode = httpURLConnection.getResponseCode();
        if (Log.isLoggable(AnalyticsTracker.makeTag("CctTransportBackend"), 4)) {
            String.format("Status Code: %d", Integer.valueOf(responseCode));
        }
        AnalyticsTracker.debug(httpURLConnection.getHeaderField("Content-Type"), "CctTransportBackend", "Content-Type: %s");
        AnalyticsTracker.debug(httpURLConnection.getHeaderField("Content-Encoding"), "CctTransportBackend", "Content-Encoding: %s");
        if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
            // If the Location header is absent, the URL constructor throws, and the exception
            // leaves send as an IOException.
            return new UploadResponse(responseCode, new URL(httpURLConnection.getHeaderField("Location")), 0L);
        }
        if (responseCode != 200) {
            return new UploadResponse(responseCode, null, 0L);
        }
        try (InputStream inputStream = httpURLConnection.getInputStream();
             InputStream responseStream = "gzip".equals(httpURLConnection.getHeaderField("Content-Encoding")) ? new GZIPInputStream(inputStream) : inputStream) {
            // Only a 200 response carries a delay, taken from the parsed body; every other path
            // returns 0.
            return new UploadResponse(responseCode, null, ColumnSelector.read(new BufferedReader(new InputStreamReader(responseStream))).delayMillis);
        }
    }

    @Override // androidx.media3.container.ReorderingSeiMessageQueue.SeiConsumer
    public final void consume(long j, ParsableByteArray parsableByteArray) {
        SeiReader.a((SeiReader) this.target, j, parsableByteArray);
    }

    @Override // androidx.media3.exoplayer.trackselection.DefaultTrackSelector.TrackInfo.Factory
    public final List create(int i, TrackGroup trackGroup, int[] formatSupport) {
        return DefaultTrackSelector.a((DefaultTrackSelector.Parameters) this.target, i, trackGroup, formatSupport);
    }

    @Override
    public final Object execute() {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 9: {
                LocalEventDatabase store = (LocalEventDatabase) obj;
                store.getClass();
                int marker = MetricsSnapshot.marker;
                PlaylistIndex playlistIndex = new PlaylistIndex();
                playlistIndex.owner = null;
                playlistIndex.entries = new ArrayList();
                playlistIndex.callback = null;
                playlistIndex.label = "";
                HashMap hashMap = new HashMap();
                SQLiteDatabase database = store.getDatabase();
                database.beginTransaction();
                try {
                    // The handler fills hashMap and playlistIndex while building the snapshot. The
                    // return inside try still commits, because endTransaction runs in finally
                    // after setTransactionSuccessful.
                    MetricsSnapshot snapshot = (MetricsSnapshot) LocalEventDatabase.withCursor(database.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", new String[0]), new CursorHandler(store, hashMap, playlistIndex, 2));
                    database.setTransactionSuccessful();
                    return snapshot;
                } finally {
                    database.endTransaction();
                }
            }
            case 10: {
                LocalEventDatabase store = (LocalEventDatabase) obj;
                long now = store.clock.now();
                long retention = store.config.retentionMillis;
                // The cutoff is now minus retention. For example, now = 1,000,000 and retention =
                // 600,000 give 400,000.
                Integer removed = (Integer) store.runInTransaction(new StoreOperation(store, now - retention, 0));
                // Throws NullPointerException if the operation produced no count, instead of
                // returning null.
                removed.getClass();
                return removed;
            }
            case 11: {
                // Clearing the dropped-event rows and stamping the upload time share one
                // transaction, so either both apply or neither does.
                LocalEventDatabase store = (LocalEventDatabase) ((ReportSettings) obj).store;
                SQLiteDatabase database = store.getDatabase();
                database.beginTransaction();
                try {
                    database.compileStatement("DELETE FROM log_event_dropped").execute();
                    database.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + store.clock.now()).execute();
                    database.setTransactionSuccessful();
                    return null;
                } finally {
                    database.endTransaction();
                }
            }
            default: {
                PlaylistIndex playlistIndex = (PlaylistIndex) obj;
                SQLiteDatabase database = ((LocalEventDatabase) playlistIndex.entries).getDatabase();
                database.beginTransaction();
                ArrayList targets;
                try {
                    // The join keeps only contexts that have at least one stored event, and
                    // distinct collapses contexts with many events to one row.
                    Cursor cursor = database.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]);
                    try {
                        targets = new ArrayList();
                        while (cursor.moveToNext()) {
                            ImageBinder builder = TransportTarget.builder();
                            builder.setName(cursor.getString(1));
                            builder.extra = PriorityMapper.fromValue(cursor.getInt(2));
                            String string = cursor.getString(3);
                            // A null extras column stays null; any other value must be Base64
                            // text.
                            builder.payload = string == null ? null : Base64.decode(string, 0);
                            targets.add(builder.build());
                        }
                    } finally {
                        cursor.close();
                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                // Scheduling runs only after the cursor is closed and the transaction has ended,
                // so the callback never runs inside the read transaction.
                int size = targets.size();
                int index = 0;
                while (index < size) {
                    Object item = targets.get(index);
                    index++;
                    TransportTarget transportTarget = (TransportTarget) item;
                    ((ImageBinder) playlistIndex.callback).schedule(transportTarget, 1, false);
                }
                return null;
            }
        }
    }

    @Override
    public final void onConsentInfoUpdateSuccess() {
        ViewPagerActivity viewPagerActivity = (ViewPagerActivity) this.target;
        int state = ViewPagerActivity.adState;
        AdsInitializer adsInitializer = new AdsInitializer(viewPagerActivity);
        // When ads may already be requested, ads start at once and no consent form is loaded.
        // Otherwise the form is loaded, and both of its callbacks receive the same initializer.
        if (zzc.zza(viewPagerActivity).zzb().canRequestAds()) {
            adsInitializer.initAds(null);
            return;
        }
        zzbq consentLoader = zzc.zza(viewPagerActivity).zzc();
        zzct.zza();
        consentLoader.zzb(new zzbg(viewPagerActivity, adsInitializer), new zzbh(adsInitializer));
    }

    @Override // tasks.TaskCallback
    public final Object then(TaskChain task) {
        switch (this.kind) {
            case 5:
                ((DataCollectionState) this.target).getClass();
                boolean handled;
                // The result is true only for a successful task. A failed task yields false and
                // its error is not rethrown.
                if (task.succeeded()) {
                    ReportFile report = (ReportFile) task.getValue();
                    String reportId = report.identifier;
                    Log.isLoggable("FirebaseCrashlytics", 3);
                    File file = report.file;
                    boolean deleted = file.delete();
                    // A successful task counts as handled whether or not the file could be deleted.
                    handled = true;
                    if (deleted) {
                        file.getPath();
                        Log.isLoggable("FirebaseCrashlytics", 3);
                    } else {
                        file.getPath();
                    }
                } else {
                    task.getError();
                    handled = false;
                }
                return Boolean.valueOf(handled);
            default:
                ((CountDownLatch) this.target).countDown();
                return null;
        }
    }

    @Override // androidx.media3.extractor.BinarySearchSeeker.SeekTimestampConverter
    public final long timeUsToTargetTime(long j) {
        // The binary search compares sample numbers, so a seek time in microseconds is converted
        // to a sample number first.
        return ((FlacStreamMetadata) this.target).getSampleNumber(j);
    }
}
