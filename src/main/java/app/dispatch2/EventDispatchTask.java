/*
 * Runnable with four untyped slots whose meaning depends on kind. Kind 0 sends a transport event
 * through a backend that it looks up by name in TransportScheduler's registry. It then gives the
 * result and the event to the scheduler's event store and reports the outcome to the callback. Any
 * other kind casts the slots to an AudioTrack, a listener, a Handler and a track config and passes
 * them to DefaultAudioSink.c.
 */
package app.dispatch2;

import android.media.AudioTrack;
import android.os.Handler;

import androidx.media3.exoplayer.audio.AudioSink;
import androidx.media3.exoplayer.audio.DefaultAudioSink;

import h1.h;
import h1.i;

import i1.f_2;

import java.util.logging.Logger;

public final class EventDispatchTask implements Runnable {
    public final Object callback;
    public final Object event;
    /**
     * 0 selects the transport path and every other value the audio sink path; the casts in run
     * must match the slot order used at construction.
     */
    public final int kind;
    public final Object request;
    public final Object target;

    public EventDispatchTask(Object target, Object event, Object callback, Object request, int kind) {
        this.kind = kind;
        this.target = target;
        this.event = event;
        this.callback = callback;
        this.request = request;
    }

    @Override
    public final void run() {
        // kind selects which task this runnable performs
        switch (this.kind) {
            case 0: {
                TransportScheduler transportScheduler = (TransportScheduler) this.target;
                i transportEvent = (i) this.event;
                // The event's a field names the backend to look up.
                String backendName = transportEvent.a;
                c0.b callback = (c0.b) this.callback;
                h request = (h) this.request;
                Logger logger = TransportScheduler.LOGGER;
                try {
                    f_2 backend = transportScheduler.registry.a(backendName);
                    // An unregistered name is logged and passed to the callback as an
                    // IllegalArgumentException, not thrown.
                    if (backend == null) {
                        String message = "Transport backend '" + backendName + "' is not registered";
                        logger.warning(message);
                        callback.a(new IllegalArgumentException(message));
                    } else {
                        // The backend's result and the event are wrapped in an m1.b with tag 0 and
                        // handed to the event store's q.
                        h result = ((f1.c) backend).a(request);
                        p1.c eventStore = transportScheduler.eventStore;
                        m1.b delivery = new m1.b(transportScheduler, transportEvent, result, 0);
                        ((o1.i) eventStore).q(delivery);
                        // Passing null tells the callback that the step finished without error.
                        callback.a(null);
                    }
                } catch (Exception ex) {
                    logger.warning("Error scheduling event " + ex.getMessage());
                    callback.a(ex);
                }
                return;
            }
            default:
                // Slots are read in the order target, event, callback, request, as an AudioTrack,
                // listener, Handler and config.
                DefaultAudioSink.c((AudioTrack) this.target, (AudioSink.Listener) this.event, (Handler) this.callback, (AudioSink.AudioTrackConfig) this.request);
                return;
        }
    }
}
