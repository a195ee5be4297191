package app.heartbeat;

import ads.client.AdsGlobals;
import adsutil.AppConstants;
import app.core.LogHelper;
import animation.AnimatorEndListener;
import app.artwork.AlbumArtInfo;
import app.artwork.ArtistInfo;

import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.core.os.ParcelableCompatCreatorCallbacks;
import androidx.core.util.Preconditions;

import com.google.android.gms.ads.internal.overlay.zzc;
import com.google.android.gms.internal.ads.zzbbf;
import com.google.android.gms.internal.ads.zzbzo;
import com.google.android.material.internal.q_2;
import com.google.android.material.internal.r_2;
import com.google.android.material.tabs.TabLayout;
import com.ixvivio.bpcommon.util.BPUtils;
import com.ixvivio.bpcommon.view.FixedViewPagerOld;

import continuation.TaskContinuation;
import creators.ParcelCreator;

import fm.last.api.WSError;

import geometry.Bounds;
import app.helpers.M3uFormatter;
import interpolation.MathUtils;

import loader.ComparisonProvider;
import app.util.DialogUtils;
import loader.LoaderHelper;
import loader.SettingsCacheEntry;
import loader.VersionProvider;

import mapping.CursorMapper;
import metadata.StorageListener;
import overlay.ClickTracker;
import overlay.LaunchCallback;
import parsers.InfoParser;

import scheduling.ConstraintFlag;
import scheduling.PriorityConfig;
import scheduling.SchedulerConfig;

import app.settings.CachedSettings;
import app.settings.SettingsFlags;
import app.settings.SettingsParser;

import stacktrace.StackTraceFilter;
import tabview.TabContentView;
import tasks.MetadataSource;
import tasks.Task;
import time.Clock;
import transport.Priority;
import xml.XmlUtils;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

import org.json.JSONObject;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * One class serves many unrelated callback roles. construct() changes with kind, and the
 * constructors fix kind at 5 or 24 for their cases.
 */
public class AppSettings implements ParcelableCompatCreatorCallbacks, VersionProvider, ComparisonProvider, MetadataSource, AnimatorEndListener, TaskContinuation, StorageListener, Clock, SettingsParser, StackTraceFilter, ParcelCreator {
    public static AppSettings secondaryInstance;
    public static AppSettings defaultInstance;
    public final int kind;

    /**
     * A null view yields an empty rectangle at the origin.
     */
    public static RectF getTabBounds(TabLayout tabLayout, View view) {
        if (view == null) {
            return new RectF();
        }
        // When F is false and the view is a TabContentView, the box is content-sized and centred
        // on the view. Its width is at least r_2.a(context, 24). With left 100, right 300 and
        // content width 40, centerX is 200 and the box spans 180 to 220. Integer halves make an
        // odd width of 41 come out 40 wide.
        if (!tabLayout.F && view instanceof TabContentView) {
            TabContentView tabContentView = (TabContentView)view;
            int contentWidth = tabContentView.getContentWidth();
            int contentHeight = tabContentView.getContentHeight();
            int minWidth = (int)r_2.a(tabContentView.getContext(), 24);
            if (contentWidth < minWidth) {
                contentWidth = minWidth;
            }
            int centerX = (tabContentView.getLeft() + tabContentView.getRight()) / 2;
            int centerY = (tabContentView.getTop() + tabContentView.getBottom()) / 2;
            return new RectF((float)(centerX - contentWidth / 2), (float)(centerY - contentHeight / 2), (float)(centerX + contentWidth / 2), (float)(centerY + contentHeight / 2));
        }
        return new RectF((float)view.getLeft(), (float)view.getTop(), (float)view.getRight(), (float)view.getBottom());
    }

    public AppSettings(int kind) {
        this.kind = kind;
    }

    public AppSettings(int[] values, ValueAnimator animator) {
        this.kind = 5;
    }

    public AppSettings(Bounds first, Bounds second) {
        this.kind = 24;
        first.getClass();
        second.getClass();
        boolean valid = 0.0f <= 0.0f;
        Preconditions.checkArgument((boolean)valid);
    }

    @Override
    public long getTime() {
        // elapsedRealtime is monotonic and counts deep sleep, so changing the wall clock does not
        // move it.
        return SystemClock.elapsedRealtime();
    }

    @Override
    public int localVersion(Context context, String moduleId) {
        return LoaderHelper.getLocalVersion(context, moduleId);
    }

    @Override
    public int remoteVersion(Context context, String moduleId, boolean forceStaging) {
        return LoaderHelper.getRemoteVersion(context, moduleId, forceStaging);
    }

