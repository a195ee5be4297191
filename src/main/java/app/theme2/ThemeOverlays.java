package app.theme2;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import com.google.android.material.R.attr;

/**
 * Utility methods for applying material theme overlays on views.
 */
public abstract class ThemeOverlays {

  public static final int[] THEME_ATTRS = {android.R.attr.theme, attr.theme};

  public static final int[] MATERIAL_OVERLAY_ATTRS = {attr.materialThemeOverlay};

  public static Context wrapWithThemeOverlay(Context context, AttributeSet set, int defStyleAttr, int defStyleRes) {
    TypedArray materialArray = context.obtainStyledAttributes(set, MATERIAL_OVERLAY_ATTRS, defStyleAttr, defStyleRes);
    // An id of 0 means no materialThemeOverlay was set in the attributes or the default style.
    int themeOverlayResourceId = materialArray.getResourceId(0, 0);
    materialArray.recycle();

    // This stops the same overlay from being wrapped twice when the context already carries it.
    boolean hasAlreadyAppliedThemeOverlay =
        context instanceof ContextThemeWrapper
            && ((ContextThemeWrapper) context).getThemeResId() == themeOverlayResourceId;
    if (themeOverlayResourceId == 0 || hasAlreadyAppliedThemeOverlay) {
      // Just return the given context if no theme overlay is set or if it has already been applied.
      return context;
    }

    ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(context, themeOverlayResourceId);

    // If the app specifies new `theme` or `android:theme` entries we should apply those over the
    // theme attributes we get from `materialThemeOverlay`.
    TypedArray a = context.obtainStyledAttributes(set, THEME_ATTRS);
    int androidThemeResId = a.getResourceId(0, 0);
    int appThemeResId = a.getResourceId(1, 0);
    a.recycle();
    // android:theme wins when both are set. applyStyle with force=true lets it override the
    // overlay's values.
    int themeResId = androidThemeResId != 0 ? androidThemeResId : appThemeResId;
    if (themeResId != 0) {
      contextThemeWrapper.getTheme().applyStyle(themeResId, true);
    }

    return contextThemeWrapper;
  }


}
