package app.ui2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Handler;
import android.os.Parcelable;
import android.widget.TextView;

import androidx.core.util.Preconditions;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.FragmentActivity;

import app.drawable.FilteredBitmapDrawable;
import app.library.AlbumArtHelper;
import app.library.Prefs;
import resources.AnalyticsTracker;
import collections.IdQueue;
import material.Styleable;
import shape.FixedCornerSize;
import shape.ShapeModel;
import shape.ShapedDrawable;
import shape.ShapedDrawableState;

import java.util.ArrayList;

/**
 * The fields serve two unrelated uses. The six-argument constructor stores style values: insets in
 * `context`, stroke color in `imageCache`, fill in `placeholderBitmap`, ripple in
 * `fallbackBitmap`, stroke width in `spanCount` and the shape in `shapeModel`. The activity
 * constructor stores art instead. applyTo needs the first setup and loadBitmaps the second,
 * because each casts the fields to its own types.
 */
public final class CalendarItemStyle {
  public final Object context;
  public final Object imageCache;
  public int spanCount;
  public final Object shapeModel;
  public final Parcelable fallbackBitmap;
  public final Parcelable placeholderBitmap;

  public CalendarItemStyle(ColorStateList fillColor, ColorStateList strokeColor, ColorStateList rippleColor, int strokeWidth, ShapeModel itemShape, Rect insets) {
    // A negative inset throws IllegalArgumentException.
    Preconditions.checkArgumentNonnegative(insets.left);
    Preconditions.checkArgumentNonnegative(insets.top);
    Preconditions.checkArgumentNonnegative(insets.right);
    Preconditions.checkArgumentNonnegative(insets.bottom);
    this.context = insets;
    this.imageCache = strokeColor;
    this.placeholderBitmap = fillColor;
    this.fallbackBitmap = rippleColor;
    this.spanCount = strokeWidth;
    this.shapeModel = itemShape;
  }

  public static CalendarItemStyle fromAttributes(Context context, int styleResId) {
    // A style id of 0 is rejected with IllegalArgumentException.
    Preconditions.checkArgument(styleResId != 0, "Cannot create a CalendarItemStyle with a styleResId of 0");
    TypedArray a = context.obtainStyledAttributes(styleResId, Styleable.MaterialCalendarItem);
    int insetLeft = a.getDimensionPixelOffset(Styleable.MaterialCalendarItem_android_insetLeft, 0);
    int insetTop = a.getDimensionPixelOffset(Styleable.MaterialCalendarItem_android_insetTop, 0);
    int insetRight = a.getDimensionPixelOffset(Styleable.MaterialCalendarItem_android_insetRight, 0);
    int insetBottom = a.getDimensionPixelOffset(Styleable.MaterialCalendarItem_android_insetBottom, 0);
    Rect insets = new Rect(insetLeft, insetTop, insetRight, insetBottom);
    ColorStateList fillColor = AnalyticsTracker.getColorStateList(context, a, Styleable.MaterialCalendarItem_itemFillColor);
    ColorStateList strokeColor = AnalyticsTracker.getColorStateList(context, a, Styleable.MaterialCalendarItem_itemTextColor);
    // The argument names differ from the attributes read. applyTo reads each slot by position, so
    // text color comes from itemTextColor and stroke color from itemStrokeColor.
    ColorStateList rippleColor = AnalyticsTracker.getColorStateList(context, a, Styleable.MaterialCalendarItem_itemStrokeColor);
    int strokeWidth = a.getDimensionPixelSize(Styleable.MaterialCalendarItem_itemStrokeWidth, 0);
    int shapeResId = a.getResourceId(Styleable.MaterialCalendarItem_itemShapeAppearance, 0);
    int shapeOverlayResId = a.getResourceId(Styleable.MaterialCalendarItem_itemShapeAppearanceOverlay, 0);
    FixedCornerSize topLeftCorner = new FixedCornerSize(0);
    ShapeModel itemShapeAppearanceModel = ShapeModel.builder(context, shapeResId, shapeOverlayResId, topLeftCorner).build();
    // Recycled only after every attribute has been read.
    a.recycle();
    return new CalendarItemStyle(fillColor, strokeColor, rippleColor, strokeWidth, itemShapeAppearanceModel, insets);
  }

