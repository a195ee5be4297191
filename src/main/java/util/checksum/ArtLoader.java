package util.checksum;

import app.ui.AdsCore;

import app.task.Utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.collection.LruCache;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import ads.client.AdsGlobals;

import access.AccessHelper;

import app.drawable.FilteredBitmapDrawable;

import app.heartbeat.AppSettings;

import app.library.AlbumArtHelper;

import app.measurement.AlbumMenuListener;
import app.measurement.AnalyticsLogger;
import app.measurement.AnalyticsService;
import app.measurement.ParameterStore;
import app.measurement.PlaylistRestoreListener;

import app.settings.CachedSettings;

import app.core.AppConstants;
import app.core.MultiTaskCallable;
import app.core.SafeHandler;
import app.core.UrlLoader;

import app.ui2.ImageBinder;
import app.ui2.ImageLoadTask;

import cleanup.CleanRequest;

import common.ContextProvider;

import com.google.android.datatransport.cct.CctBackendFactory;
import com.google.android.datatransport.runtime.backends.TransportBackendDiscovery;
import com.google.android.gms.common.internal.v_2;
import com.google.android.gms.internal.ads.zzalg;
import com.google.android.gms.internal.ads.zzall;
import com.google.android.gms.internal.ads.zzbax;
import com.google.android.gms.internal.ads.zzbbf;
import com.google.android.gms.internal.ads.zzbzg;
import com.google.android.gms.internal.ads.zzbzo;
import com.google.android.gms.internal.ads.zzcab;
import com.google.android.gms.internal.measurement.zzci;
import com.google.android.gms.internal.measurement.zzo;
import com.google.android.gms.measurement.internal.AppMeasurementDynamiteService;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.internal.q_2;
import com.ixvivio.bpcommon.util.BPUtils;

import construct.ObjectFactory;
import construct.TypeUtils;

import crash.CrashReportManager;
import crash.CrashReportRequest;
import crash.StreamUtils;

import events.EventReceiver;

import gmscommon.AvailabilityChecker;
import gmscommon.Strings;

import inject.InstanceProvider;

import lazy.LazyProvider;

import mapping.CursorMapper;

import runtime.ContextFactory;

import sheet.InsetsCallback;

import stacktrace.StackTraceTrimmer;

import store.EventStoreImpl;
import store.StoreConfig;
import store.StoreSchema;

import app.util.DialogUtils;

import tasks.CompletionListener;
import tasks.MetadataSource;
import tasks.Task;
import tasks.TaskChain;
import tasks.TaskCompletionSource;

import typeinfo.TypeReference;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Multi-purpose helper whose behaviour is selected by {@code kind}; among other things it loads
 * album art images asynchronously.
 */
public final class ArtLoader implements OnApplyWindowInsetsListener, zzalg, zzbzg, MetadataSource, zzo, AlbumMenuListener, InstanceProvider, StackTraceTrimmer, CompletionListener {
   /**
    * Meaning of primary and secondary depends on kind; each method casts them to the types its
    * constructor stored, so calling a method on an instance built for another kind fails with
    * ClassCastException.
    */
   public final int kind;
   public Object primary;
   public Object secondary;

   /**
    * The parameters are reordered: kindParam becomes kind, primaryParam primary, secondaryParam
    * secondary.
    */
   public ArtLoader(int kindParam, Object secondaryParam, Object primaryParam, boolean unused) {
      this(primaryParam, secondaryParam, kindParam);
   }

   public void addEntry(final Object object, final String key) {
      ((List<String>) this.primary).add(key + "=" + object);
   }