    @Override
    public void write(String message, long timestamp) {
    }

    @Override
    public String readText() {
        return null;
    }

    @Override
    public void close() {
    }

    @Override
    public Task then(Object object) {
        Object result = (Void)object;
        result = Boolean.valueOf((boolean)true);
        return DialogUtils.completed(result);
    }

    @Override
    public CachedSettings parse(CursorMapper cursorMapper, JSONObject jsonObject) {
        return AppSettings.createDefaultConfig(cursorMapper);
    }

    /**
     * Collapses repeating cycles in a stack trace. lastIndex holds the last position where each
     * frame started a run. A frame seen before at start marks a cycle of length index - start, and
     * it is a repeat when the next length frames equal that run. The first nine repeats in a row
     * are kept and later ones are dropped. Any non-repeating frame resets the count. A 30-frame
     * trace of A B repeated 15 times keeps the first pair plus 9 repeats, giving 20 frames.
     */
    @Override
    public StackTraceElement[] trim(StackTraceElement[] elements) {
        int repeatCount = 1;
        HashMap<StackTraceElement, Integer> lastIndex = new HashMap<StackTraceElement, Integer>();
        StackTraceElement[] buffer = new StackTraceElement[elements.length];
        int size = 0;
        int index = 0;
        while (index < elements.length) {
            StackTraceElement element = elements[index];
            Integer previous = (Integer)lastIndex.get(element);
            // a repeat is a run that matches the run ending right before it
            boolean repeated = false;
            int next = index;
            if (previous != null) {
                int start = previous;
                int length = index - start;
                // A cycle cut off by the end of the array is not a repeat. Its frames are copied
                // one by one.
                if (index + length <= elements.length) {
                    repeated = true;
                    for (int offset = 0; offset < length; ++offset) {
                        if (!elements[start + offset].equals((Object)elements[index + offset])) {
                            repeated = false;
                            break;
                        }
                    }
                }
            }
            if (repeated) {
                int length = index - previous;
                if (repeatCount < 10) {
                    System.arraycopy(elements, index, buffer, size, length);
                    size += length;
                    ++repeatCount;
                }
                // Skips to the last frame of the matched run, so the loop resumes right after it.
                next = index + length - 1;
            } else {
                buffer[size] = elements[index];
                ++size;
                repeatCount = 1;
            }
            lastIndex.put(element, index);
            index = next + 1;
        }
        StackTraceElement[] trimmed = new StackTraceElement[size];
        System.arraycopy(buffer, 0, trimmed, 0, size);
        // The input array itself is returned when nothing was dropped.
        if (size < elements.length) {
            return trimmed;
        }
        return elements;
    }

    @Override
    public Object construct() {
        // Kind 10 gives a ConcurrentHashMap, 11 a LinkedHashMap, 12 a TreeSet and 13 an ArrayDeque
        // (it falls out of the switch). Every other kind gives a ConcurrentSkipListMap.
        switch (this.kind) {
            default: {
                return new ConcurrentSkipListMap();
            }
            case 10: {
                return new ConcurrentHashMap();
            }
            case 11: {
                return new LinkedHashMap();
            }
            case 12: {
                return new TreeSet();
            }
            case 13: 
        }
        return new ArrayDeque();
    }

    @Override
    public Object createFromParcel(Parcel parcel, ClassLoader classLoader) {
        FixedViewPagerOld.SavedState state = new FixedViewPagerOld.SavedState(parcel);
        // A null class loader falls back to the loader of SavedState.
        ClassLoader loader = classLoader == null ? FixedViewPagerOld.SavedState.class.getClassLoader() : classLoader;
        // Position is read before adapter state, so the writing side must use the same order.
        state.position = parcel.readInt();
        state.adapterState = parcel.readParcelable(loader);
        return state;
    }

    @Override
    public q_2 compare(Context context, String moduleId, VersionProvider versionProvider) {
        q_2 result = new q_2();
        result.a = versionProvider.localVersion(context, moduleId);
        result.b = versionProvider.remoteVersion(context, moduleId, true);
        int local = result.a;
        if (local == 0 && result.b == 0) {
            result.c = 0;
            return result;
        }
        if (local >= result.b) {
            result.c = -1;
            return result;
        }
        result.c = 1;
        return result;
    }

    @Override
    public Object[] newArray(int size) {
        return new FixedViewPagerOld.SavedState[size];
    }