  public CalendarItemStyle(FragmentActivity activity) {
    shapeModel = new Handler();
    context = activity.getApplicationContext();
    imageCache = DefaultArtCache.loadAlbumSmallArt(activity);
    fallbackBitmap = DefaultArtCache.getFolderIcon(activity).bitmap;
    placeholderBitmap = ((FilteredBitmapDrawable)imageCache).bitmap;

    // Tablets use six columns, other devices five.
    if(Prefs.isTablet((Context) context)) {
      spanCount = 6;
    } else {
      spanCount = 5;
    }
  }

  // Collects at most one bitmap per distinct album id, falling back to the placeholder.
  public ArrayList loadBitmaps(int maxImages, IdQueue mediaIds) {
    Bitmap bmPlaceHolder = (Bitmap) placeholderBitmap;
    FilteredBitmapDrawable defaultArt = (FilteredBitmapDrawable) imageCache;

    // If the ids are null or empty, or there is no default art, the result is a one-item list
    // holding the folder icon.
    if (mediaIds != null && defaultArt != null && mediaIds.size != 0) {
      ArrayList artBitmaps = new ArrayList<>(mediaIds.size);
      // Sized to the number of input ids, so the growth branch below normally is not taken.
      long[] processedIds = new long[mediaIds.size];
      int processedCount = 0;
      for (int i = 0; i < mediaIds.size; i++) {
        long currentId = mediaIds.get(i);
        if (artBitmaps.size() > maxImages) {
          break;
        }

        int found = -1;
        // Linear search over ids already handled, so a repeated id contributes at most one bitmap.
        for (int j = processedCount - 1; j >= 0; j--) {
          if (processedIds[j] == currentId) {
            found = j;
            break;
          }
        }

        if (found < 0) {
          int newCount = processedCount + 1;
          if (newCount > processedIds.length) {
            long[] newArr = new long[Math.max(processedIds.length << 1, newCount)];
            System.arraycopy(processedIds, 0, newArr, 0, processedIds.length);
            processedIds = newArr;
          }
          processedIds[processedCount] = currentId;
          FilteredBitmapDrawable art = AlbumArtHelper.getAlbumArt((Context) context, currentId, defaultArt);
          if (art != null) {
            // Getting back the default art itself means the album has no art. The placeholder is
            // added and the id is marked.
            if (art == defaultArt) {
              artBitmaps.add(bmPlaceHolder);
              AlbumArtHelper.markNoArt(currentId);
            } else {
              Bitmap bitmap = art.bitmap;
              if (bitmap != null) {
                artBitmaps.add(bitmap);
              }
            }
          }
          processedCount = newCount;
        }
      }
      // The returned list is never empty.
      if (artBitmaps.isEmpty()) {
        artBitmaps.add(bmPlaceHolder);
      }
      return artBitmaps;
    }

    ArrayList result = new ArrayList<>(1);
    result.add((Bitmap) fallbackBitmap);
    return result;
  }

  public void applyTo(TextView textView) {
    ColorStateList rippleColor = (ColorStateList) imageCache;
    ShapedDrawable drawableToUseAsStroke = new ShapedDrawable();
    ShapedDrawable drawableToUseAsMask = new ShapedDrawable();
    ShapeModel shapeAppearanceModel = (ShapeModel) shapeModel;
    drawableToUseAsStroke.setShapeAppearanceModel(shapeAppearanceModel);
    drawableToUseAsMask.setShapeAppearanceModel(shapeAppearanceModel);
    drawableToUseAsStroke.setFillColor((ColorStateList) placeholderBitmap);
    float strokeWidth = spanCount;
    ColorStateList strokeColor = (ColorStateList) fallbackBitmap;
    drawableToUseAsStroke.state.strokeWidth = strokeWidth;
    drawableToUseAsStroke.invalidateSelf();
    ShapedDrawableState state = drawableToUseAsStroke.state;
    if(state.strokeColor != strokeColor){
      state.strokeColor = strokeColor;
      drawableToUseAsStroke.onStateChange(drawableToUseAsStroke.getState());
    }
    textView.setTextColor(rippleColor);
    // The ripple uses the text color at alpha 30 out of 255.
    RippleDrawable finalDrawable = new RippleDrawable(rippleColor.withAlpha(30), drawableToUseAsStroke, drawableToUseAsMask);
    Rect rect = (Rect) context;
    // The insets are applied outside the ripple, so the touch feedback does not cover the inset
    // margin.
    ViewCompat.setBackground(textView, new InsetDrawable(finalDrawable, rect.left, rect.top, rect.right, rect.bottom));
  }
}