   /**
    * Returns the started task only when a background load was needed; null means the view already
    * shows its final drawable.
    */
   public ImageLoadTask loadCachedImage(ImageView imageview, long albumId) {
      FilteredBitmapDrawable placeholder = (FilteredBitmapDrawable) this.secondary;

      try {
         // Albums flagged by hasCoverFlag always get the placeholder and never start a load.
         if (AlbumArtHelper.hasCoverFlag(albumId)) {
            imageview.setImageDrawable(placeholder);
            return null;
         } else {
            LruCache<Long, Drawable> cache = AlbumArtHelper.thumbnailCache;
            Drawable cached = cache != null ? cache.get(albumId) : null;
            if (cached != null) {
               imageview.setImageDrawable(cached);
               return null;
            } else {
               // The placeholder is shown at once so the view does not keep a previous album's
               // image while the task runs.
               imageview.setImageDrawable(placeholder);
               ImageLoadTask task = new ImageLoadTask(this, imageview, albumId);
               BPUtils.backgroundExecutor.execute(task);
               return task;
            }
         }
      } catch (ArrayIndexOutOfBoundsException ex) {
         BPUtils.reportError((Throwable) ex);
         LruCache<Long, Drawable> cache = AlbumArtHelper.thumbnailCache;
         Drawable cached = cache != null ? cache.get(albumId) : null;
         if (cached != null) {
            imageview.setImageDrawable(cached);
            return null;
         } else {
            imageview.setImageDrawable(placeholder);
            ImageLoadTask task = new ImageLoadTask(this, imageview, albumId);
            BPUtils.backgroundExecutor.execute(task);
            return task;
         }
      }
   }

   /**
    * The name-to-class map is built on first call and cached in secondary. A missing
    * PackageManager, service or meta-data leaves an empty map, so every lookup returns null.
    */
   public CctBackendFactory getBackendFactory(String name) {
      if (this.secondary == null) {
         // build the backend name -> class name map once from the service meta-data
         Context context = (Context) this.primary;
         BaseBundle metaData;
         try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager != null) {
               ServiceInfo serviceInfo = packageManager.getServiceInfo(new ComponentName(context,
                     TransportBackendDiscovery.class), 128);
               metaData = serviceInfo != null ? serviceInfo.metaData : null;
            } else {
               metaData = null;
            }
         } catch (PackageManager.NameNotFoundException e) {
            metaData = null;
         }

