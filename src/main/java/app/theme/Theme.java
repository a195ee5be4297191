package app.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import app.scanner.MusicPlaybackService;
import app.ui4.NowPlayingBaseActivity;

import app.ui.bitmap.Controller;

import com.ixvivio.bpcommon.util.BPUtils;

import app.controls.ButtonStyle;

import java.lang.ref.SoftReference;

/**
 * Base class for the player themes
 */
public abstract class Theme {
    /** BitmapFactory options to make sure the button bitmaps are not scaled by Android */
    public static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    /** Static block that initializes the BitmapFactory options */
    static {
        // ARGB_8888 with inScaled off keeps button bitmaps at their resource pixel size, whatever
        // the screen density.
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        decodeOptions.inScaled = false; // prevent scaling
        // Read but never used.
        boolean sdkAtLeast22 = BPUtils.sdkAtLeast22;
        decodeOptions.inPreferQualityOverSpeed = true;
    }

    /** Get the layout resource for the controller layout */
    public abstract int getLayoutResource();
    
    /** Resource Id for full preview theme thumbnail */
    public abstract int getFullThemeDrawable();
    
    /** Footer style/controller for this theme. */
    public abstract Controller getFooterStyle();
    
    /** Get the icon for previous */
    public abstract int getPreviousIcon();
    
    /** Get the icon for play */
    public abstract int getPlayIcon();
    
    /** Get the icon for next */
    public abstract int getNextIcon();
    
    /** Get the background color of this theme. */
    public abstract int getBackgroundColor();
    
    /** True if theme is a classic theme */
    public boolean isClassic() {
        // Only ClassicTheme itself passes this test; subclasses that mean otherwise override it.
        return this instanceof ClassicTheme;
    }
    
    @Override
    public final boolean equals(Object o) {
        // Equal themes are those with the same getName(). hashCode is not overridden to match, so
        // themes do not behave consistently as hash keys.
        if (o == null || !(o instanceof Theme)) {
            return false;
        }
        return (getName().equals(((Theme)o).getName()));
    }
    
    /**
     * Get the previous button of this theme.
     * 
     * @param service The service to get the resources from
     */
    public final BitmapDrawable getPreviousButton(MusicPlaybackService service) {
        // Fast path without the lock; each call returns a new drawable around the cached bitmap.
        // The ref can be cleared between the two get() calls, which would pass null on.
        if (previousButtonRef != null && previousButtonRef.get() != null) {
            return new BitmapDrawable(service.getResources(), previousButtonRef.get());
        }
        synchronized (this) {
            // Checked again under the lock so only one thread decodes once the soft ref is
            // cleared.
            if (previousButtonRef == null || previousButtonRef.get() == null) {
                Bitmap small_bm = BitmapFactory.decodeResource(service.getResources(), getPreviousIcon(), decodeOptions);
                previousButtonRef = new SoftReference<Bitmap>(small_bm);
                return new BitmapDrawable(service.getResources(), small_bm);
            }
            // Another thread has filled the cache; reuse its bitmap.
            return new BitmapDrawable(service.getResources(), previousButtonRef.get());
        }
    }
    
    /**
     * Get the Play button of this theme.
     * 
     * @param service The service to get the resources from
     */
    public final BitmapDrawable getPlayButton(MusicPlaybackService service) {
        // Same lock-free fast path and race as the previous button.
        if (playButtonRef != null && playButtonRef.get() != null) {
            return new BitmapDrawable(service.getResources(), playButtonRef.get());
        }
        synchronized (this) {
            // Decodes only when the cache is empty or was reclaimed.
            if (playButtonRef == null || playButtonRef.get() == null) {
                Bitmap big_bm = BitmapFactory.decodeResource(service.getResources(), getPlayIcon(), decodeOptions);
                playButtonRef = new SoftReference<Bitmap>(big_bm);
                return new BitmapDrawable(service.getResources(), big_bm);
            }
            return new BitmapDrawable(service.getResources(), playButtonRef.get());
        }
    }
    
    /**
     * Get the next button of this theme.
     * 
     * @param service The service to get the resources from
     */
    public final BitmapDrawable getNextButton(MusicPlaybackService service) {
        // Same caching pattern as the previous button.
        if (nextButtonRef != null && nextButtonRef.get() != null) {
            return new BitmapDrawable(service.getResources(), nextButtonRef.get());
        }
        synchronized (this) {
            // The recheck under the lock stops a second decode.
            if (nextButtonRef == null || nextButtonRef.get() == null) {
                Bitmap small_bm = BitmapFactory.decodeResource(service.getResources(), getNextIcon(), decodeOptions);
                nextButtonRef = new SoftReference<Bitmap>(small_bm);
                return new BitmapDrawable(service.getResources(), small_bm);
            }
            return new BitmapDrawable(service.getResources(), nextButtonRef.get());
        }
    }
    
    /** Get the placeholder image drawable for this theme */
    public abstract Drawable getPlaceholderDrawable(NowPlayingBaseActivity a);
    
    /** Get the name of this theme */
    public abstract String getName();

    /**
     * Gets an effect that can be applied to the UI, or null if the theme has none.
     *
     * @param mContext the context of the UI where it'll be shown
     */
    public ButtonStyle createEffect(Context mContext) {
        // By default a theme has no effect; callers must handle null.
        return null;
    }
    
    /** Get the tinted accent color for this theme. */
    public abstract int applyTint(int color);
    
    /**
     * If this theme supports tinting playlist buttons etc.
     */
    public boolean supportsColorTint() {
        // Only DarkTheme opts out here; others override this to turn tint off.
        return !(this instanceof DarkTheme);
    }
    
    /**
     * Clears the cached bitmap references
     */
    public final void recycleBitmaps() {
        // Clears the soft refs under the same lock the getters use. The bitmaps are not recycled;
        // the next get decodes them again.
        synchronized (this) {
            if (previousButtonRef != null)
                previousButtonRef.clear();
            if (nextButtonRef != null)
                nextButtonRef.clear();
            if (backgroundRef != null)
                backgroundRef.clear();
            if (playButtonRef != null)
                playButtonRef.clear();
        }
    }

    // Cached bitmaps
    public SoftReference<Bitmap> previousButtonRef;
    /**
     * Soft references let the GC reclaim the bitmaps under memory pressure.
     */
    public SoftReference<Bitmap> nextButtonRef;
    /**
     * Only recycleBitmaps touches backgroundRef here.
     */
    public SoftReference<Bitmap> backgroundRef;
    public SoftReference<Bitmap> playButtonRef;
}