    public static CachedSettings createDefaultConfig(CursorMapper cursorMapper) {
        SettingsCacheEntry settingsCacheEntry = new SettingsCacheEntry(8);
        SettingsFlags settingsFlags = new SettingsFlags(true, false, false);
        // 3,600,000 ms puts this timestamp one hour after now.
        long settingsResponseTime = System.currentTimeMillis() + 3600000;

        return new CachedSettings(
            settingsResponseTime,
            settingsCacheEntry,
            settingsFlags,
            10.0d,
            1.2d,
            60
        );
    }

    @Override
    public Object get() {
        // Each config is given in ms: 30,000 is 30 s, 1,000 is 1 s, and 86,400,000 is 24 h.
        // VERY_LOW alone carries the DEVICE_IDLE flag.
        CursorMapper cursorMapper = new CursorMapper(24);
        HashMap<Priority, PriorityConfig> configs = new HashMap<Priority, PriorityConfig>();
        Set<ConstraintFlag> set = Collections.emptySet();
        if (set == null) {
            throw new NullPointerException("Null flags");
        }
        configs.put(Priority.DEFAULT, new PriorityConfig(30000L, 86400000L, set));
        if (set == null) {
            throw new NullPointerException("Null flags");
        }
        configs.put(Priority.HIGHEST, new PriorityConfig(1000L, 86400000L, set));
        if (set == null) {
            throw new NullPointerException("Null flags");
        }
        ConstraintFlag[] flags = new ConstraintFlag[]{ConstraintFlag.DEVICE_IDLE};
        Set<ConstraintFlag> idleFlags = Collections.unmodifiableSet(new HashSet<ConstraintFlag>(Arrays.asList(flags)));
        if (idleFlags == null) {
            throw new NullPointerException("Null flags");
        }
        configs.put(Priority.VERY_LOW, new PriorityConfig(86400000L, 86400000L, idleFlags));
        // Keys are Priority values, so the count matches only when every priority has an entry. A
        // new Priority value must get one here or this throws.
        if (configs.keySet().size() < Priority.values().length) {
            throw new IllegalStateException("Not all priorities have been configured");
        }
        new HashMap<>();
        return new SchedulerConfig(cursorMapper, configs);
    }

    public static final boolean launchIntent(Context context, Intent intent, ClickTracker clickTracker, LaunchCallback launchCallback, boolean useUriHandler) {
        // Through the URI handler, success means result code 5 only. A missing activity maps to 6,
        // and the callback gets the code either way.
        if (useUriHandler) {
            Uri data = intent.getData();
            int result;
            try {
                result = AppConstants.resolveUriResult(context, data);
                // The click is recorded only when launching did not throw.
                if (clickTracker != null) {
                    clickTracker.recordClick();
                }
            }
            catch (ActivityNotFoundException activityNotFoundException) {
                zzbzo.zzj(activityNotFoundException.getMessage());
                result = 6;
            }
            if (launchCallback != null) {
                launchCallback.onUriResult(result);
            }
            return result == 5;
        }
        try {
            LogHelper.logLong("Launching an intent: " + intent.toURI());
            AppConstants.startIntent(context, intent);
            if (clickTracker != null) {
                clickTracker.recordClick();
            }
            if (launchCallback != null) {
                launchCallback.onLaunch(true);
            }
            return true;
        }
        catch (ActivityNotFoundException activityNotFoundException) {
            zzbzo.zzj(activityNotFoundException.getMessage());
            if (launchCallback != null) {
                launchCallback.onLaunch(false);
            }
            return false;
        }
    }

