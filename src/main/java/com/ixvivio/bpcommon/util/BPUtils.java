/*
 * Shared static helpers for the music player's screens: window and view styling, crossfading
 * backgrounds, bitmap extraction and blurring, storage folders, file copying, toasts and dialogs,
 * and small string and collection checks. Background art flows from a drawable through
 * getBitmapFromDrawable, a crop, and blurBitmapSafely (RenderScript first, the stack blur in
 * fastBlur as fallback) into an OffsetBitmapDrawable. Crossfade helpers chain through a
 * CrossfadeDrawable's second layer, so repeated fades replace the previous target instead of
 * nesting. Shared state lives in static fields: the executors, a lazily created RenderScript and
 * blur script, and the cached auto-open preference. Failures go to reportError, and the methods
 * near the end delegate to earlier ones under other names.
 */
package com.ixvivio.bpcommon.util;

import app.task.Utils;

import app.drawable.FilteredBitmapDrawable;
import app.drawable.OffsetBitmapDrawable;

import app.ui2.AccentColorUtils;
import app.ui2.CrossfadeDrawable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.FragmentActivity;

import crash.CrashReporter;

import com.ixvivio.bpcommon.activity.LockscreenActivity;
import com.musicplayer.blackplayerfree.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.widget.Snackbar2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.ui4.BaseSettingsActivity;
import app.ui4.CollageDrawable;
import app.ui4.NoOpClickListener2;
import app.ui4.MainActivityBase;
import app.ui4.Refreshable;
import app.ui4.TagEditorFragment;

import app.ui5.DialogButtonListener;

import app.media.Track;

import app.library.ActivityLauncher;
import app.library.AlbumArtHelper;
import app.library.ArtworkLoader;
import app.library.DialogClickListener2;
import app.library.ExtraWorkerThreadFactory;
import app.library.LibraryHelper;
import app.library.Prefs;
import app.library.RecyclableBitmapDrawable;
import app.library.TypefaceLoader;

public abstract class BPUtils {
    /**
     * Each flag is set once in the static block from Build.VERSION.SDK_INT and is true when the
     * running API level is at least the number in its name.
     */
    public static final boolean sdkAtLeast22;
    public static final boolean sdkAtLeast23;
    public static final boolean sdkAtLeast24;
    public static final boolean sdkAtLeast26;
    public static final boolean sdkAtLeast28;
    public static final boolean sdkAtLeast29;
    public static final boolean sdkAtLeast30;
    public static final boolean sdkAtLeast31;
    public static final boolean sdkAtLeast33;
    public static final boolean sdkAtLeast34;
    // The same SDK checks under the names other code uses.
    public static final boolean kitKatOrHigher;
    public static final boolean GE_5;
    public static final boolean isLollipop;
    public static final boolean isMarshmallow;
    public static final boolean sdkAtLeastN;
    public static final boolean sdkAtLeast25;
    public static final boolean sdkAtLeastO;
    /** The "external_primary" MediaStore volume exists from API 29. */
    public static final boolean useExternalPrimary;
    /** StorageManager.getStorageVolumes exists from API 24. */
    public static final boolean useStorageVolumes;
    public static final boolean DEBUG = false;
    // Defaults of preferences and list options.
    public static final boolean animationsDefault = true;
    public static final boolean defaultShowAllNeverPlayed = false;
    public static final boolean dimIcons = false;
    public static final boolean dynamicGridColumns = true;
    public static final boolean gridColumnsEnabled = true;
    public static final boolean showOverflowByDefault = true;
    public static final boolean showQuickNavDefault = true;
    public static final boolean storageScanEnabled = true;
    /**
     * Fixed pool of five threads from ExtraWorkerThreadFactory; its unbounded queue means extra
     * tasks wait in line and are never rejected.
     */
    public static final ThreadPoolExecutor backgroundExecutor;
    /**
     * Runs its tasks one at a time, in submission order, on its own thread.
     */
    public static final ExecutorService singleThreadExecutor;
    /**
     * A second single-thread queue, separate from singleThreadExecutor, so tasks here do not wait
     * behind tasks there.
     */
    public static final ExecutorService backupSingleThreadExecutor;
    /**
     * Cached value of the "auto_open_nowplaying" preference, read by openNowPlayingIfNeeded.
     */
    public static boolean autoOpenNowPlaying;
    /**
     * Set once the preference has been read, so later calls reuse the cached value until this is
     * cleared.
     */
    public static boolean autoOpenNowPlayingLoaded;
    /**
     * Used by createBackgroundDrawableWithParams to darken blurred album art.
     */
    public static final LightingColorFilter darkColorFilter;
    /**
     * Reused only on the API 23+ main-thread path of blurBitmap, where it is created on first use.
     */
    public static ScriptIntrinsicBlur blurScript;
    /**
     * Created on the first blurBitmap call from any thread and kept for the life of the process.
     */
    public static RenderScript renderScript;
    
    static {
        sdkAtLeast22 = Build.VERSION.SDK_INT >= 22;
        sdkAtLeast23 = Build.VERSION.SDK_INT >= 23;
        sdkAtLeast24 = Build.VERSION.SDK_INT >= 24;
        sdkAtLeast26 = Build.VERSION.SDK_INT >= 26;
        sdkAtLeast28 = Build.VERSION.SDK_INT >= 28;
        sdkAtLeast29 = Build.VERSION.SDK_INT >= 29;
        sdkAtLeast30 = Build.VERSION.SDK_INT >= 30;
        sdkAtLeast31 = Build.VERSION.SDK_INT >= 31;
        sdkAtLeast33 = Build.VERSION.SDK_INT >= 33;
        sdkAtLeast34 = Build.VERSION.SDK_INT >= 34;
        kitKatOrHigher = Build.VERSION.SDK_INT >= 19;
        GE_5 = Build.VERSION.SDK_INT >= 21;
        isLollipop = GE_5;
        isMarshmallow = sdkAtLeast23;
        sdkAtLeastN = sdkAtLeast24;
        sdkAtLeast25 = Build.VERSION.SDK_INT >= 25;
        sdkAtLeastO = sdkAtLeast26;
        useExternalPrimary = sdkAtLeast29;
        useStorageVolumes = sdkAtLeast24;
        final ExtraWorkerThreadFactory threadFactory = new ExtraWorkerThreadFactory();
        // Core and maximum size are both 5, so the pool never grows. The keep-alive of 0 does not
        // apply to core threads by default.
        backgroundExecutor = new ThreadPoolExecutor(5, 5, 0L, TimeUnit.MINUTES,
            new LinkedBlockingQueue<Runnable>(), threadFactory);
        singleThreadExecutor = Executors.newSingleThreadExecutor();
        backupSingleThreadExecutor = Executors.newSingleThreadExecutor();
        BPUtils.autoOpenNowPlaying = false;
        BPUtils.autoOpenNowPlayingLoaded = false;
        // With an add of 0, each channel is multiplied by the filter color's channel divided by
        // 255. That factor is at most 1, so the filter can only darken.
        darkColorFilter = new LightingColorFilter(-10329502, 0);
        BPUtils.renderScript = null;
        BPUtils.blurScript = null;
    }
    
    /**
     * Fades the view's background to the new drawable over duration milliseconds. A view with no
     * background takes the new one at once, and a null view or background leaves everything
     * unchanged.
     */
    public static void addBackgroundLayer(View view, Drawable background, int duration) {
        if (view == null || background == null) {
            return;
        }
        Drawable oldBackground = view.getBackground();
        if (oldBackground == null) {
            view.setBackgroundDrawable(background);
            return;
        }
        // If a fade is already in progress or finished, its second layer (the last target) becomes
        // the start, so each call builds a two-layer drawable rather than wrapping the old
        // crossfade.
        if (oldBackground instanceof CrossfadeDrawable) {
            oldBackground = ((CrossfadeDrawable)oldBackground).getSecondDrawable();
        }
        CrossfadeDrawable newDrawable = new CrossfadeDrawable(new Drawable[] { oldBackground, background });
        view.setBackgroundDrawable(newDrawable);
        newDrawable.startTransition(duration);
    }
    
