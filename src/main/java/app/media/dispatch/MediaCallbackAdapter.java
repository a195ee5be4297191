/*
 * Wraps several single-method callback interfaces in one class. The int kind fixed at construction
 * picks which body runs in accept, apply, createExtractors and get. The other methods ignore kind
 * and always do the same thing, so one instance can serve many interfaces while only some of its
 * methods depend on the chosen number.
 */
package app.media.dispatch;

import android.net.Uri;
import android.os.Bundle;

import androidx.media3.common.DebugViewProvider;
import androidx.media3.common.FlagSet;
import androidx.media3.common.Format;
import androidx.media3.common.Label;
import androidx.media3.common.Player;
import androidx.media3.common.text.Cue;
import androidx.media3.common.util.Clock;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.analytics.AnalyticsListener;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.analytics.DefaultPlaybackSessionManager;
import androidx.media3.exoplayer.drm.DrmSessionEventListener;
import androidx.media3.exoplayer.drm.DrmSessionManager;
import androidx.media3.exoplayer.image.BitmapFactoryImageDecoder;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorsFactory;
import androidx.media3.extractor.ogg.OggExtractor;
import androidx.media3.extractor.text.CuesWithTiming;
import androidx.media3.extractor.text.CuesWithTimingSubtitle;
import androidx.media3.extractor.ts.Ac3Extractor;
import androidx.media3.extractor.ts.Ac4Extractor;
import androidx.media3.extractor.ts.AdtsExtractor;
import androidx.media3.extractor.ts.PsExtractor;
import androidx.media3.extractor.ts.TsExtractor;
import androidx.media3.extractor.wav.WavExtractor;

import com.google.firebase.installations.FirebaseInstallationsRegistrar;

import f5.r_2;

import g0.c;

import java.util.List;
import java.util.Map;

import o4.d;
import o4.i;

import app.callback.b;

public final class MediaCallbackAdapter
      implements ExtractorsFactory,
            d,
            DebugViewProvider,
            i,
            ListenerSet.Event,
            ListenerSet.IterationFinishedEvent,
            z4.d,
            Consumer,
            DrmSessionManager.DrmSessionReference,
            BitmapFactoryImageDecoder.BitmapDecoder,
            v5.a_2 {

      // Selects which of the callback bodies this instance runs.
      public final int kind;


      @Override
      public void a(b rawData) {
      }

      /**
       * kind is stored without a range check. A value that a switch does not list falls through to
       * that method's default or trailing branch.
       */
      public MediaCallbackAdapter(int kind) {
            this.kind = kind;
      }

      @Override
      public void accept(Object value) {
            // The argument is cast without a check, so passing any other type throws
            // ClassCastException before the switch runs.
            DrmSessionEventListener.EventDispatcher dispatcher = (DrmSessionEventListener.EventDispatcher) value;
            switch (kind) {
                  case 22:
                        dispatcher.drmKeysRemoved();
                        return;
                  case 23:
                        dispatcher.drmKeysLoaded();
                        return;
                  // Every kind except 22 and 23 lands here. For example, kind 0 or 24 both restore
                  // keys.
                  default:
                        dispatcher.drmKeysRestored();
                        return;
            }
      }

      @Override
      public Object apply(Object cue) {
            // Cases 1 and 2 are inverses: one rebuilds a Cue from a Bundle and the other turns a
            // Cue into a Bundle. Kind 4, and any kind other than 1, 2, 3 or 5, skips the switch.
            switch (kind) {
                  case 1:
                        return Cue.fromBundle((Bundle) cue);
                  case 2:
                        return ((Cue) cue).toSerializableBundle();
                  case 3:
                        return CuesWithTimingSubtitle.a((CuesWithTiming) cue);
                  case 5:
                        return Format.a((Label) cue);
            }
            // Reached for every unlisted kind. For example, kind 4 casts the argument to Clock and
            // builds a new collector on each call.
            return new DefaultAnalyticsCollector((Clock) cue);
      }

      @Override
      public Object b(r_2 container) {
            // Ignores kind and hands the container straight to the registrar's factory.
            Object instance = FirebaseInstallationsRegistrar.a(container);
            return instance;
      }

      @Override
      public Extractor[] createExtractors() {
            // Kinds 0 and 6 to 10 each map to one extractor set. Any other kind, such as 1 or 16,
            // gets the WAV set.
            switch (kind) {
                  case 0:
                        return OggExtractor.a();
                  case 6:
                        return Ac3Extractor.a();
                  case 7:
                        return Ac4Extractor.a();
                  case 8:
                        return AdtsExtractor.a();
                  case 9:
                        return PsExtractor.a();
                  case 10:
                        return TsExtractor.a();
            }
            return WavExtractor.a();

      }

      @Override
      public Object get() {
            // Only kind 16 builds a fresh DefaultLoadControl on each call. All other kinds return
            // DefaultPlaybackSessionManager.a().
            switch (kind) {
                  case 16:
                        Object load = new DefaultLoadControl();
                        return load;
            }
            Object supplier = DefaultPlaybackSessionManager.a();
            return supplier;
      }

      /**
       * Single-argument listener event: tells each Player.Listener that the first frame was
       * rendered, whatever kind is.
       */
      @Override
      public void invoke(Object listener) {
            ((Player.Listener) listener).onRenderedFirstFrame();
      }

      @Override
      public void release() {
            y.d.a();
      }

      /**
       * Passes this adapter with the uri and response headers to c.a and returns its result.
       */
      @Override
      public Extractor[] createExtractors(Uri uri, Map<String, List<String>> responseHeaders) {
            int k = kind;
            return c.a(this, uri, responseHeaders);
      }

      /**
       * Iteration-finished event: forwards each analytics listener and the collected event flags
       * to DefaultAnalyticsCollector.h0.
       */
      @Override
      public void invoke(Object listener, FlagSet events) {
            DefaultAnalyticsCollector.h0((AnalyticsListener) listener, events);
      }

}
