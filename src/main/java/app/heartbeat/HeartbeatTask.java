/*
 * A Callable whose work depends on type. Type 0 drains the manager's stored heartbeats into
 * gzipped, Base64-encoded JSON, and type 1 records one heartbeat. Any other type treats source as
 * a KeyFileWriter and writes its pending key snapshot to a JSON file. The manager-backed paths
 * synchronize on the manager, so recording and draining never interleave.
 */
package app.heartbeat;

import android.util.Base64OutputStream;

import agent.ContextProvider;
import agent.ProviderEntry;
import crash.CrashDirectories;
import ioutil.StreamUtils;
import metadata.KeyFileWriter;
import metadata.KeySnapshot;
import metadata.KeyStorage;
import app.settings.EventDispatcher;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HeartbeatTask implements Callable {
    public final int type;
    public final Object source;

    @Override
    public final Object call() throws IOException, JSONException {
        // Types 0 and 1 expect a HeartbeatManager as source and other types expect a
        // KeyFileWriter; a mismatched source fails at the cast.
        switch (this.type) {
            case 0:
                return buildPayload();
            case 1:
                return recordHeartbeat();
            default:
                KeyFileWriter keys = (KeyFileWriter)this.source;
                ((AtomicReference)keys.currentWriter).set(null);
                Map keyMap = null;
                // Under the lock on keys, a marked snapshot is copied and its mark cleared while
                // the reference is kept, so the same snapshot is written once unless it is marked
                // again.
                synchronized (keys) {
                    if (((AtomicMarkableReference)keys.pending).isMarked()) {
                        keyMap = ((KeySnapshot)((AtomicMarkableReference)keys.pending).getReference()).toMap();
                        AtomicMarkableReference pending = (AtomicMarkableReference)keys.pending;
                        pending.set((KeySnapshot)pending.getReference(), false);
                    }}
                // When nothing is pending, no file is touched.
                if (keyMap != null) {
                    CrashDirectories directories = (CrashDirectories)keys.directories;
                    KeyStorage storage = (KeyStorage)directories.storage;
                    String name = (String)directories.name;
                    // The internal flag chooses the "internal-keys" file over "keys" under the
                    // same directory name.
                    File keyFile = keys.internal
                            ? storage.dirs.resolve(name, "internal-keys")
                            : storage.dirs.resolve(name, "keys");
                    BufferedWriter writer = null;
                    try {
                        String jsonStr = new JSONObject(keyMap).toString();
                        writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(keyFile), KeyStorage.charset));
                        writer.write(jsonStr);
                        writer.flush();
                    } catch (Exception e) {
                        KeyStorage.deleteFile(keyFile);
                    } finally {
                        StreamUtils.close(writer);
                    }
                }
                return null;
        }
    }

    public HeartbeatTask(Object obj, int n) {
        this.type = n;
        this.source = obj;
    }

    /**
     * Heartbeats are read and then cleared under the manager's lock, so recordHeartbeat cannot add
     * one in between and each entry is sent once.
     */
    private final Object buildPayload() throws IOException, JSONException {
        HeartbeatManager manager = (HeartbeatManager)this.source;
        synchronized (manager) {
            EventDispatcher dispatcher = (EventDispatcher)manager.storage.get();
            ArrayList heartbeats = dispatcher.getAllHeartbeats();
            dispatcher.clearHeartbeats();
            JSONArray optionsArray = new JSONArray();
            int i = 0;
            while (i < heartbeats.size()) {
                // Each entry becomes {"agent": ..., "dates": [...]} in the heartbeats array,
                // beside version "2".
                HeartbeatEntry entry = (HeartbeatEntry)heartbeats.get(i);
                JSONObject o = new JSONObject();
                o.put("agent", entry.agent);
                o.put("dates", new JSONArray(entry.dates));
                optionsArray.put(o);
                ++i;
            }
            JSONObject payload = new JSONObject();
            payload.put("heartbeats", optionsArray);
            payload.put("version", "2");
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Flag 11 is NO_PADDING | NO_WRAP | URL_SAFE (1 + 2 + 8), which gives one line of
            // URL-safe Base64 with no trailing '='.
            Base64OutputStream b64 = new Base64OutputStream((OutputStream)baos, 11);
            try {
                // JSON bytes are gzipped and then Base64-encoded into baos; on failure the catch
                // blocks close each stream and attach close errors as suppressed, as
                // try-with-resources does.
                OutputStream gzip = new GZIPOutputStream((OutputStream)b64);
                try {
                    gzip.write(payload.toString().getBytes("UTF-8"));
                }
                catch (Throwable writeError) {
                    try {
                        gzip.close();
                    }
                    catch (Throwable closeError) {
                        writeError.addSuppressed(closeError);
                    }
                    throw writeError;
                }
                // Closing gzip writes its trailer and also closes the Base64 stream under it,
                // which must happen before baos is read.
                gzip.close();
            }
            catch (Throwable error) {
                try {
                    b64.close();
                }
                catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
                throw error;
            }
            b64.close();
            return baos.toString("UTF-8");
        }
    }
    /**
     * Records one heartbeat at the current time under the manager's lock. The agent string is the
     * settings name alone, or the name, a space and the formatted provider keys when the provider
     * has any.
     */
    private final Object recordHeartbeat() {
        HeartbeatManager manager = (HeartbeatManager)this.source;
        synchronized (manager) {
            EventDispatcher dispatcher = (EventDispatcher)manager.storage.get();
            long now = System.currentTimeMillis();
            ProviderEntry settings = (ProviderEntry)manager.settings.get();
            String name = settings.name;
            ContextProvider provider = settings.provider;
            dispatcher.recordHeartbeat(!provider.getKeys().isEmpty()
                    ? name + " " + ProviderEntry.formatKeys(provider.getKeys())
                    : name, now);
            return null;
        }
    }
}