    /**
     * Only positive amounts are applied; zero or negative leaves the layout params unchanged. The
     * view must already have layout params.
     */
    public static void addHeight(final int add, final View view) {
        if (add > 0) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            params.height += add;
            view.setLayoutParams(params);
        }
    }
    
    /**
     * Negative amounts shrink the margin. The view's params must be MarginLayoutParams, or the
     * cast throws.
     */
    public static void addTopMargin(final int add, final View view) {
        if (view == null) {
            return;
        }
        final ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)view.getLayoutParams();
        final ViewGroup.MarginLayoutParams marginLayoutParams = param;
        marginLayoutParams.topMargin += add;
        view.setLayoutParams((ViewGroup.LayoutParams)param);
    }
    
    /**
     * viewToAdd is added with width -1 and the given height, then existingView gets a
     * RelativeLayout rule pointing at viewToAdd's id. viewToAdd therefore needs a real id before
     * this call.
     */
    public static void addViewBelow(final RelativeLayout parent, final View existingView, final View viewToAdd, final int height) {
        parent.addView(viewToAdd, -1, height);
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)existingView.getLayoutParams();
        params.addRule(3, viewToAdd.getId());
        existingView.setLayoutParams(params);
    }
    
    /**
     * Blurs through ScriptIntrinsicBlur into a new bitmap of the same size and leaves the caller's
     * bitmap unchanged. It can throw, and blurBitmapSafely catches that.
     */
    public static Bitmap blurBitmap(Bitmap input, Context c, int radius) {
        Bitmap bitmapOut;
        // The intrinsic blur accepts radii only up to 25, so larger requests are capped. For
        // example, 40 becomes 25.
        if (radius > 25) {
            radius = 25;
        }
        boolean isConfigARGB8888 = true;
        // The U8_4 element expects four bytes per pixel, so other configs are blurred from an
        // ARGB_8888 copy. That copy is the only bitmap recycled at the end.
        if (!input.getConfig().equals(Bitmap.Config.ARGB_8888)) {
            isConfigARGB8888 = false;
            input = input.copy(Bitmap.Config.ARGB_8888, true);
        }
        bitmapOut = Bitmap.createBitmap(input.getWidth(), input.getHeight(), input.getConfig());
        if (renderScript == null) {
            renderScript = RenderScript.create(c.getApplicationContext());
        }
        // The shared script is used only from the main thread on API 23+, so two threads never
        // drive it at once. Every other call builds a private RenderScript and destroys it in the
        // finally block.
        if (BPUtils.sdkAtLeast23 && isMainThread()) {
            if (blurScript == null) {
                blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            }
            Allocation allocationIn = Allocation.createFromBitmap(renderScript, input);
            Allocation allocationOut = Allocation.createFromBitmap(renderScript, bitmapOut);
            blurScript.setRadius((float)radius);
            blurScript.setInput(allocationIn);
            blurScript.forEach(allocationOut);
            allocationOut.copyTo(bitmapOut);
        }
        else {
            RenderScript rs = RenderScript.create(c.getApplicationContext());
            try {
                ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
                Allocation allocationIn2 = Allocation.createFromBitmap(rs, input);
                Allocation allocationOut2 = Allocation.createFromBitmap(rs, bitmapOut);
                blurScript.setRadius((float)radius);
                blurScript.setInput(allocationIn2);
                blurScript.forEach(allocationOut2);
                allocationOut2.copyTo(bitmapOut);
            }
            finally {
                rs.destroy();
            }
        }
        // Only the temporary copy from the conversion above is recycled. The caller's original
        // input stays usable.
        if (!isConfigARGB8888) {
            input.recycle();
        }
        return bitmapOut;
    }
    
    /**
     * Null input gives null. A RenderScript failure is reported and retried with the software
     * fastBlur, whose result or null is returned.
     */
    public static Bitmap blurBitmapSafely(final Bitmap bitmap, final Context context, final int radius) {
        if (bitmap != null) {
            try {
                return blurBitmap(bitmap, context, radius);
            }
            catch (Throwable t) {
                try {
                    reportError(t);
                    return fastBlur(bitmap, radius);
                }
                catch (OutOfMemoryError Error2) {
                    return null;
                }
                catch (Throwable t2) {
                    reportError(t2);
                    return null;
                }
            }
        }
        return null;
    }
    
    /**
     * Runs only when the "force_english" preference is true. It then sets the Resources' locale
     * from "language_code" (default "en"), so strings loaded afterwards use that language.
     */
    public static void applyForcedLanguage(final Activity activity) {
        if (PreferenceManager.getDefaultSharedPreferences((Context)activity).getBoolean("force_english", false)) {
            final String lang = PreferenceManager.getDefaultSharedPreferences((Context)activity).getString("language_code", "en");
            if (!isStringEmpty(lang)) {
                try {
                    final Resources res = activity.getResources();
                    final DisplayMetrics dm = res.getDisplayMetrics();
                    final Configuration conf = res.getConfiguration();
                    // "pt-BR" and "pt_BR" both become language "pt" with country "BR", and "de"
                    // becomes a language-only locale. A code ending in the separator, such as
                    // "en-", splits into one element, so spl[1] throws, and the catch below
                    // reports it.
                    if (lang.contains("-")) {
                        final String[] spl = lang.split("-");
                        conf.locale = new Locale(spl[0], spl[1]);
                    }
                    else if (lang.contains("_")) {
                        final String[] spl2 = lang.split("_");
                        conf.locale = new Locale(spl2[0], spl2[1]);
                    }
                    else {
                        conf.locale = new Locale(lang);
                    }
                    res.updateConfiguration(conf, dm);
                }
                catch (Throwable t) {
                    reportError(t);
                }
            }
        }
    }
    
    /**
     * Matches by identity or equals, so a null name finds only null slots. A null array throws.
     */
    public static boolean arrayContains(final Object[] array, final Object name) {
        if (name == null) {
            for (int length = array.length, i = 0; i < length; ++i) {
                if (array[i] == null) {
                    return true;
                }
            }
            return false;
        }
        for (int length2 = array.length, j = 0; j < length2; ++j) {
            if (array[j] == name || name.equals(array[j])) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Drops the image and list caches, then asks the VM to collect what they held.
     */
    public static void clearCaches() {
        clearImageCaches();
        System.gc();
    }

    /**
     * Empties every cache that exists and skips any that is null. A failure part way through is
     * reported, and the remaining caches stay as they are.
     */
    public static void clearImageCaches() {
        try {
            if (LibraryHelper.cachedAlbumList != null) {
                LibraryHelper.cachedAlbumList.clear();
            }
            if (LibraryHelper.cachedArtistList != null) {
                LibraryHelper.cachedArtistList.clear();
            }
            if (AlbumArtHelper.albumArtCache != null) {
                AlbumArtHelper.albumArtCache.evictAll();
            }
            if (ArtworkLoader.pending != null) {
                ArtworkLoader.pending.clear();
            }
            if (LibraryHelper.cachedPlaylist != null) {
                LibraryHelper.cachedPlaylist.clear();
            }
            if (ArtworkLoader.memoryCache != null) {
                ArtworkLoader.memoryCache.evictAll();
            }
            if (AlbumArtHelper.albumArtCache != null) {
                AlbumArtHelper.albumArtCache.evictAll();
            }
            // Held under the list's own monitor while it is cleared.
            synchronized (AlbumArtHelper.reusableBitmaps) {
                AlbumArtHelper.reusableBitmaps.clear();
            }
        }
        catch (Throwable th) {
            reportError(th);
        }
    }
    
    /**
     * Inflated with no parent, so the root gets layout params only once a list adds it. The title
     * uses the current accent color and the bold typeface.
     */
    public static View createFooterView(final FragmentActivity a) {
        final View footer = LayoutInflater.from((Context)a).inflate(R.layout.listitem_footersmall, (ViewGroup)null);
        final TextView tvFooter = (TextView)footer.findViewById(R.id.tv_footer_title);
        tvFooter.setTextColor(AccentColorUtils.getCurrentAccentColor((Context)a));
        TypefaceLoader.applyBoldTypeface(tvFooter, (Context)a);
        return footer;
    }
    
    public static View createFooterViewWithText(final FragmentActivity a, final int stringRes, final boolean allCaps) {
        final View footer = LayoutInflater.from((Context)a).inflate(R.layout.listitem_footersmall, (ViewGroup)null);
        final TextView tvFooter = (TextView)footer.findViewById(R.id.tv_footer_title);
        if (allCaps) {
            tvFooter.setAllCaps(true);
        }
        tvFooter.setText(stringRes);
        tvFooter.setTextColor(AccentColorUtils.getCurrentAccentColor((Context)a));
        TypefaceLoader.applyBoldTypeface(tvFooter, (Context)a);
        return footer;
    }
    
    /**
     * Doubles both quote kinds and trims, so  It's "x"  becomes It''s ""x"". Null stays null.
     */
    public static String escapeForSql(String st) {
        if (st == null) {
            return null;
        }
        st = st.replace("'", "''");
        st = st.replace("\"", "\"\"");
        return st.trim();
    }
    
    /**
     * Same doubling as escapeForSql but without trimming, so surrounding spaces are kept.
     */
    public static String escapeQuotes(String value) {
        if (value == null) {
            return null;
        }
        value = value.replace("'", "''");
        value = value.replace("\"", "\"\"");
        return value;
    }
    
    public static void logObject(final Object object) {
        if (object == null) {
            return;
        }
        object.toString();
    }
    
    public static void logBitmapInfo(final String bitmapTag, final Bitmap bitmap) {
        if (bitmap == null) {
            final String tag = bitmapTag.concat(" : Input Bitmap was NULL !!!");
            logObject(tag);
            return;
        }
        final String tag = Utils.newBuilderWith(bitmapTag, " : Bitmap Width: ").append(bitmap.getWidth()).append(" Height: ").append(bitmap.getHeight()).toString();
        logObject(tag);
    }
    
    /**
     * Scales by densityDpi / 160. For example, 5 dp at 480 dpi is 15.0 px. Without a context, the
     * dp value is returned unchanged.
     */
    public static float dpToPixels(final float dp, final Context c) {
        if (c == null) {
            return dp;
        }
        return c.getResources().getDisplayMetrics().densityDpi / 160.0f * dp;
    }
    
    /**
     * The product is truncated, not rounded. For example, 5 dp at 420 dpi is 13.125, which becomes
     * 13.
     */
    public static int dpToPixelsInt(final Context c, final int dp) {
        if (c == null) {
            return dp;
        }
        return (int)(c.getResources().getDisplayMetrics().densityDpi / 160.0f * dp);
    }
    
    // Software stack blur, used when RenderScript blurring fails
    public static final Bitmap fastBlur(Bitmap sentBitmap, final int radius) {
        // Zero-width or zero-height input gives null, as does a radius below 1. The result is a
        // mutable copy, and sentBitmap is never modified.
        if (sentBitmap == null || sentBitmap.getWidth() < 1 || sentBitmap.getHeight() < 1) {
            return null;
        }
        final Bitmap bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);
        if (radius < 1) {
            return null;
        }
        // Two passes follow. The horizontal one fills r, g and b per pixel from pix, and the
        // vertical one reads those arrays and writes the final colors back into pix.
        final int w = bitmap.getWidth();
        final int h = bitmap.getHeight();
        final int[] pix = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        final int wm = w - 1;
        final int hm = h - 1;
        final int wh = w * h;
        // div is the window length. For radius 2 it is 5 pixels, weighted 1,2,3,2,1.
        final int div = radius + radius + 1;
        final int[] r = new int[wh];
        final int[] g = new int[wh];
        final int[] b = new int[wh];
        final int[] vmin = new int[Math.max(w, h)];
        // divsum is radius+1, and dv_i = (radius+1)² is the sum of the triangular weights. For
        // radius 2 that is 9 = 1+2+3+2+1.
        final int divsum = div + 1 >> 1;
        final int dv_i = divsum * divsum;
        final int[] dv = new int[256 * dv_i];
        int dv_j = 0;
        // Lookup table for sum / dv_i. Since each channel is at most 255, a weighted sum is at
        // most 255·dv_i, which is below the table size. For radius 2, the largest sum is 2295 and
        // the table has 2304 entries.
        while (dv_j < 256 * dv_i) {
            dv[dv_j] = dv_j / dv_i;
            ++dv_j;
        }
        // Ring buffer holding the RGB of the pixels in the current window. stackpointer marks the
        // center.
        final int[][] stack = new int[div][3];
        final int r2 = radius + 1;
        int yi = 0;
        int yw = 0;
        for (int y = 0; y < h; ++y) {
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            int routsum = 0;
            int goutsum = 0;
            int boutsum = 0;
            int rinsum = 0;
            int ginsum = 0;
            int binsum = 0;
            // Seeds the window for a row. Pixels left of the edge repeat column 0, and pixels
            // right of it repeat the last column. The "out" sums cover the left half including the
            // center, and the "in" sums cover the right half.
            int di = -radius;
            while (di <= radius) {
                final int p = pix[yi + Math.min(wm, Math.max(di, 0))];
                final int[] sir = stack[di + radius];
                // Only RGB is blurred here; alpha is taken back from the copied pixels in the
                // vertical pass.
                sir[0] = (p & 0xFF0000) >> 16;
                sir[1] = (p & 0xFF00) >> 8;
                sir[2] = (p & 0xFF);
                final int rbs = r2 - Math.abs(di);
                rsum += sir[0] * rbs;
                gsum += sir[1] * rbs;
                bsum += sir[2] * rbs;
                if (di > 0) {
                    rinsum += sir[0];
                    ginsum += sir[1];
                    binsum += sir[2];
                }
                else {
                    routsum += sir[0];
                    goutsum += sir[1];
                    boutsum += sir[2];
                }
                ++di;
            }
            int stackpointer = radius;
            int x = 0;
            while (x < w) {
                // The current weighted sum divided by the weight total gives this pixel's blurred
                // value.
                r[yi] = dv[rsum];
                g[yi] = dv[gsum];
                b[yi] = dv[bsum];
                // Sliding right by one: every pixel's weight in the left half drops by one, the
                // leftmost pixel leaves, and the next incoming pixel joins the in sum.
                rsum -= routsum;
                gsum -= goutsum;
                bsum -= boutsum;
                final int stackstart = stackpointer - radius + div;
                final int[] sir2 = stack[stackstart % div];
                routsum -= sir2[0];
                goutsum -= sir2[1];
                boutsum -= sir2[2];
                // Incoming column indexes, clamped to the last column, are worked out on the first
                // row and reused for every later row.
                if (y == 0) {
                    vmin[x] = Math.min(x + radius + 1, wm);
                }
                final int p2 = pix[yw + vmin[x]];
                rinsum += (sir2[0] = (p2 & 0xFF0000) >> 16);
                ginsum += (sir2[1] = (p2 & 0xFF00) >> 8);
                binsum += (sir2[2] = (p2 & 0xFF));
                rsum += rinsum;
                gsum += ginsum;
                bsum += binsum;
                // The center moves one step. The new center's color passes from the in sums to the
                // out sums, because it now gains weight as the window moves.
                stackpointer = (stackpointer + 1) % div;
                final int[] sir3 = stack[stackpointer % div];
                routsum += sir3[0];
                goutsum += sir3[1];
                boutsum += sir3[2];
                rinsum -= sir3[0];
                ginsum -= sir3[1];
                binsum -= sir3[2];
                ++yi;
                ++x;
            }
            yw += w;
        }
        // Vertical pass: the same sliding window, run down each column over the horizontal
        // results.
        int x = 0;
        while (x < w) {
            int rsum = 0;
            int gsum = 0;
            int bsum = 0;
            int routsum2 = 0;
            int goutsum2 = 0;
            int boutsum2 = 0;
            int rinsum2 = 0;
            int ginsum2 = 0;
            int binsum2 = 0;
            // yp starts radius rows above the top. Math.max clamps those rows to row 0, and yp
            // stops advancing at the last row, so short images repeat their edge rows.
            int yp = -radius * w;
            int i = -radius;
            while (i <= radius) {
                final int yi2 = Math.max(0, yp) + x;
                final int[] sir4 = stack[i + radius];
                sir4[0] = r[yi2];
                sir4[1] = g[yi2];
                sir4[2] = b[yi2];
                final int rbs2 = r2 - Math.abs(i);
                rsum += r[yi2] * rbs2;
                gsum += g[yi2] * rbs2;
                bsum += b[yi2] * rbs2;
                if (i > 0) {
                    rinsum2 += sir4[0];
                    ginsum2 += sir4[1];
                    binsum2 += sir4[2];
                }
                else {
                    routsum2 += sir4[0];
                    goutsum2 += sir4[1];
                    boutsum2 += sir4[2];
                }
                if (i < hm) {
                    yp += w;
                }
                ++i;
            }
            yi = x;
            int stackpointer = radius;
            int y = 0;
            while (y < h) {
                // Keeps the original alpha byte and replaces RGB with the two-pass average.
                pix[yi] = ((pix[yi] & 0xFF000000) | (dv[rsum] << 16) | (dv[gsum] << 8) | dv[bsum]);
                rsum -= routsum2;
                gsum -= goutsum2;
                bsum -= boutsum2;
                final int stackstart2 = stackpointer - radius + div;
                final int[] sir5 = stack[stackstart2 % div];
                routsum2 -= sir5[0];
                goutsum2 -= sir5[1];
                boutsum2 -= sir5[2];
                if (x == 0) {
                    // vmin is reused here. On the first column it is rewritten as row offsets
                    // clamped to the last row, before any vertical read uses it.
                    vmin[y] = Math.min(y + r2, hm) * w;
                }
                final int p2 = x + vmin[y];
                rinsum2 += (sir5[0] = r[p2]);
                ginsum2 += (sir5[1] = g[p2]);
                binsum2 += (sir5[2] = b[p2]);
                rsum += rinsum2;
                gsum += ginsum2;
                bsum += binsum2;
                stackpointer = (stackpointer + 1) % div;
                final int[] sir6 = stack[stackpointer];
                routsum2 += sir6[0];
                goutsum2 += sir6[1];
                boutsum2 += sir6[2];
                rinsum2 -= sir6[0];
                ginsum2 -= sir6[1];
                binsum2 -= sir6[2];
                yi += w;
                ++y;
            }
            ++x;
        }
        // The blurred pixels go back into the copy, which is returned.
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }
    
    /**
     * inJustDecodeBounds reads only the header, so no pixel memory is allocated. An empty name or
     * any throwable gives -1, and BitmapFactory itself reports -1 in outWidth when it cannot
     * decode the file.
     */
    public static int getImageWidth(final String fileName) {
        if (!isStringEmpty(fileName)) {
            try {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(fileName, options);
                return options.outWidth;
            }
            catch (Throwable no) {
                return -1;
            }
        }
        return -1;
    }
    
    /**
     * When external storage is mounted, returns the app's Albums folder under it and creates the
     * whole folder set if that folder is missing. A .nomedia file keeps media scanners from
     * indexing the saved art.
     */
    public static File getAlbumsDirectory(final Context c) {
        try {
            final String state = Environment.getExternalStorageState();
            if ("mounted".equals(state)) {
                File storage = Environment.getExternalStorageDirectory();
                if (storage == null) {
                    return null;
                }
                storage = new File(storage.getAbsolutePath() + File.separator + "BlackPlayer" + File.separator + "Albums");
                if (!storage.exists()) {
                    createMusicDirectories();
                }
                createNoMediaFile(storage);
                return storage;
            }
            // When storage is not mounted, the context's external cache folder is used instead.
            // That value may itself be null.
            return c.getExternalCacheDir();
        }
        catch (Throwable th) {
            reportError(th);
            return null;
        }
    }
    
    /**
     * Unlike the albums and thumbnails lookups, an unmounted storage gives null, with no
     * cache-folder fallback.
     */
    public static File getArtistsDirectory() {
        try {
            final String state = Environment.getExternalStorageState();
            if ("mounted".equals(state)) {
                File storage = Environment.getExternalStorageDirectory();
                if (storage != null) {
                    storage = new File(storage.getAbsolutePath() + File.separator + "BlackPlayer" + File.separator + "Artists");
                    if (!storage.exists()) {
                        createMusicDirectories();
                    }
                    return storage;
                }
            }
            return null;
        }
        catch (Throwable th) {
            reportError(th);
            return null;
        }
    }
    
    /**
     * For the bitmap-backed drawable types, returns the bitmap the drawable already holds, not a
     * copy, so recycling the result also affects the drawable. A collage counts only when it holds
     * exactly one bitmap.
     */
    public static Bitmap getBitmapFromDrawable(final Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable)drawable).getBitmap();
        }
        if (drawable instanceof RecyclableBitmapDrawable) {
            return ((RecyclableBitmapDrawable)drawable).bitmap;
        }
        if (drawable instanceof FilteredBitmapDrawable) {
            return ((FilteredBitmapDrawable)drawable).bitmap;
        }
        if (drawable instanceof OffsetBitmapDrawable) {
            return ((OffsetBitmapDrawable)drawable).bitmap;
        }
        if (drawable instanceof CollageDrawable) {
            final ArrayList<Bitmap> collageBitmaps = ((CollageDrawable)drawable).bitmaps;
            if (collageBitmaps != null && collageBitmaps.size() == 1) {
                return collageBitmaps.get(0);
            }
        }
        // Any other drawable is drawn into a new ARGB_8888 bitmap at its intrinsic size. A missing
        // size (zero or negative) becomes 1, so a sizeless drawable yields a 1×1 bitmap.
        int width = drawable.getIntrinsicWidth();
        if (width <= 0) {
            width = 1;
        }
        int height = drawable.getIntrinsicHeight();
        if (height <= 0) {
            height = 1;
        }
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }
    
    /**
     * Always returns a new mutable bitmap that the caller owns. A BitmapDrawable with a null
     * bitmap, or any type not listed, is drawn into a fresh bitmap instead. Offset and collage
     * drawables have no shortcut here.
     */
    public static Bitmap copyBitmapFromDrawable(final Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        try {
            if (drawable instanceof BitmapDrawable) {
                final BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
                if (bitmapDrawable.getBitmap() != null) {
                    return bitmapDrawable.getBitmap().copy(bitmapDrawable.getBitmap().getConfig(), true);
                }
            }
            if (drawable instanceof FilteredBitmapDrawable) {
                final Bitmap filtered = ((FilteredBitmapDrawable)drawable).bitmap;
                if (filtered != null) {
                    return filtered.copy(filtered.getConfig(), true);
                }
            }
            if (drawable instanceof RecyclableBitmapDrawable) {
                final Bitmap recyclable = ((RecyclableBitmapDrawable)drawable).bitmap;
                if (recyclable != null) {
                    return recyclable.copy(recyclable.getConfig(), true);
                }
            }
            int width = drawable.getIntrinsicWidth();
            if (width <= 0) {
                width = 1;
            }
            int height = drawable.getIntrinsicHeight();
            if (height <= 0) {
                height = 1;
            }
            final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bitmap);
            try {
                drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                drawable.draw(canvas);
                return bitmap;
            }
            catch (Exception e) {}
            return null;
        }
        catch (OutOfMemoryError e) {
            // After an out-of-memory error, every image cache is dropped and null is returned,
            // leaving the caller to try again later.
            clearCaches();
            return null;
        }
    }
    
    /**
     * Reads the platform's navigation_bar_height dimension. Devices with a permanent menu key, and
     * platforms without that resource, give 0. The value is the configured size, not proof that a
     * bar is showing.
     */
    public static int getNavigationBarHeight(final Context c) {
        if (c == null) {
            return 0;
        }
        final boolean hasMenuKey = ViewConfiguration.get(c).hasPermanentMenuKey();
        final int id = c.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0 && !hasMenuKey) {
            final int height = c.getResources().getDimensionPixelSize(id);
            return height;
        }
        return 0;
    }
    
    /**
     * Does not check whether storage is mounted. An existing folder is returned as is, a new one
     * gets a .nomedia file, and null comes back when the folder cannot be created.
     */
    public static String getPlaylistsDirectory() {
        final File storage = Environment.getExternalStorageDirectory();
        if (storage != null) {
            File dir = new File(storage.getAbsolutePath() + File.separator + "BlackPlayer" + File.separator + "Playlists");
            if (dir.exists()) {
                return dir.getAbsolutePath();
            }
            if (dir.mkdirs()) {
                createNoMediaFile(dir);
                return dir.getAbsolutePath();
            }
        }
        return null;
    }
    
    /**
     * getSize gives the area available to the app, so a side navigation bar is excluded. A null
     * context gives -1.
     */
    public static int getScreenWidth(final Context c) {
        if (c == null) {
            return -1;
        }
        final WindowManager wm = (WindowManager)c.getSystemService("window");
        final Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        return size.x;
    }
    
    /**
     * 0 when the platform has no status_bar_height dimension. The context must not be null.
     */
    public static int getStatusBarHeight(final Context c) {
        final int id = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            return c.getResources().getDimensionPixelSize(id);
        }
        return 0;
    }
    
    /**
     * Same rules as getAlbumsDirectory, except that an already-existing folder is not given a
     * .nomedia file here.
     */
    public static File getThumbnailsDirectory(final Context c) {
        try {
            final String state = Environment.getExternalStorageState();
            if (state != null && "mounted".equals(state)) {
                File storage = Environment.getExternalStorageDirectory();
                if (storage == null) {
                    return null;
                }
                storage = new File(storage.getAbsolutePath() + File.separator + "BlackPlayer" + File.separator + "Thumbnails");
                if (!storage.exists()) {
                    createMusicDirectories();
                }
                return storage;
            }
            return c.getExternalCacheDir();
        }
        catch (Throwable th) {
            reportError(th);
            return null;
        }
    }
    
    /**
     * Compares the size available to the app with the real display size. Any shortfall on either
     * axis counts as a bar; for example, 1080×2220 against 1080×2340 gives true.
     */
    public static boolean hasNavigationBar(final FragmentActivity a) {
        Display display = ((WindowManager)a.getSystemService("window")).getDefaultDisplay();
        final Point p1 = new Point();
        display.getSize(p1);
        display = ((WindowManager)a.getSystemService("window")).getDefaultDisplay();
        final Point p2 = new Point();
        display.getRealSize(p2);
        return p1.x < p2.x || p1.y < p2.y;
    }
    
    /**
     * Uses powers of 1000. The exponent is the floor of log base 1000, and it picks the prefix
     * letter. For example, 1500 gives exponent 1, which is "1.5 kB", and 999 stays "999 B".
     * String.format uses the default locale, so the decimal mark can be a comma.
     */
    public static String formatFileSize(final long bytes) {
        if (bytes < 1000) {
            return bytes + " B";
        }
        final double size = bytes;
        final double unit = 1000;
        final int exponent = (int)(Math.log(size) / Math.log(unit));
        final String prefix = "" + "kMGTPE".charAt(exponent - 1);
        return String.format("%.1f %sB", Double.valueOf(size / Math.pow(unit, exponent)), prefix);
    }
    
    public static boolean isArrayEmpty(final Object[] array) {
        return array == null || array.length == 0;
    }
    
    public static boolean isCollectionEmpty(final Collection collection) {
        return collection == null || collection.isEmpty();
    }
    
    public static boolean isLongArrayEmpty(final long[] array) {
        return array == null || array.length == 0;
    }
    
    /**
     * Compares only the language code of the default locale.
     */
    public static boolean isEnglishOrNordicLocale() {
        return Locale.getDefault().getLanguage().equals("en") || Locale.getDefault().getLanguage().equals("sv") || Locale.getDefault().getLanguage().equals("no") || Locale.getDefault().getLanguage().equals("dk");
    }
    
    public static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
    
    /**
     * True only when the active network is connected or connecting. A SecurityException or
     * NullPointerException gives false, as does a null context.
     */
    public static boolean isNetworkAvailable(final Context c) {
        if (c == null) {
            return false;
        }
        try {
            final ConnectivityManager connectivityManager = (ConnectivityManager)c.getSystemService("connectivity");
            final NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
        }
        catch (SecurityException se) {}
        catch (NullPointerException np) {}
        return false;
    }
    
    public static boolean isPortrait(final Resources res) {
        return res != null && res.getConfiguration().orientation == 1;
    }
    
    public static boolean isStringEmpty(final String input) {
        return input == null || input.length() == 0;
    }
    
    /**
     * Comma-joins the ids in order with no spaces. For example, {3,7,9} becomes "3,7,9", and an
     * empty array gives "". The flag i skips the comma before the first element.
     */
    public static String mergeArray(final long[] array) {
        final StringBuilder builder = new StringBuilder();
        for (int i = 1, j = 0; j < array.length; ++j) {
            if (i != 0) {
                i = 0;
            }
            else {
                builder.append(",");
            }
            builder.append(array[j]);
        }
        return builder.toString();
    }
    
    /**
     * The web-service URL with its scheme and host taken from the "webservices.url" setting (a
     * system property) when it is set, so the clients can be pointed at another machine.
     */
    public static String webServiceUrl(String url) {
        String host = System.getProperty("webservices.url");
        // Keeps everything from the first slash after "//", so the property value replaces only
        // the scheme and host. The url must contain a slash after its host, or substring(-1)
        // throws.
        return host == null ? url : host + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }

    /**
     * Any failure inside the crash reporter is swallowed, so this call itself never throws.
     */
    public static void reportError(final Throwable t) {
        try {
            CrashReporter.getInstance().recordException(t);
        }
        catch (Throwable th) {}
    }
    
    /**
     * Runs the player's reaction to playback only when the preference is on and the activity is
     * Refreshable. A MainActivityBase also expands the now-playing panel.
     */
    public static void openNowPlayingIfNeeded(final FragmentActivity a) {
        if (a == null) {
            return;
        }
        // The preference is read only on the first call of the process. Later changes to it take
        // effect only if autoOpenNowPlayingLoaded is cleared.
        if (!BPUtils.autoOpenNowPlayingLoaded) {
            BPUtils.autoOpenNowPlayingLoaded = true;
            BPUtils.autoOpenNowPlaying = PreferenceManager.getDefaultSharedPreferences((Context)a).getBoolean("auto_open_nowplaying", false);
        }
        if (BPUtils.autoOpenNowPlaying && a instanceof Refreshable) {
            ((Refreshable)a).onMusicPlayed();
            if (a instanceof MainActivityBase) {
                ((MainActivityBase)a).expandNowPlaying();
            }
        }
    }
    
    /**
     * Copies from into to and returns whether a copy succeeded. A destination that cannot be
     * created, or an existing one that cannot be written while SD-card document access is granted,
     * goes through the document route first. Otherwise, or if that route fails, it falls back to a
     * plain channel copy. renameAfterCopy is passed only to the document route.
     */
    public static boolean copyFile(final Context ctx, final String from, final String to, final boolean renameAfterCopy) {
        boolean fallBack = false;
        final File sourceFile = new File(from);
        final File destinationFile = new File(to);
        sourceFile.length();
        if (!destinationFile.exists()) {
            try {
                if (!destinationFile.createNewFile()) {
                    fallBack = true;
                }
            }
            catch (IOException e2) {
                fallBack = true;
            }
        }
        else if (!destinationFile.canWrite() && TagEditorFragment.hasSdCardAccess(ctx)) {
            fallBack = true;
        }
        // Destination not writable directly: try through the storage access framework
        if (fallBack) {
            try {
                // Any throwable here is swallowed, and control continues to the channel copy
                // below.
                if (TagEditorFragment.hasSdCardAccess(ctx)) {
                    final DocumentFile cloneFileDir = TagEditorFragment.findDocumentFile(ctx, destinationFile.getParentFile(), true);
                    String title = destinationFile.getName();
                    // The document is created from the name without its last extension, and the
                    // MIME type is derived from the extension of to. For example, "song.mp3"
                    // becomes "song" with the MIME type for mp3.
                    if (title.contains(".")) {
                        title = title.substring(0, title.lastIndexOf(46));
                    }
                    // An existing document file with the same name is deleted first, so createFile
                    // does not add a second entry.
                    DocumentFile df = TagEditorFragment.findDocumentFile(ctx, destinationFile, false);
                    if (df != null && !df.isDirectory()) {
                        df.delete();
                    }
                    final String extension = MimeTypeMap.getFileExtensionFromUrl(to);
                    String type = null;
                    if (extension != null) {
                        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                    }
                    df = cloneFileDir.createFile(type, title);
                    if (TagEditorFragment.moveFileToDocument(ctx, sourceFile, df, renameAfterCopy)) {
                        return true;
                    }
                }
            }
            catch (Throwable t) {}
        }
        // Plain copy. It is used when no fallback was needed, or when the document route was
        // skipped, failed or threw.
        FileChannel in = null;
        FileChannel out = null;
        try {
            in = new FileInputStream(sourceFile).getChannel();
            out = new FileOutputStream(destinationFile).getChannel();
            // Copies the source's whole size starting at offset 0 of the destination.
            out.transferFrom(in, 0L, in.size());
            try {
                in.close();
            }
            catch (IOException e3) {}
            try {
                out.close();
            }
            catch (IOException e4) {}
            // The channels were already closed above. Closing them again in the finally block has
            // no effect.
            return true;
        }
        catch (FileNotFoundException e2) {}
        catch (IOException e) {}
        finally {
            if (in != null) {
                try {
                    in.close();
                }
                catch (IOException e5) {}
            }
            if (out != null) {
                try {
                    out.close();
                }
                catch (IOException e5) {}
            }
        }
        // Reached when either stream cannot be opened or the transfer fails.
        return false;
    }
    
    /**
     * Each side is multiplied and truncated. For example, padding 7 with factor 1.5 becomes 10.
     */
    public static void scalePadding(final View view, final float factor) {
        view.setPadding((int)(view.getPaddingLeft() * factor), (int)(view.getPaddingTop() * factor),
            (int)(view.getPaddingRight() * factor), (int)(view.getPaddingBottom() * factor));
    }
    
    /**
     * Adds or clears window flag 128 on the activity's window. A null activity is ignored.
     */
    public static void setKeepScreenOn(final Activity context, final boolean keepScreenOn) {
        if (context == null) {
            return;
        }
        if (keepScreenOn) {
            context.getWindow().addFlags(128);
        }
        else {
            context.getWindow().clearFlags(128);
        }
    }
    
    /**
     * Unlike addBackgroundLayer, a null background clears the window background instead of being
     * ignored. A window with no current background takes the new one without a fade.
     */
    public static void setWindowBackgroundLayer(final Window win, final Drawable background, final int duration) {
        if (win == null) {
            return;
        }
        final Drawable oldBackground = win.getDecorView().getBackground();
        if (oldBackground == null) {
            win.setBackgroundDrawable(background);
            return;
        }
        if (background == null) {
            win.setBackgroundDrawable((Drawable)null);
            return;
        }
        Drawable oldDrawable = oldBackground;
        if (oldBackground instanceof CrossfadeDrawable) {
            oldDrawable = ((CrossfadeDrawable)oldBackground).getSecondDrawable();
        }
        final CrossfadeDrawable newDrawable = new CrossfadeDrawable(new Drawable[] { oldDrawable, background });
        win.setBackgroundDrawable((Drawable)newDrawable);
        newDrawable.startTransition(duration);
    }
    
    public static void showUnknownError(final Context c) {
        showShortToast(c, R.string.Error_unknown);
    }
    
    public static void showShortToast(final Context c, final int stringResource) {
        if (c != null) {
            showToast(c, c.getString(stringResource), 0);
        }
    }
    
    public static void showLongToast(final Context c, final int stringResource) {
        if (c != null) {
            showToast(c, c.getString(stringResource), 1);
        }
    }
    
    /**
     * Shown only on the main thread; calls from other threads, and any failure while showing, are
     * dropped without notice.
     */
    public static void showToast(final Context c, final String message, final int length) {
        try {
            if (c != null && isMainThread()) {
                Toast.makeText(c, (CharSequence)message, length).show();
            }
        }
        catch (Throwable th) {}
    }
    
    public static void showLockscreenPermissionError(final LockscreenActivity activity) {
        showToast(activity, "Error! Missing Permission for Lockscreen.\nSYSTEM_ALERT_WINDOW (Draw over other apps permission", 0);
    }

    /**
     * Two passes: the first counts null tracks so the array is sized exactly, and the second
     * copies ids in list order. For example, [A, null, B] gives {A.id, B.id}. An empty or null
     * list gives an empty array.
     */
    public static long[] toLongArray(final List<Track> songList) {
        if (isCollectionEmpty((Collection)songList)) {
            return new long[0];
        }
        int numInvalid = 0;
        for (final Track song : songList) {
            if (song == null) {
                ++numInvalid;
            }
        }
        final long[] trackIds = new long[songList.size() - numInvalid];
        int index = 0;
        for (int i = 0; i < songList.size(); ++i) {
            final Track song = songList.get(i);
            if (song != null) {
                trackIds[index++] = song.id;
            }
        }
        return trackIds;
    }
    
    /**
     * The tag is URL-encoded as UTF-8, so spaces become '+', and is then opened as an image
     * search.
     */
    public static void searchImages(final Activity activity, final String imageTag) {
        try {
            ActivityLauncher.openUrl(activity, "https://www.google.com/search?tbm=isch&as_q=" + URLEncoder.encode(imageTag, "UTF-8"));
        }
        catch (Throwable e) {
            reportError(e);
            // If opening the URL throws, a web-search intent is tried next. A toast is shown only
            // if that also fails.
            try {
                final Intent intent = new Intent("android.intent.action.WEB_SEARCH");
                intent.putExtra("query", imageTag);
                activity.startActivity(intent);
            }
            catch (Throwable e2) {
                Toast.makeText((Context)activity, (int)R.string.no_browser_found, 0).show();
            }
        }
    }
    
    /**
     * Sends a search intent restricted to one video app's package. A null activity does nothing,
     * and a null track shows a toast.
     */
    public static void searchYouTube(final FragmentActivity a, final Track song) {
        if (a == null) {
            return;
        }
        if (song == null) {
            showShortToast(a, R.string.Track_not_found);
            return;
        }
        try {
            final Intent intent = new Intent("android.intent.action.SEARCH");
            intent.setPackage("com.google.android.youtube");
            final StringBuilder sb = new StringBuilder();
            String s;
            if (song.artist != null) {
                s = song.artist;
            }
            else {
                s = "";
            }
            // The query is "artist title". A null artist leaves a leading space.
            intent.putExtra("query", sb.append(s).append(" ").append(song.title).toString());
            intent.setFlags(268435456);
            a.startActivity(intent);
        }
        catch (Throwable th) {
            final Context c = a;
            showToast(c, "Video Player not found.", 0);
        }
    }
    
    /**
     * Shows the crossfade warning as a long toast when a navigation bar height is reported.
     * Otherwise it shows a 5-second snackbar on the sliding panel. In both cases it then records
     * "crossfading_warning_2", even if nothing was displayed.
     */
    public static void showCrossfadeWarning(final FragmentActivity activity, final SlidingUpPanelLayout slidingLayout) {
        if (activity == null || slidingLayout == null) {
            return;
        }
        final String message = activity.getString(R.string.crossfade_warning_short);
        if (getNavigationBarHeight((Context)activity) > 0) {
            showToast((Context)activity, message, 1);
        }
        else {
            final Snackbar2 snack = Snackbar2.make((View)slidingLayout, (CharSequence)message, 0);
            snack.setAction(android.R.string.ok, new NoOpClickListener2());
            snack.duration = 5000;
            snack.setActionTextColor(AccentColorUtils.getCurrentAccentColor((Context)activity));
            snack.show();
        }
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences((Context)activity);
        sp.edit().putBoolean("crossfading_warning_2", true).apply();
    }
    
    /**
     * Null or empty input gives null, not an empty array. Entries that do not parse, including
     * nulls and values out of the short range, become 0. For example, {"3","x","40000"} gives
     * {3,0,0}.
     */
    public static short[] parseShortArray(final String[] input) {
        if (isArrayEmpty((Object[])input)) {
            return null;
        }
        final ArrayList<Short> list = new ArrayList<Short>(input.length);
        for (final String in : input) {
            try {
                list.add(Short.parseShort(in));
            }
            catch (NumberFormatException e) {
                list.add((short)0);
            }
        }
        final short[] values = new short[list.size()];
        for (int i = list.size() - 1; i >= 0; --i) {
            values[i] = list.get(i);
        }
        return values;
    }
    
    /**
     * Returns false without showing anything once "crossfading_warning" is true. This method only
     * reads that flag and never writes it. The dialog cannot be dismissed by back or by tapping
     * outside.
     */
    public static boolean showCrossfadeCompatibilityWarning(final Activity act) {
        if (act == null) {
            return false;
        }
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences((Context)act);
        if (sp.getBoolean("crossfading_warning", false)) {
            return false;
        }
        final AlertDialog.Builder builder = new AlertDialog.Builder((Context)act);
        builder.setTitle(R.string.compatibility_warning);
        builder.setIcon(R.drawable.ic_action_note);
        builder.setCancelable(false);
        builder.setMessage((CharSequence)"The crossfading is not compatible with all devices and configurations.\n\nTurn it off if you have problems with playing music. If you are using Bluetooth, crossfading should work fine.\n\nSound-effects and Equalizer disturbs the crossfading, turn them off.");
        builder.setPositiveButton(17039370, new DialogClickListener2(act, 0));
        try {
            builder.show();
        }
        catch (Throwable t) {}
        // true means a dialog was attempted, even if show() threw.
        return true;
    }
    
    /**
     * Builds the app's root folder and its Artists, Albums, Thumbnails and Playlists subfolders,
     * each with a .nomedia file. Failed mkdirs calls are ignored.
     */
    public static void createMusicDirectories() {
        final File storage = Environment.getExternalStorageDirectory();
        if (storage != null) {
            File dir = new File(Utils.appendTwoStrings(new StringBuilder().append(storage.getAbsolutePath()), File.separator, "BlackPlayer"));
            dir.mkdirs();
            createNoMediaFile(dir);
            dir = new File(storage.getAbsolutePath() + File.separator + "BlackPlayer" + File.separator + "Artists");
            dir.mkdirs();
            createNoMediaFile(dir);
            dir = new File(storage.getAbsolutePath() + File.separator + "BlackPlayer" + File.separator + "Albums");
            dir.mkdirs();
            createNoMediaFile(dir);
            dir = new File(storage.getAbsolutePath() + File.separator + "BlackPlayer" + File.separator + "Thumbnails");
            dir.mkdirs();
            createNoMediaFile(dir);
            dir = new File(storage.getAbsolutePath() + File.separator + "BlackPlayer" + File.separator + "Playlists");
            dir.mkdirs();
            createNoMediaFile(dir);
        }
    }
    
    /**
     * createNewFile leaves an existing .nomedia untouched, and I/O errors are ignored, so this can
     * be called repeatedly.
     */
    public static void createNoMediaFile(final File dir) {
        try {
            final File noMedia = new File(dir.getAbsolutePath() + File.separator + ".nomedia");
            noMedia.createNewFile();
        }
        catch (IOException e) {}
    }
    
    /**
     * Crossfades the image to newDrawable over duration milliseconds. With no current drawable, or
     * a fully transparent view, the image is set directly, because a fade would not be visible.
     */
    public static void setImageWithFade(final ImageView imageView, final Drawable newDrawable, final int duration) {
        if (imageView == null) {
            return;
        }
        final Drawable oldDrawable = imageView.getDrawable();
        if (oldDrawable == null || imageView.getAlpha() == 0.0f) {
            imageView.setImageDrawable(newDrawable);
            return;
        }
        Drawable actualFirstDrawable = oldDrawable;
        if (oldDrawable instanceof CrossfadeDrawable) {
            // Starting from the previous crossfade's target keeps the drawable at two layers after
            // repeated calls.
            actualFirstDrawable = ((CrossfadeDrawable)oldDrawable).getSecondDrawable();
        }
        final CrossfadeDrawable drawable = new CrossfadeDrawable(new Drawable[] { actualFirstDrawable, newDrawable });
        imageView.setImageDrawable((Drawable)drawable);
        drawable.startTransition(duration);
    }
    
    /**
     * Starts 5 dp lower and at alpha 0.2, then rises and fades in over 350 ms, slowing toward the
     * end.
     */
    public static void animateFadeIn(final View view, final FragmentActivity c) {
        if (view == null || c == null) {
            return;
        }
        view.setTranslationY((float)dpToPixelsInt((Context)c, 5));
        view.setAlpha(0.2f);
        view.animate().translationY(0.0f).setInterpolator(new DecelerateInterpolator()).alpha(1.0f).setDuration(350L).start();
    }
    
    /**
     * Opens the system create-document picker, which accepts any type, with fileName as the
     * suggested title. The result arrives in the activity's onActivityResult under requestCode.
     * When no app handles the picker, a toast is shown.
     */
    public static void startCreateDocument(final BaseSettingsActivity act, final String fileName, final int requestCode) {
        final Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
        intent.addCategory("android.intent.category.OPENABLE");
        intent.setType("*/*");
        intent.putExtra("android.intent.extra.MIME_TYPES", "*/*");
        intent.putExtra("android.intent.extra.TITLE", fileName);
        try {
            act.startActivityForResult(intent, requestCode);
        }
        catch (ActivityNotFoundException e) {
            showShortToast((Context)act, R.string.No_Albums_found);
        }
    }
    
    /**
     * Minutes above 59 become hours with the remainder added only when non-zero. For example, 125
     * gives "2h 5 min", 120 gives "2h", and 45 gives "45 min".
     */
    public static String formatDuration(final int durationMinutes) {
        if (durationMinutes > 59) {
            final int minutes = durationMinutes % 60;
            String time = durationMinutes / 60 + "h";
            if (minutes > 0) {
                time = time + " " + minutes + " min";
            }
            return time;
        }
        return durationMinutes + " min";
    }
    
    /**
     * A 50 ms pulse. Any failure is ignored, whether from a missing vibrator service or a denied
     * permission.
     */
    public static void vibrate2(final Context c) {
        try {
            ((Vibrator)c.getSystemService("vibrator")).vibrate(50);
        }
        catch (Throwable t) {}
    }
    
    /**
     * Shown at most once per calendar year, through a preference key that contains the year.
     */
    public static void showBlackFridayDialog(final MainActivityBase a) {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences((Context)a);
        final int year = Calendar.getInstance().get(1);
        final String key = Utils.concatIntString(year, "show_bf_dialog_");
        // The flag is cleared before the dialog is built, so a show() failure still counts as
        // shown for that year.
        if (sp.getBoolean(key, true)) {
            sp.edit().putBoolean(key, false).apply();
            Locale.getDefault().getLanguage();
            final AlertDialog.Builder builder = new AlertDialog.Builder((Context)a);
            final app.library.DialogClickListener l = new app.library.DialogClickListener(a, 0);
            builder.setPositiveButton(R.string.Buy_now, l);
            builder.setCancelable(false);
            final View v = LayoutInflater.from((Context)a).inflate(R.layout.dialog_blackfriday, (ViewGroup)null);
            builder.setView(v);
            builder.setNegativeButton(17039360, new DialogButtonListener(4));
            try {
                builder.show();
            }
            catch (Exception e2) {}
        }
    }
    
    /**
     * The same as the parameterised version with zero crop values and zero for the gradient value.
     */
    public static OffsetBitmapDrawable createBackgroundDrawable(final Drawable drawable, final Context context, final boolean albumArtLayout, final long albumId) {
        return createBackgroundDrawableWithParams(drawable, context, albumArtLayout, albumId, 0, 0, 0);
    }
    
    /**
     * Returns a background for now-playing screens, or null when drawable is null or no bitmap can
     * be produced. The albumArtLayout mode paints a vertical gradient taken from the art's color.
     * The other mode blurs and darkens a crop of the art itself.
     */
    public static OffsetBitmapDrawable createBackgroundDrawableWithParams(final Drawable drawable, final Context context, final boolean albumArtLayout, final long albumId, final int cropTop, final int cropBottom, final int grad) {
        if (drawable == null) {
            return null;
        }
        if (albumArtLayout) {
            // When the dark vibrant color comes back as -16777216, the muted color is used
            // instead.
            int color = AlbumArtHelper.computeDarkVibrantColor(albumId, drawable);
            if (color == -16777216) {
                color = AlbumArtHelper.computeMutedColor(albumId, drawable);
            }
            Prefs.applyLayout(context);
            final Point screen = new Point();
            ((WindowManager)context.getSystemService("window")).getDefaultDisplay().getSize(screen);
            int screenh = screen.y;
            // Reported heights below 100 are replaced by 450, so the gradient is never built on a
            // near-empty bitmap.
            if (screenh < 100) {
                screenh = 450;
            }
            final Shader shader = new LinearGradient(0.0f, 0.0f, 0.0f, (float)screenh, color, -16777216, Shader.TileMode.CLAMP);
            final Paint paint = new Paint();
            paint.setDither(true);
            paint.setShader(shader);
            // One pixel wide and screen-height tall, from the chosen color at the top to -16777216
            // at the bottom. OffsetBitmapDrawable stretches it with the crop values.
            final Bitmap bitmap = Bitmap.createBitmap(1, screenh, Bitmap.Config.ARGB_8888);
            final Canvas c = new Canvas(bitmap);
            c.drawRect(0.0f, 0.0f, 1.0f, (float)screenh, paint);
            final OffsetBitmapDrawable offsetDrawable = new OffsetBitmapDrawable(bitmap, cropTop, cropBottom, grad);
            Prefs.applyLayout(context);
            // A white multiplier with no add leaves every color unchanged.
            offsetDrawable.setColorFilter(new LightingColorFilter(Color.argb(255, 255, 255, 255), 0));
            return offsetDrawable;
        }
        final Bitmap bitmap2 = getBitmapFromDrawable(drawable);
        if (bitmap2 != null) {
            Bitmap bitmapCopy = null;
            if (context.getResources().getConfiguration().orientation == 1) {
                if (bitmap2.getWidth() >= 1) {
                    // In portrait (orientation 1), the middle half of the width is taken at full
                    // height. For a 400-pixel-wide bitmap, the crop starts at x 100 and is 200
                    // wide.
                    bitmapCopy = Bitmap.createBitmap(bitmap2, (int)(bitmap2.getWidth() * 0.25f), 0, (int)(bitmap2.getWidth() * 0.5f), bitmap2.getHeight());
                }
            }
            else if (bitmap2.getWidth() >= 1) {
                // In any other orientation, the middle third of the height is taken at full width.
                // For a 300-pixel-high bitmap, the crop starts at y 100 and is 100 tall.
                bitmapCopy = Bitmap.createBitmap(bitmap2, 0, bitmap2.getHeight() / 3, bitmap2.getWidth(), bitmap2.getHeight() / 3);
            }
            // Radius 24 on API 23+ and 19 below. A failed or null crop reaches blurBitmapSafely as
            // null and ends in null.
            final Bitmap blurred = blurBitmapSafely(bitmapCopy, context, BPUtils.sdkAtLeast23 ? 24 : 19);
            if (blurred != null) {
                final OffsetBitmapDrawable drawable2 = new OffsetBitmapDrawable(blurred, cropTop, cropBottom, grad);
                drawable2.setColorFilter(BPUtils.darkColorFilter);
                return drawable2;
            }
        }
        return null;
    }
    
    /**
     * Builds a new OffsetBitmapDrawable around the same bitmap, without copying it, with crop
     * values reset to 0 and the original color filter. For a crossfade, only its second layer is
     * looked at. Any other background gives null.
     */
    public static OffsetBitmapDrawable copyBackgroundDrawable(final View v) {
        Drawable drawable = v.getBackground();
        if (drawable instanceof OffsetBitmapDrawable) {
            final OffsetBitmapDrawable offset = (OffsetBitmapDrawable)drawable;
            final OffsetBitmapDrawable off = new OffsetBitmapDrawable(offset.bitmap, 0, 0, 0);
            off.setColorFilter(offset.paint.getColorFilter());
            return off;
        }
        if (drawable instanceof CrossfadeDrawable) {
            drawable = ((CrossfadeDrawable)drawable).getSecondDrawable();
            if (drawable instanceof OffsetBitmapDrawable) {
                final OffsetBitmapDrawable offset = (OffsetBitmapDrawable)drawable;
                final OffsetBitmapDrawable off = new OffsetBitmapDrawable(offset.bitmap, 0, 0, 0);
                off.setColorFilter(offset.paint.getColorFilter());
                return off;
            }
        }
        return null;
    }
    
    /**
     * Drops every listed punctuation character after trimming. For example, " a:b/c? " becomes
     * "abc". An empty or null name gives null.
     */
    public static String sanitizeFileName(final String name) {
        final Character asterisk = '*';
        if (isStringEmpty(name)) {
            return null;
        }
        final Character[] forbidden = { '|', '\\', '?', asterisk, '<', '\'', ':', '>', '$', '!', '+', '=', '#', '@', '/',
            '"', '%', asterisk };
        final String trimmed = name.trim();
        final StringBuilder builder = new StringBuilder(trimmed.length());
        for (final char ch : trimmed.toCharArray()) {
            final Character character = ch;
            if (!arrayContains(forbidden, character)) {
                builder.append(character);
            }
            // The loop stops once more than 90 characters are kept, so results are at most 91
            // characters long.
            if (builder.length() > 90) {
                break;
            }
        }
        return builder.toString();
    }

    /**
     * The same footer as createFooterViewWithText. This overload takes a text resource, unlike the
     * one-argument createFooterView.
     */
    public static View createFooterView(final FragmentActivity a, final int stringRes, final boolean allCaps) {
        return createFooterViewWithText(a, stringRes, allCaps);
    }

    public static int dpToPx(final Context c, final int dp) {
        return dpToPixelsInt(c, dp);
    }

    public static boolean isEmpty(final Collection collection) {
        return isCollectionEmpty(collection);
    }

    public static boolean isEmpty(final String input) {
        return isStringEmpty(input);
    }

    public static boolean isListEmpty(final Collection collection) {
        return isCollectionEmpty(collection);
    }

    public static boolean isEmptyList(final Collection collection) {
        return isCollectionEmpty(collection);
    }

    public static boolean isNullOrEmpty(final Collection collection) {
        return isCollectionEmpty(collection);
    }

    public static boolean isEmptyArray(final Object[] array) {
        return isArrayEmpty(array);
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(final String input) {
        return input == null || input.trim().length() == 0;
    }

    public static void logException(final Throwable t) {
        reportError(t);
    }

    public static void log(final String message) {
        logObject(message);
    }

    public static String joinIds(final long[] ids) {
        return mergeArray(ids);
    }

    public static boolean isLandscape(final Resources res) {
        return res != null && res.getConfiguration().orientation == 2;
    }

    /**
     * Reads the isTablet boolean resource. A null Resources or a failed lookup gives false, and
     * the failure is reported.
     */
    public static boolean isTablet(final Resources res) {
        if (res == null) {
            return false;
        }
        try {
            return res.getBoolean(R.bool.isTablet);
        } catch (Throwable t) {
            reportError(t);
            return false;
        }
    }

    /** A tablet in landscape, where screens use their wide two-pane layouts. */
    public static boolean hasWideLayout(final Resources res) {
        return isTablet(res) && isLandscape(res);
    }

    // Toasts and croutons can only be shown from the main thread.
    public static boolean canShowMessages() {
        return isMainThread();
    }

    public static boolean canShowCrouton() {
        return isMainThread();
    }

    public static boolean shouldShowErrors() {
        return isMainThread();
    }

    public static String formatMinutes(final int durationMinutes) {
        return formatDuration(durationMinutes);
    }

    public static void freeMemory() {
        clearCaches();
    }

    /** Artwork headers are square and as wide as the screen. */
    public static int getArtworkHeight(final Context c) {
        return getScreenWidth(c);
    }

    // Playlist files and their backups share the Playlists folder.
    public static String getPlaylistFolder() {
        return getPlaylistsDirectory();
    }

    /**
     * Null whenever the Playlists folder is missing and cannot be created.
     */
    public static String getSavePath() {
        return getPlaylistsDirectory();
    }

    public static boolean hasInternetConnection(final Context c) {
        return isNetworkAvailable(c);
    }

    public static void prepareActivity(final Activity activity) {
        applyForcedLanguage(activity);
    }

    public static void scaleView(final View view, final float factor) {
        scalePadding(view, factor);
    }

    public static void searchVideo(final FragmentActivity a, final Track song) {
        searchYouTube(a, song);
    }

    public static void setScreenAlwaysOn(final Activity activity, final boolean keepScreenOn) {
        setKeepScreenOn(activity, keepScreenOn);
    }

    public static void showBlackFridayOffer(final MainActivityBase a) {
        showBlackFridayDialog(a);
    }

    public static void showError(final Context c) {
        showUnknownError(c);
    }

    public static void showErrorToast(final Context c) {
        showUnknownError(c);
    }

    public static void showErrorToast(final Context c, final int stringResource) {
        showShortToast(c, stringResource);
    }

    public static void showMessage(final Context c, final int stringResource) {
        showShortToast(c, stringResource);
    }

    public static void showTextToast(final Context c, final String message, final int length) {
        showToast(c, message, length);
    }

    public static void showToast(final Context c, final int stringResource) {
        showShortToast(c, stringResource);
    }

    public static void showToastRes(final Context c, final int stringResource) {
        showShortToast(c, stringResource);
    }

    public static void showToastResource(final Context c, final int stringResource) {
        showShortToast(c, stringResource);
    }

    /**
     * Returns the drawable's own bitmap when it has one; use copyBitmapFromDrawable for an
     * independent copy.
     */
    public static Bitmap toBitmap(final Drawable drawable) {
        return getBitmapFromDrawable(drawable);
    }

    public static Bitmap drawableToBitmap(final Drawable drawable) {
        return getBitmapFromDrawable(drawable);
    }

    /**
     * Returns null for null or empty names, and at most 91 characters otherwise.
     */
    public static String toValidFileName(final String name) {
        return sanitizeFileName(name);
    }
}
