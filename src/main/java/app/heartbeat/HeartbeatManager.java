/*
 * Schedules heartbeat work on the supplied executor only when UserManagerCompat reports the user
 * as unlocked; otherwise it uses an already-completed task. Each submission wraps this manager in
 * a HeartbeatTask: type 0 builds the encoded payload and type 1 records a heartbeat. Those tasks
 * lock on this manager while they touch storage.
 */
package app.heartbeat;

import android.content.Context;

import androidx.core.os.UserManagerCompat;

import app.callback.ValueProvider;
import app.util.DialogUtils;
import storage.HeartbeatStorage;
import tasks.Task;

import java.util.Set;
import java.util.concurrent.Executor;

public final class HeartbeatManager
implements HeartbeatProducer,
HeartbeatListener {
    public final HeartbeatStorage storage;
    public final Set producers;
    public final Executor executor;
    public final ValueProvider settings;
    public final Context context;

    public HeartbeatManager(Context context, String key, Set set, ValueProvider valueProvider, Executor executor) {
        HeartbeatStorage storage = new HeartbeatStorage(context, key);
        this.storage = storage;
        this.producers = set;
        this.executor = executor;
        this.settings = valueProvider;
        this.context = context;
    }

    /**
     * The task resolves to an empty string while the user is locked, and otherwise to the Base64
     * payload string.
     */
    public final Task sendIfUnlocked() {
        if (!UserManagerCompat.isUserUnlocked(this.context)) {
            return DialogUtils.completed("");
        }
        return DialogUtils.submit(new HeartbeatTask((Object)this, 0), this.executor);
    }

    /**
     * Does nothing when there are no producers or the user is locked; the submitted task is not
     * returned, so callers cannot wait on it.
     */
    public final void flushPending() {
        if (this.producers.size() <= 0) {
            DialogUtils.completed((Object)null);
            return;
        }
        if (!UserManagerCompat.isUserUnlocked(this.context)) {
            DialogUtils.completed((Object)null);
            return;
        }
        DialogUtils.submit(new HeartbeatTask((Object)this, 1), this.executor);
    }
}