    public static final boolean handleOpenGmsg(Context context, zzc adOverlay, ClickTracker clickTracker, LaunchCallback launchCallback) {
        int flags = 0;
        if (adOverlay == null) {
            zzbzo.zzj("No intent data for launcher overlay.");
            return false;
        }
        String packageName = adOverlay.f;
        String mimeType = adOverlay.e;
        boolean useUriHandler = adOverlay.l;
        String componentName = adOverlay.g;
        String url = adOverlay.d;
        zzbbf.zza(context);
        Intent intent = adOverlay.j;
        // A ready-made intent takes precedence, and URL, type, package, component and flags are
        // then ignored.
        if (intent != null) {
            return AppSettings.launchIntent(context, intent, clickTracker, launchCallback, useUriHandler);
        }
        intent = new Intent();
        // Without a prebuilt intent a URL is required, otherwise nothing is launched.
        if (TextUtils.isEmpty((CharSequence)url)) {
            zzbzo.zzj("Open GMSG did not contain a URL.");
            return false;
        }
        if (!TextUtils.isEmpty((CharSequence)mimeType)) {
            intent.setDataAndType(Uri.parse((String)url), mimeType);
        } else {
            intent.setData(Uri.parse((String)url));
        }
        intent.setAction("android.intent.action.VIEW");
        if (!TextUtils.isEmpty((CharSequence)packageName)) {
            intent.setPackage(packageName);
        }
        if (!TextUtils.isEmpty((CharSequence)componentName)) {
            // The component must be "package/class". The split stops at the first slash, so the
            // class part may contain more slashes.
            String[] parts = componentName.split("/", 2);
            if (parts.length < 2) {
                zzbzo.zzj("Could not parse component name from open GMSG: ".concat(String.valueOf(componentName)));
                return false;
            }
            intent.setClassName(parts[0], parts[1]);
        }
        String intentFlags = adOverlay.h;
        if (!TextUtils.isEmpty((CharSequence)intentFlags)) {
            try {
                // Flags are parsed as a decimal int. An unparsable value leaves flags at 0, so
                // nothing extra is added.
                flags = Integer.parseInt(intentFlags);
            }
            catch (NumberFormatException numberFormatException) {
                zzbzo.zzj("Could not parse intent flags.");
            }
            intent.addFlags(flags);
        }
        AdsGlobals globals = AdsGlobals.instance;
        if (((Boolean)globals.settings.zzb(zzbbf.zzeg)).booleanValue()) {
            // 268435456 is FLAG_ACTIVITY_NEW_TASK (0x10000000).
            intent.addFlags(268435456);
            intent.putExtra("android.support.customtabs.extra.user_opt_out", true);
        } else if (((Boolean)globals.settings.zzb(zzbbf.zzef)).booleanValue()) {
            AppConstants.prepareIntent(context, intent);
        }
        return AppSettings.launchIntent(context, intent, clickTracker, launchCallback, useUriHandler);
    }

    public void updateIndicatorBounds(TabLayout tabLayout, View view, View nextView, float fraction, Drawable drawable) {
        RectF tabBounds = AppSettings.getTabBounds(tabLayout, view);
        RectF tabBounds2 = AppSettings.getTabBounds(tabLayout, nextView);
        // Only the horizontal edges move between the two tabs by fraction. Top and bottom keep the
        // drawable's current bounds, and every edge is truncated to int.
        drawable.setBounds(MathUtils.lerp(fraction, (int)tabBounds.left, (int)tabBounds2.left), drawable.getBounds().top, MathUtils.lerp(fraction, (int)tabBounds.right, (int)tabBounds2.right), drawable.getBounds().bottom);
    }

    public AlbumArtInfo getAlbumInfo(String artist, String album) {
        // Null artist or album is left out of the request. autocorrect is always sent as "1".
        HashMap<String, String> params = this.baseParams("album.getInfo");
        if (artist != null) {
            params.put("artist", artist);
        }
        if (album != null) {
            params.put("album", album);
        }
        params.put("autocorrect", "1");
        return (AlbumArtInfo)M3uFormatter.callLastFmApi(params, "album", new InfoParser(0));
    }

    public ArtistInfo getArtistInfo(String artist, String mbid) {
        HashMap hashMap = this.baseParams("artist.getInfo");
        if (artist != null) {
            hashMap.put("artist", artist);
        }
        if (mbid != null) {
            hashMap.put("mbid", mbid);
        }
        hashMap.put("autocorrect", "1");
        try {
            // ru, fr, de and es are sent as they are, pt or pt-br is sent as pt, and any other
            // language falls back to en. A failure reading the locale also gives en.
            String language = Locale.getDefault().getLanguage();
            if (language.equalsIgnoreCase("ru")) {
                hashMap.put("lang", language);
            } else if (language.equalsIgnoreCase("fr")) {
                hashMap.put("lang", language);
            } else if (language.equalsIgnoreCase("de")) {
                hashMap.put("lang", language);
            } else if (language.equalsIgnoreCase("es")) {
                hashMap.put("lang", language);
            } else if (!language.equalsIgnoreCase("pt") && !language.equalsIgnoreCase("pt-br")) {
                hashMap.put("lang", "en");
            } else {
                hashMap.put("lang", "pt");
            }
        }
        catch (Exception exception) {
            hashMap.put("lang", "en");
        }
        try {
            return (ArtistInfo)M3uFormatter.callLastFmApi(hashMap, "artist", new InfoParser(1));
        }
        catch (DOMException dOMException) {
            BPUtils.reportError(dOMException);
            return null;
        }
    }

