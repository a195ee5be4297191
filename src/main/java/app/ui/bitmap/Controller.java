/*
 * Base for footer button styles. Subclasses supply the resource ids of the previous, next, pause
 * and play images. The final getters decode each image once and wrap the cached bitmap in a new
 * BitmapDrawable on every call. All four getters share one static set of decode options and lock
 * on the instance while decoding.
 */
package app.ui.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import androidx.fragment.app.FragmentActivity;

import app.theme.Theme;

import com.ixvivio.bpcommon.util.BPUtils;

import java.lang.ref.SoftReference;

/**
 * Caches the four decoded button bitmaps (I = previous, E = next, G = pause, C = play) per instance. Each slot is a soft reference, so the
 * collector may reclaim a bitmap under memory pressure, and the next request then decodes it
 * again.
 */
public abstract class Controller {
	public SoftReference bitmapRefI;
	public SoftReference bitmapRefC;
	public SoftReference bitmapRefE;
	public SoftReference bitmapRefG;

	/**
	 * Used for every decode: ARGB_8888 output, and inScaled false so images keep their stored
	 * pixel size rather than being scaled for screen density. Dithering is on only when
	 * BPUtils.sdkAtLeast23 is set, and quality is preferred over speed.
	 */
	public static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
	static {
		decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
		decodeOptions.inScaled = false;
		if(BPUtils.sdkAtLeast23) {
			decodeOptions.inDither = true;
		}
		decodeOptions.inPreferQualityOverSpeed = true;
	}

	/**
	 * Every branch returns theme.getFooterStyle(), so neither a null activity nor the SDK flag
	 * changes the result.
	 */
	public static Controller create(FragmentActivity activity, Theme theme) {
		if (activity == null) return theme.getFooterStyle();

		if (BPUtils.sdkAtLeast22) {
			return theme.getFooterStyle();
		}
		return theme.getFooterStyle();
	}

	public abstract int getPreviousResId();
	public abstract int getNextResId();
	public abstract int getPauseResId();
	public abstract int getPlayResId();

	/**
	 * Takes a fast path without the lock when a bitmap is cached. Otherwise the check is repeated
	 * inside the lock, so two threads that miss together decode only once. A null activity returns
	 * null even when a bitmap is cached, because its resources are needed to build the drawable.
	 */
	public final BitmapDrawable getPreviousIcon(FragmentActivity activity) {
		if(activity != null && bitmapRefI != null && bitmapRefI.get() != null) {
			return new BitmapDrawable(activity.getResources(), (Bitmap) bitmapRefI.get());
		}
		synchronized(this) {
			if(activity == null) {
				return null;
			}

			if (bitmapRefI != null && bitmapRefI.get() != null) {
				return new BitmapDrawable(activity.getResources(), (Bitmap) bitmapRefI.get());
			}
			// If decoding returns null, the reference holds null and the next call decodes again.
			Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), getPreviousResId(), decodeOptions);

			bitmapRefI = new SoftReference(bm);
			return new BitmapDrawable(activity.getResources(), bm);
		}
	}

	/**
	 * Same pattern as getPreviousIcon, using the next slot and getNextResId.
	 */
	public final BitmapDrawable getNextIcon(FragmentActivity activity) {
		if(activity != null && bitmapRefE != null && bitmapRefE.get() != null) {
			return new BitmapDrawable(activity.getResources(), (Bitmap) bitmapRefE.get());
		}
		synchronized(this) {
			if(activity == null) {
				return null;
			}

			if (bitmapRefE != null && bitmapRefE.get() != null) {
				return new BitmapDrawable(activity.getResources(), (Bitmap) bitmapRefE.get());
			}
			Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), getNextResId(), decodeOptions);

			bitmapRefE = new SoftReference(bm);
			return new BitmapDrawable(activity.getResources(), bm);
		}
	}

	/**
	 * Same pattern as getPreviousIcon, using the pause slot and getPauseResId.
	 */
	public final BitmapDrawable getPauseIcon(FragmentActivity activity) {
		if(activity != null && bitmapRefG != null && bitmapRefG.get() != null) {
			return new BitmapDrawable(activity.getResources(), (Bitmap) bitmapRefG.get());
		}
		synchronized(this) {
			if(activity == null) {
				return null;
			}

			if (bitmapRefG != null && bitmapRefG.get() != null) {
				return new BitmapDrawable(activity.getResources(), (Bitmap) bitmapRefG.get());
			}
			Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), getPauseResId(), decodeOptions);
			bitmapRefG = new SoftReference(bm);
			return new BitmapDrawable(activity.getResources(), bm);
		}
	}

	/**
	 * Same pattern as getPreviousIcon, using the play slot and getPlayResId.
	 */
	public final BitmapDrawable getPlayIcon(FragmentActivity activity) {
		if(activity != null && bitmapRefC != null && bitmapRefC.get() != null) {
			return new BitmapDrawable(activity.getResources(), (Bitmap) bitmapRefC.get());
		}
		synchronized(this) {
			if(activity == null) {
				return null;
			}

			if (bitmapRefC != null && bitmapRefC.get() != null) {
				return new BitmapDrawable(activity.getResources(), (Bitmap) bitmapRefC.get());
			}
			Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), getPlayResId(), decodeOptions);
			bitmapRefC = new SoftReference(bm);
			return new BitmapDrawable(activity.getResources(), bm);
		}
	}
}