         Map backends;
         if (metaData == null) {
            backends = Collections.EMPTY_MAP;
         } else {
            HashMap<String, String> found = new HashMap<>();
            for (String key : metaData.keySet()) {
               Object value = metaData.get(key);
               if (value instanceof String && key.startsWith("backend:")) {
                  // Example: key "backend:a.B" with value "cct, x," maps "cct" and "x" to "a.B".
                  // The limit -1 keeps trailing empty parts, which the isEmpty check then drops.
                  String[] parts = ((String) value).split(",", -1);
                  for (String part : parts) {
                     String backendName = part.trim();
                     if (!backendName.isEmpty()) {
                        // Strips the 8-character "backend:" prefix. When two keys list the same
                        // name, the key iterated last wins.
                        found.put(backendName, key.substring(8));
                     }
                  }
               }
            }
            backends = found;
         }
         this.secondary = backends;
      }

      String className = (String) ((Map) this.secondary).get(name);
      if (className == null) {
         return null;
      }

      // failure messages are built but never logged
      try {
         return (CctBackendFactory) Class.forName(className).asSubclass(CctBackendFactory.class)
               .getDeclaredConstructor().newInstance();
      } catch (ClassNotFoundException e) {
         new StringBuilder("Class ").append(className).append(" is not found.");
      } catch (IllegalAccessException e) {
         new StringBuilder("Could not instantiate ").append(className).append(".");
      } catch (InstantiationException e) {
         new StringBuilder("Could not instantiate ").append(className).append(".");
      } catch (NoSuchMethodException e) {
         "Could not instantiate ".concat(className);
      } catch (InvocationTargetException e) {
         "Could not instantiate ".concat(className);
      }
      // Any reflection failure yields null, the same as an unknown name.
      return null;
   }

   /**
    * A no-argument constructor is preferred, even for collection types. Otherwise a collection or
    * map factory is chosen, and ImageBinder handles everything else.
    */
   public ObjectFactory getObjectFactory(TypeReference typeReference) {
      Type type = typeReference.type;
      Class rawType = typeReference.rawType;
      Map registered = (Map) this.primary;
      // A type or raw type already present in the map is rejected. In kind 16 the map is empty, so
      // this never throws.
      if (registered.get(type) != null) {
         throw new ClassCastException();
      }
      if (registered.get(rawType) != null) {
         throw new ClassCastException();
      }

      ObjectFactory factory = null;
      ContextProvider defaultConstructor = null;
      try {
         AccessibleObject declaredConstructor = rawType.getDeclaredConstructor();
         if (!declaredConstructor.isAccessible()) {
            ((AccessHelper) this.secondary).makeAccessible(declaredConstructor);
         }
         defaultConstructor = new ContextProvider(declaredConstructor, 17);
      } catch (NoSuchMethodException e) {
         // no no-argument constructor, fall back to the collection factories below
      }
      if (defaultConstructor != null) {
         return defaultConstructor;
      }

      if (Collection.class.isAssignableFrom(rawType)) {
         // Subtypes must be tested before their supertypes: SortedSet and EnumSet before Set,
         // ConcurrentNavigableMap before ConcurrentMap.
         if (SortedSet.class.isAssignableFrom(rawType)) {
            factory = new AppSettings(12);
         } else if (EnumSet.class.isAssignableFrom(rawType)) {
            factory = new ContextProvider(type, 18);
         } else if (Set.class.isAssignableFrom(rawType)) {
            factory = new CursorMapper(13);
         } else if (Queue.class.isAssignableFrom(rawType)) {
            factory = new AppSettings(13);
         } else {
            factory = new CursorMapper(14);
         }
      } else if (Map.class.isAssignableFrom(rawType)) {
         if (ConcurrentNavigableMap.class.isAssignableFrom(rawType)) {
            factory = new AppSettings(14);
         } else if (ConcurrentMap.class.isAssignableFrom(rawType)) {
            factory = new AppSettings(10);
         } else if (SortedMap.class.isAssignableFrom(rawType)) {
            factory = new CursorMapper(11);
         } else {
            // A raw Map with no type arguments is treated as having String keys.
            boolean stringKeys = true;
            if (type instanceof ParameterizedType) {
               Type keyType = ((ParameterizedType) type).getActualTypeArguments()[0];
               keyType.getClass();
               Type canonicalKey = TypeUtils.canonicalize(keyType);
               Class keyClass = TypeUtils.getRawType(canonicalKey);
               canonicalKey.hashCode();
               stringKeys = String.class.isAssignableFrom(keyClass);
            }
            if (stringKeys) {
               factory = new CursorMapper(12);
            } else {
               factory = new AppSettings(11);
            }
         }
      }

      if (factory != null) {
         return factory;
      }
      return new ImageBinder(rawType, type);
   }

   @Override
   public StackTraceElement[] trim(StackTraceElement[] stackTrace) {
      // Traces of up to 1024 frames are returned unchanged.
      if (stackTrace.length <= 1024) {
         return stackTrace;
      } else {
         StackTraceElement[] trimmed = stackTrace;
         StackTraceTrimmer[] trimmers = (StackTraceTrimmer[]) this.primary;

         // Only the first trimmer is tried, so the array must hold at least one element. Whatever
         // is still over 1024 frames goes to the CursorMapper fallback.
         for (int i = 0; i < 1; i++) {
            StackTraceTrimmer trimmer = trimmers[i];
            if (trimmed.length <= 1024) {
               break;
            }

            trimmed = trimmer.trim(stackTrace);
         }

         CursorMapper fallback = (CursorMapper) this.secondary;
         return trimmed.length > 1024 ? fallback.trim(trimmed) : trimmed;
      }
   }

   /**
    * Returns the next complete packet, or null at end of stream or when the stream ends mid-page.
    * A packet cut off at the end of the current page is carried into the iterator for the next
    * page and joined there.
    */
   public EncodedEntry findNextPacket() throws IOException {
      InputStream in = (InputStream) this.primary;
      OggPacketIterator packetIt = (OggPacketIterator) this.secondary;
      ContextProvider partialPacket = null;

      if (packetIt != null && packetIt.hasNext()) {
         Object next = ((OggPacketIterator) this.secondary).next();
         if (next instanceof EncodedEntry) {
            return (EncodedEntry) next;
         }
         partialPacket = (ContextProvider) next;
      }

      // scan for the "OggS" capture pattern of the next page
      final int MAX_BYTES_TO_EXAMINE = 64 * 1024;
      int searchPos = 0;
      boolean foundNextPage = false;
      int state = -1;

      // State -1..2 counts how much of "OggS" has matched so far. At most 64 KiB of bytes are
      // examined before giving up with IOException.
      while (searchPos < MAX_BYTES_TO_EXAMINE && !foundNextPage) {
         int next = in.read();
         if (next == -1) {
            return null;
         }

         if (state == -1) {
            state = next == 'O' ? 0 : -1;
         } else if (state == 0) {
            state = next == 'g' ? 1 : -1;
         } else if (state == 1) {
            state = next == 'g' ? 2 : -1;
         } else if (state == 2) {
            if (next == 'S') {
               foundNextPage = true;
            } else {
               state = -1;
            }
         }

         if (!foundNextPage) {
            ++searchPos;
         }
      }

      if (!foundNextPage) {
         throw new IOException(Utils.concatIntStrings(searchPos, "Next ogg packet header not found after searching ", " bytes"));
      }

      // searchPos also counted the 'O', 'g', 'g' bytes of the capture pattern, so 3 is removed to
      // leave only the junk. Example: 5 junk bytes then "OggS" gives 8, reported as 5.
      searchPos -= 3;
      if (searchPos > 0) {
         System.err.println("Warning - had to skip " + searchPos + " bytes of junk data before finding the next packet header");
      }

      try {
         OggPage page = new OggPage(in);
         // A bad checksum only prints a warning; the page is still used.
         if (!page.hasValidChecksum()) {
            System.err.println("Warning - invalid checksum on page " + page.sequenceNumber + " of stream " + Integer.toHexString(page.streamId) + " (" + page.streamId + ")");
         }

         // Replacing the iterator before recursing makes the next call return the first packet of
         // this page. A partial packet read from the old page is passed along so it can be
         // prepended.
         this.secondary = new OggPacketIterator(page, partialPacket);
         return findNextPacket();
      } catch (EOFException e) {
         System.err.println("Warning - data ended mid-page: " + e.getMessage());
         return null;
      }
   }

   @Override
   public Task then(Object input) {
      // Kind 11 returns a task that finishes when logging pending events and sending reports both
      // finish. Kind 12 starts the same work, completes manager.completion, and returns an already
      // finished task. In both, null settings skip the work.
      switch (this.kind) {
         case 11: {
            CachedSettings settings = (CachedSettings) input;
            CrashReportManager manager = ((CrashReportRequest) this.secondary).manager;
            return settings == null
               ? DialogUtils.forResult(null)
               : DialogUtils.whenAll((List) Arrays.asList(new TaskChain[]{
                  CrashReportManager.logPendingEvents(manager),
                  manager.coordinator.sendReports(null, (Executor) this.primary)
               }));
         }
         case 12: {
            CachedSettings settings = (CachedSettings) input;
            MultiTaskCallable callable = (MultiTaskCallable) this.secondary;
            Task result;
            if (settings == null) {
               result = DialogUtils.forResult(null);
            } else {
               ArtLoader owner = (ArtLoader) callable.primaryArg;
               CrashReportManager manager = (CrashReportManager) owner.secondary;
               CrashReportManager.logPendingEvents((CrashReportManager) owner.secondary);
               manager.coordinator.sendReports(null, (Executor) this.primary);
               manager.completion.complete(null);
               result = DialogUtils.forResult(null);
            }

            return result;
         }
         // Any other kind hands the Boolean input to the manager's worker, wrapped in a
         // MultiTaskCallable.
         default:
            return ((CrashReportManager) this.secondary).worker.submit(
               new MultiTaskCallable(2, this, (Boolean) input, false)
            );
      }
   }

   @Override
   public Object get() {
      switch (this.kind) {
         case 22:
            return new ContextFactory((Context) ((ContextProvider) this.primary).value, (ImageBinder) ((ContextProvider) this.secondary).get());
         default:
            return new EventStoreImpl(
               new CursorMapper(24),
               new AppSettings(23),
               StoreConfig.DEFAULT,
               (StoreSchema) ((LazyProvider) this.primary).get(),
               (LazyProvider) this.secondary
            );
      }
   }

   public String getStringResource(String name) {
      Resources resources = (Resources) this.primary;
      int identifier = resources.getIdentifier(name, "string", (String) this.secondary);
      // getIdentifier returns 0 when no string of that name exists in the package, which is mapped
      // to null.
      return identifier == 0 ? null : resources.getString(identifier);
   }

   public void dispatchEvent(String str, String str2, Bundle bundle, long j) {
      try {
         ((zzci) this.primary).zze(str, str2, bundle, j);
      } catch (RemoteException e) {
         AppMeasurementDynamiteService service = (AppMeasurementDynamiteService) this.secondary;
         AnalyticsService analyticsService = service.c;
         if (analyticsService != null) {
            AnalyticsLogger logger = analyticsService.logger;
            AnalyticsService.ensureInitialized(logger);
            logger.warning.log(e, "Event interceptor threw exception");
         }
      }
   }

   public void onAnalyticsEvent(Bundle bundle) {
      Locale locale = Locale.US;
      Objects.toString(bundle);
      Log.isLoggable("FirebaseCrashlytics", 2);
      String eventName = bundle.getString("name");
      // Events without a "name" are ignored; missing params become an empty Bundle.
      if (eventName != null) {
         Bundle params = bundle.getBundle("params");
         if (params == null) {
            params = new Bundle();
         }

         // Events whose "_o" origin is "clx" go to primary, all others go to secondary. A null
         // target drops the event.
         EventReceiver listener = "clx".equals(params.getString("_o"))
            ? (ImageBinder) this.primary
            : (ContextProvider) this.secondary;
         if (listener != null) {
            listener.onEvent(eventName, params);
         }
      }
   }

   @Override
   public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat windowInsetsCompat) {
      InsetsCallback insetsAvoidingCallback = (InsetsCallback) this.primary;
      q_2 initialPadding = (q_2) this.secondary;
      // Padding captured when the listener was set, so insets are added to it instead of
      // compounding on each pass.
      int leftPadding = initialPadding.a;
      int rightPadding = initialPadding.b;
      int bottomPadding = initialPadding.c;
      Insets systemBarInsets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
      Insets gestureInsets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.mandatorySystemGestures());
      BottomSheetBehavior<?> behavior = insetsAvoidingCallback.behavior;
      behavior.w = systemBarInsets.top;
      boolean rtl = com.google.android.material.internal.r_2.b(view);
      int paddingBottom = view.getPaddingBottom();
      int paddingStart = view.getPaddingLeft();
      int paddingEnd = view.getPaddingRight();
      if (behavior.o_2) {
         behavior.v = windowInsetsCompat.getSystemWindowInsetBottom();
         paddingBottom = behavior.v + bottomPadding;
      }

      if (behavior.p) {
         // Under RTL the stored left and right paddings swap sides, while system-bar insets stay
         // on their physical side.
         paddingStart = (rtl ? rightPadding : leftPadding) + systemBarInsets.left;
      }

      if (behavior.q) {
         paddingEnd = systemBarInsets.right + (rtl ? leftPadding : rightPadding);
      }

      ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
      boolean marginChanged = false;
      // Margins are only reassigned when they differ, so setLayoutParams and its layout pass run
      // only on real change.
      if (behavior.s && layoutParams.leftMargin != systemBarInsets.left) {
         layoutParams.leftMargin = systemBarInsets.left;
         marginChanged = true;
      }

      if (behavior.t && layoutParams.rightMargin != systemBarInsets.right) {
         layoutParams.rightMargin = systemBarInsets.right;
         marginChanged = true;
      }

      if (behavior.u && layoutParams.topMargin != systemBarInsets.top) {
         layoutParams.topMargin = systemBarInsets.top;
         marginChanged = true;
      }

      if (marginChanged) {
         view.setLayoutParams(layoutParams);
      }

      view.setPadding(paddingStart, view.getPaddingTop(), paddingEnd, paddingBottom);
      if (insetsAvoidingCallback.gestureInsetsEnabled) {
         behavior.m = gestureInsets.bottom;
      }

      // The behavior is refreshed only when the bottom inset or the gesture inset may have
      // changed.
      if (behavior.o_2 || insetsAvoidingCallback.gestureInsetsEnabled) {
         behavior.p();
      }

      // Insets are returned unconsumed, so children still receive them.
      return windowInsetsCompat;
   }

   @Override
   public void onComplete(TaskChain task) {
      ((Map) ((CleanRequest) this.secondary).pending).remove((TaskCompletionSource) this.primary);
   }

   @Override
   public String toString() {
      switch (this.kind) {
         case 5:
            // Produces "SimpleName{k=v, k2=v2}" from the entries added through addEntry, in
            // insertion order. For example, addEntry(3, "size") contributes "size=3".
            StringBuilder sb = new StringBuilder(100);
            sb.append(this.secondary.getClass().getSimpleName());
            sb.append('{');
            List<String> entries = (List<String>) this.primary;
            int size = entries.size();

            for (int i = 0; i < size; i++) {
               sb.append(entries.get(i));
               if (i < size - 1) {
                  sb.append(", ");
               }
            }

            sb.append('}');
            return sb.toString();
         case 16:
            return this.primary.toString();
         default:
            return super.toString();
      }
   }

   @Override
   public String zza_3(String str) {
      // Yields null when either the outer entry for primary or the inner key is absent.
      Map map = (Map) ((ParameterStore) this.secondary).parameters.get((String) this.primary);
      return (map != null && map.containsKey(str)) ? (String) map.get(str) : null;
   }

   public ArtLoader(int kindParam, boolean unused) {
      this.kind = kindParam;
   }

   public ArtLoader(final Context context, final int kindParam) {
      this.kind = kindParam;
      this.primary = context;
      this.secondary = null;
   }

   public ArtLoader(PlaylistRestoreListener listener) {
      this.kind = 18;
      this.secondary = listener;
   }

   public ArtLoader(Object object, Object secondary, int kind) {
      this.kind = kind;
      this.primary = object;
      this.secondary = secondary;
   }

   public ArtLoader(String str) {
      this.kind = 19;
      this.primary = str;
   }

   @Override
   public void zza(zzall zzall) {
      StringBuilder sb = new StringBuilder("Failed to load URL: ");
      sb.append((String)this.primary);
      sb.append("\n");
      sb.append(zzall.toString());
      String msg = sb.toString();
      zzbzo.zzj(msg);
      UrlLoader adLoader = (UrlLoader)this.secondary;
      // Logs the URL and the error before notifying the loader with null.
      adLoader.zzd(null);
   }

   /**
    * Kind 6 resolves the package that owns this resource, so getStringResource looks up names in
    * that package.
    */
   public ArtLoader(Context context) {
      this.kind = 6;
      v_2.g(context);
      Resources resources = context.getResources();
      this.primary = resources;
      String packageName = resources.getResourcePackageName(Strings.common_google_play_services_unknown_issue);
      this.secondary = packageName;
   }

   @Override
   public boolean zza(String link) {
      Context context = (Context)this.primary;
      String source = (String)this.secondary;
      SafeHandler handler = AppConstants.handler;
      AppConstants constants = AdsCore.instance.appConstants;
      // Always reports the link as handled.
      AppConstants.openLink(context, source, link);
      return true;
   }

   public ArtLoader(WebView webView) {
      this.kind = 23;
      this.secondary = zzcab.zze;
      this.primary = webView;
      Context context = webView.getContext();
      zzbbf.zza(context);
      zzbax intFlag = zzbbf.zziM;
      AdsGlobals globals = AdsGlobals.instance;
      ((Integer)globals.flagReader.zzb(intFlag)).intValue();
      zzbax boolFlag = zzbbf.zziN;
      ((Boolean)globals.flagReader.zzb(boolFlag)).booleanValue();
   }

   public ArtLoader(Object list) {
      this.kind = 5;
      this.secondary = list;
      this.primary = new ArrayList();
   }

   /**
    * Kind 15 holds two counters, and kind 16 provides the empty map and AccessHelper used by
    * getObjectFactory. Every other kind gets a SparseIntArray paired with AvailabilityChecker.
    */
   public ArtLoader(int kindParam) {
      this.kind = kindParam;
      switch (this.kind) {
         case 15:
            this.primary = new AtomicInteger();
            this.secondary = new AtomicInteger();
            break;
         case 16:
            Map emptyMap = Collections.EMPTY_MAP;
            this.secondary = AccessHelper.INSTANCE;
            this.primary = emptyMap;
            break;
         default:
            AvailabilityChecker checker = AvailabilityChecker.INSTANCE;
            this.primary = new SparseIntArray();
            this.secondary = checker;
      }
   }

   public ArtLoader(StackTraceTrimmer[] trimmers) {
      this.kind = 25;
      this.secondary = new CursorMapper(22);
      this.primary = trimmers;
   }

   public ArtLoader(Context context, FilteredBitmapDrawable placeholder) {
      this.kind = 2;
      // The application context is stored, so the loader does not retain a shorter-lived context
      // that was passed in.
      Context appContext = context.getApplicationContext();
      this.primary = appContext;
      this.secondary = placeholder;
   }

   /**
    * Kind 3 detects the Unity string resource first, then a Flutter asset, and leaves both fields
    * null if neither is found.
    */
   public ArtLoader(final ArtLoader commonSettings) {
      this.kind = 3;
      final Context context = (Context) commonSettings.primary;
      final int id = StreamUtils.getResourceId(context, "com.google.firebase.crashlytics.unity_version", "string");
      if (id != 0) {
         this.primary = "Unity";
         this.secondary = context.getResources().getString(id);
         Log.isLoggable("FirebaseCrashlytics", 2);
      } else {
         boolean flutterFound = false;
         if (context.getAssets() != null) {
            try {
               // Opening the asset only tests that it exists; the stream is closed at once.
               final InputStream open = context.getAssets().open("flutter_assets/NOTICES.Z");
               if (open != null) {
                  open.close();
               }
               flutterFound = true;
            }
            catch (IOException ex) {
               flutterFound = false;
            }
         }
         if (flutterFound) {
            this.primary = "Flutter";
            this.secondary = null;
            Log.isLoggable("FirebaseCrashlytics", 2);
         }
         else {
            this.primary = null;
            this.secondary = null;
         }
      }
   }

   public ArtLoader(CrashReportRequest request, Executor executor, String unused) {
      this.kind = 11;
      this.secondary = request;
      this.primary = executor;
   }
}