    /**
     * Every request carries method and api_key, and callers add the rest of the parameters.
     */
    public HashMap baseParams(String method) {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("method", method);
        hashMap.put("api_key", "YOUR_LASTFM_API_KEY");
        return hashMap;
    }

    public AlbumArtInfo[] searchAlbums(String album) {
        try {
            HashMap params = this.baseParams("album.search");
            if (album != null) {
                params.put("album", album);
            }
            String response = XmlUtils.buildUrl(params);
            Document document;
            try {
                document = XmlUtils.parseDocument(response);
            }
            catch (SAXException sAXException) {
                throw new IOException(sAXException.getMessage());
            }
            Node root = XmlUtils.findChild(document, "lfm");
            // The root lfm element's status must contain "ok". Otherwise a missing error element
            // gives null, and a present one is thrown as a WSError with method, message and code.
            if (!root.getAttributes().getNamedItem("status").getNodeValue().contains("ok")) {
                Node errorNode = XmlUtils.findChild(root, "error");
                String code = null;
                if (errorNode == null) {
                    return null;
                }
                String method = (String)params.get("method");
                String message = XmlUtils.getText(errorNode);
                NamedNodeMap attributes = errorNode.getAttributes();
                if (attributes != null) {
                    Node codeItem = attributes.getNamedItem("code");
                    if (codeItem != null && codeItem.getNodeValue() != null) {
                        code = codeItem.getNodeValue();
                    }
                }
                Integer errorCode = Integer.parseInt(code);
                WSError error = new WSError();
                error.c = method;
                error.d = message;
                error.e = errorCode;
                throw error;
            }
            // Type 1 is Node.ELEMENT_NODE, so text and whitespace nodes are skipped.
            Node[] nodes = XmlUtils.getChildElements(XmlUtils.findChild(XmlUtils.findChild(root, "results"), "albummatches"), (short) 1);
            InfoParser parser = new InfoParser(0);
            ArrayList results = new ArrayList(nodes.length);
            for (Node node : nodes) {
                AlbumArtInfo info = parser.parseAlbum(node);
                // Albums without variants are dropped, so the array can be shorter than the match
                // list.
                if (info.hasVariants()) {
                    results.add(info);
                }
            }
            return (AlbumArtInfo[])results.toArray(new AlbumArtInfo[results.size()]);
        }
        catch (Throwable throwable) {
            // Checked exceptions such as IOException and WSError leave unwrapped even though the
            // method declares none.
            throw AppSettings.<RuntimeException>sneakyThrow(throwable);
        }
    }

    public ArtistInfo[] searchArtists(String artist) {
        try {
            HashMap params = this.baseParams("artist.search");
            if (artist != null) {
                params.put("artist", artist);
            }
            String response = XmlUtils.buildUrl(params);
            Document document;
            try {
                document = XmlUtils.parseDocument(response);
            }
            catch (SAXException sAXException) {
                throw new IOException(sAXException.getMessage());
            }
            Node root = XmlUtils.findChild(document, "lfm");
            if (!root.getAttributes().getNamedItem("status").getNodeValue().contains("ok")) {
                Node errorNode = XmlUtils.findChild(root, "error");
                String code = null;
                if (errorNode == null) {
                    return null;
                }
                String method = (String)params.get("method");
                String message = XmlUtils.getText(errorNode);
                NamedNodeMap attributes = errorNode.getAttributes();
                if (attributes != null) {
                    Node codeItem = attributes.getNamedItem("code");
                    if (codeItem != null && codeItem.getNodeValue() != null) {
                        code = codeItem.getNodeValue();
                    }
                }
                Integer errorCode = Integer.parseInt(code);
                WSError error = new WSError();
                error.c = method;
                error.d = message;
                error.e = errorCode;
                throw error;
            }
            Node[] nodes = XmlUtils.getChildElements(XmlUtils.findChild(XmlUtils.findChild(root, "results"), "artistmatches"), (short) 1);
            InfoParser parser = new InfoParser(1);
            ArrayList results = new ArrayList();
            for (Node node : nodes) {
                // Unlike album search, every artist match is kept.
                results.add(parser.parseArtist(node));
            }
            return (ArtistInfo[])results.toArray(new ArtistInfo[results.size()]);
        }
        catch (Throwable throwable) {
            throw AppSettings.<RuntimeException>sneakyThrow(throwable);
        }
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased and unchecked, so the original throwable is thrown unchanged and
        // nothing is returned.
        throw (T) thrown;
    }
}
