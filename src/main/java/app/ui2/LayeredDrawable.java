/*
 * A Drawable that stacks child drawables held in a shared LayerState and passes most drawing-state
 * calls (alpha, tint, filter, hotspot, visibility, mirroring) on to each non-null child. The
 * constructor copies the state and sizes four per-layer inset arrays; updateChildPadding refreshes
 * a layer's insets from that child's padding, and layoutChildren gives each layer the bounds
 * shrunk by the summed insets of the layers before it. Intrinsic size, padding and opacity come
 * from the children, and opacity and statefulness are cached in the state. As a Drawable.Callback
 * it forwards children's invalidate and schedule requests as its own.
 */
package app.ui2;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.Outline;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;

public abstract class LayeredDrawable extends Drawable implements Drawable.Callback {
   /**
    * Indexed by layer and holding each child's last known padding; all four arrays have the same
    * length, at least childCount once allocated.
    */
   public int[] insetLeft;
   public int[] insetTop;
   public int[] insetRight;
   public int[] insetBottom;
   /**
    * Null until setHotspotBounds runs; while null, getHotspotBounds falls back to the superclass.
    */
   public Rect hotspotBounds;
   public boolean mutated;
   /**
    * Scratch rectangles reused across calls to avoid allocation; they hold no meaning between
    * calls.
    */
   public final Rect padding = new Rect();
   public final Rect tmpBounds = new Rect();
   public final Rect containerBounds = new Rect();
   public LayerState state;

   public LayeredDrawable(LayerState source, Resources resources) {
      // This cast throws ClassCastException for any subclass other than CrossfadeDrawable, because
      // the new state is always owned by one.
      CrossfadeDrawable owner = (CrossfadeDrawable)this;
      this.state = new LayerState(source, owner, resources);
      // With no children the inset arrays stay null, which is fine because every loop over them is
      // bounded by childCount.
      if(this.state.childCount > 0) {
         // Must come before updateChildPadding, which writes into these arrays by index.
         this.allocateInsets();
         LayerState layerState = this.state;
         int count = layerState.childCount;
         ChildDrawable[] children = layerState.children;

         for(int i = 0; i < count; ++i) {
            this.updateChildPadding(i, children[i]);
         }
      }

   }

   public final void allocateInsets() {
      int count = this.state.childCount;
      int[] left = this.insetLeft;
      // Reallocates only when the arrays are missing or too short, and replaces all four together
      // so they stay the same length; the new arrays start at zero until updateChildPadding fills
      // them.
      if(left == null || left.length < count) {
         this.insetLeft = new int[count];
         this.insetTop = new int[count];
         this.insetRight = new int[count];
         this.insetBottom = new int[count];
      }

   }

   public final Drawable getSecondDrawable() {
      LayerState layerState = this.state;
      // Throws when there are fewer than two layers; with two or more it returns layer 1's
      // drawable, which may be null.
      if(1 >= layerState.childCount) {
         throw new IndexOutOfBoundsException();
      }

      return (Drawable)layerState.children[1].drawable;
   }

   public final void updateChildPadding(int index, ChildDrawable child) {
      Drawable drawable = (Drawable)child.drawable;
      // A null child keeps whatever insets its slot already had.
      if(drawable != null) {
         Rect childPadding = this.padding;
         // The shared padding rect is overwritten on each call, so its contents are only valid
         // right after this line.
         drawable.getPadding(childPadding);
         int left = childPadding.left;
         int[] lefts = this.insetLeft;
         if(left != lefts[index] || childPadding.top != this.insetTop[index] || childPadding.right != this.insetRight[index] || childPadding.bottom != this.insetBottom[index]) {
            lefts[index] = left;
            this.insetTop[index] = childPadding.top;
            this.insetRight[index] = childPadding.right;
            this.insetBottom[index] = childPadding.bottom;
         }
      }

   }

   @Override
   public final boolean canApplyTheme() {
      LayerState layerState = this.state;
      boolean canApply;
      // True if the state reports it can apply a theme, or if the superclass can.
      if(layerState != null && layerState.canApplyTheme() || super.canApplyTheme()) {
         canApply = true;
      } else {
         canApply = false;
      }

      return canApply;
   }

   public final void layoutChildren(Rect bounds) {
      LayerState layerState = this.state;
      ChildDrawable[] children = layerState.children;
      int count = layerState.childCount;
      int left = 0;
      int top = 0;
      int right = 0;
      int bottom = 0;

      // Offsets build up across layers. Example: if layer 0 has left padding 4 and layer 1 has
      // left padding 6, layer 0 starts at bounds.left, layer 1 at bounds.left + 4, and layer 2 at
      // bounds.left + 10.
      for(int i = 0; i < count; ++i) {
         Drawable drawable = (Drawable)children[i].drawable;
         if(drawable != null) {
            Rect container = this.containerBounds;
            container.set(drawable.getBounds());
            container.set(bounds.left + left, bounds.top + top, bounds.right - right, bounds.bottom - bottom);
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();
            // each layer fills its container, shrunk by the padding of the layers below it
            int gravity;
            // Gravity.isHorizontal(0) is false, so gravity starts at 7 and then gains 0x70, giving
            // 0x77 (fill in both axes); the intrinsic-size checks add no new bits, and
            // Gravity.apply sizes out to match container.
            if(!Gravity.isHorizontal(0)) {
               gravity = 7;
            } else {
               gravity = 0;
            }

            if(!Gravity.isVertical(gravity)) {
               gravity |= 0x70;
            }

            if(intrinsicWidth < 0) {
               gravity |= 7;
            }

            if(intrinsicHeight < 0) {
               gravity |= 0x70;
            }

            Rect out = this.tmpBounds;
            Gravity.apply(gravity, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), container, out);
            drawable.setBounds(out);
            // Insets are added only after this layer is placed, so a layer's own padding shifts
            // the layers above it and never the layer itself.
            left += this.insetLeft[i];
            right += this.insetRight[i];
            top += this.insetTop[i];
            bottom += this.insetBottom[i];
         }
      }

   }

   @Override
   public final int getAlpha() {
      ChildDrawable[] children = this.state.children;
      int count = this.state.childCount;
      Drawable first = null;

      // Alpha is reported from the first non-null layer, taken as representative because setAlpha
      // gives every layer the same value.
      for(int i = 0; i < count; ++i) {
         Drawable drawable = (Drawable)children[i].drawable;
         if(drawable != null) {
            first = drawable;
            break;
         }
      }

      int alpha;
      if(first != null) {
         alpha = first.getAlpha();
      } else {
         alpha = super.getAlpha();
      }

      return alpha;
   }

   @Override
   public final int getChangingConfigurations() {
      return super.getChangingConfigurations() | this.state.getChangingConfigurations();
   }

   @Override
   public final Drawable.ConstantState getConstantState() {
      ChildDrawable[] children = this.state.children;
      int count = this.state.childCount;

      for(int i = 0; i < count; ++i) {
         Drawable drawable = (Drawable)children[i].drawable;
         // If any child cannot be cloned from a constant state, this drawable cannot be either, so
         // null is returned.
         if(drawable != null && drawable.getConstantState() == null) {
            return null;
         }
      }

      // Records the current changing configurations in the state before handing it out, so
      // drawables built from it carry them.
      this.state.changingConfigurations = this.getChangingConfigurations();
      return this.state;
   }

   @Override
   public final void getHotspotBounds(Rect outRect) {
      Rect bounds = this.hotspotBounds;
      if(bounds != null) {
         outRect.set(bounds);
      } else {
         super.getHotspotBounds(outRect);
      }

   }

   @Override
   public final int getIntrinsicHeight() {
      LayerState layerState = this.state;
      ChildDrawable[] children = layerState.children;
      int count = layerState.childCount;
      // Stays -1 when there are no non-null layers. Example: layer 0 is 100 high with top and
      // bottom padding 5, and layer 1 is 80 high; layer 1 counts as 80 + 5 + 5 = 90, so the result
      // is 100.
      int height = -1;
      int top = 0;
      int bottom = 0;

      for(int i = 0; i < count; ++i) {
         Drawable drawable = (Drawable)children[i].drawable;
         if(drawable != null) {
            int layerHeight = drawable.getIntrinsicHeight() + top + bottom;
            if(layerHeight > height) {
               height = layerHeight;
            }

            top += this.insetTop[i];
            bottom += this.insetBottom[i];
         }
      }

      return height;
   }

   @Override
   public final int getIntrinsicWidth() {
      LayerState layerState = this.state;
      ChildDrawable[] children = layerState.children;
      int count = layerState.childCount;
      int width = -1;
      int left = 0;
      int right = 0;

      for(int i = 0; i < count; ++i) {
         Drawable drawable = (Drawable)children[i].drawable;
         if(drawable != null) {
            // Same scheme as the height: each layer's width plus the left and right insets of the
            // layers before it, keeping the largest.
            int layerWidth = drawable.getIntrinsicWidth() + left + right;
            if(layerWidth > width) {
               width = layerWidth;
            }

            left += this.insetLeft[i];
            right += this.insetRight[i];
         }
      }

      return width;
   }

   @Override
   public final int getOpacity() {
      LayerState layerState = this.state;
      // autoMirrored serves as the valid flag for the cached opacityValue; once set, later calls
      // skip the scan.
      if(layerState.autoMirrored) {
         return layerState.opacityValue;
      }

      ChildDrawable[] children = layerState.children;
      int count = layerState.childCount;
      int firstIndex = 0;

      while(true) {
         if(firstIndex >= count) {
            firstIndex = -1;
            break;
         }

         if((Drawable)children[firstIndex].drawable != null) {
            break;
         }

         ++firstIndex;
      }

      int opacity;
      if(firstIndex >= 0) {
         opacity = ((Drawable)children[firstIndex].drawable).getOpacity();
      } else {
         // -2 is PixelFormat.TRANSPARENT, the result when every layer is null.
         opacity = -2;
      }

      for(int i = firstIndex + 1; i < count; ++i) {
         Drawable drawable = (Drawable)children[i].drawable;
         if(drawable != null) {
            // Drawable.resolveOpacity merges the pair into the less opaque result, so one
            // translucent layer makes the whole stack translucent.
            opacity = Drawable.resolveOpacity(opacity, drawable.getOpacity());
         }
      }

      layerState.opacityValue = opacity;
      layerState.autoMirrored = true;
      return opacity;
   }

   @Override
   public final void getOutline(Outline outline) {
      ChildDrawable[] children = this.state.children;
      int count = this.state.childCount;

      // The first layer that produces a non-empty outline decides; later layers are not consulted.
      for(int i = 0; i < count; ++i) {
         Drawable drawable = (Drawable)children[i].drawable;
         if(drawable != null) {
            drawable.getOutline(outline);
            if(!outline.isEmpty()) {
               return;
            }
         }
      }

   }

   @Override
   public final boolean getPadding(Rect rect) {
      LayerState layerState = this.state;
      rect.left = 0;
      rect.top = 0;
      rect.right = 0;
      rect.bottom = 0;
      ChildDrawable[] children = layerState.children;
      int count = layerState.childCount;

      for(int i = 0; i < count; ++i) {
         // Padding is refreshed from every child first, so the sums reflect the children's current
         // state.
         this.updateChildPadding(i, children[i]);
         rect.left += this.insetLeft[i];
         rect.top += this.insetTop[i];
         rect.right += this.insetRight[i];
         rect.bottom += this.insetBottom[i];
      }

      // Each of these state fields, when non-negative, replaces the summed value on the side it is
      // assigned to; a negative value keeps the sum.
      int top = layerState.paddingLeft;
      if(top >= 0) {
         rect.top = top;
      }

      int bottom = layerState.paddingTop;
      if(bottom >= 0) {
         rect.bottom = bottom;
      }

      // minWidth and minHeight take priority over paddingRight and paddingBottom for the left and
      // right sides; the padding fields are used only when these are negative.
      int left = layerState.minWidth;
      int right = layerState.minHeight;
      if(left < 0) {
         left = layerState.paddingRight;
      }

      if(left >= 0) {
         rect.left = left;
      }

      if(right < 0) {
         right = layerState.paddingBottom;
      }

      if(right >= 0) {
         rect.right = right;
      }

      // True only when at least one side ends up non-zero.
      return rect.left != 0 || rect.top != 0 || rect.right != 0 || rect.bottom != 0;
   }

   @Override
   public final void invalidateDrawable(Drawable who) {
      // Any child's invalidation redraws the whole stack, whichever child asked.
      this.invalidateSelf();
   }

   @Override
   public final boolean isAutoMirrored() {
      return this.state.constantSize;
   }

   @Override
   public final boolean isStateful() {
      LayerState layerState = this.state;
      // stateful acts as the valid flag for the cached answer kept in hasIntrinsicSize.
      if(layerState.stateful) {
         return layerState.hasIntrinsicSize;
      }

      ChildDrawable[] children = layerState.children;
      int count = layerState.childCount;
      boolean stateful = false;

      for(int i = 0; i < count; ++i) {
         Drawable drawable = (Drawable)children[i].drawable;
         if(drawable != null && drawable.isStateful()) {
            stateful = true;
            break;
         }
      }

      layerState.hasIntrinsicSize = stateful;
      layerState.stateful = true;
      return stateful;
   }

   @Override
   public final Drawable mutate() {
      // Runs at most once. super.mutate() must return this instance before the state is copied,
      // and the copy is made without resources.
      if(!this.mutated && super.mutate() == this) {
         LayerState previous = this.state;
         CrossfadeDrawable owner = (CrossfadeDrawable)this;
         LayerState copy = new LayerState(previous, owner, null);
         this.state = copy;
         ChildDrawable[] children = copy.children;
         int count = copy.childCount;

         for(int i = 0; i < count; ++i) {
            Drawable drawable = (Drawable)children[i].drawable;
            if(drawable != null) {
               // Each child is mutated too, so later changes to it do not leak into drawables
               // sharing its original state.
               drawable.mutate();
            }
         }

         this.mutated = true;
      }

      return this;
   }

   @Override
   public final void onBoundsChange(Rect bounds) {
      this.layoutChildren(bounds);
   }

   @Override
   public final boolean onLevelChange(int level) {
      ChildDrawable[] children = this.state.children;
      int count = this.state.childCount;
      boolean changed = false;

      for(int i = 0; i < count; ++i) {
         Drawable drawable = (Drawable)children[i].drawable;
         // Only children whose level change changed their appearance refresh their padding.
         if(drawable != null && drawable.setLevel(level)) {
            this.updateChildPadding(i, children[i]);
            changed = true;
         }
      }

      if(changed) {
         // A padding change moves every layer above it, so all layers are laid out again within
         // the current bounds.
         this.layoutChildren(this.getBounds());
      }

      return changed;
   }

   @Override
   public final boolean onStateChange(int[] stateSet) {
      ChildDrawable[] children = this.state.children;
      int count = this.state.childCount;
      boolean changed = false;

      for(int i = 0; i < count; ++i) {
         Drawable drawable = (Drawable)children[i].drawable;
         // Children that are not stateful are skipped without receiving the new state.
         if(drawable != null && drawable.isStateful() && drawable.setState(stateSet)) {
            this.updateChildPadding(i, children[i]);
            changed = true;
         }
      }

      if(changed) {
         this.layoutChildren(this.getBounds());
      }

      return changed;
   }

   @Override
   public final void scheduleDrawable(Drawable who, Runnable what, long when) {
      // Requests from any child are scheduled on this drawable's own callback, whichever child
      // sent them.
      this.scheduleSelf(what, when);
   }

   @Override
   public final void setAlpha(int alpha) {
      ChildDrawable[] children = this.state.children;
      int count = this.state.childCount;

      for(int i = 0; i < count; ++i) {
         Drawable drawable = (Drawable)children[i].drawable;
         if(drawable != null) {
            drawable.setAlpha(alpha);
         }
      }

   }

   @Override
   public final void setAutoMirrored(boolean mirrored) {
      LayerState layerState = this.state;
      // constantSize holds the mirrored flag that isAutoMirrored reads back.
      layerState.constantSize = mirrored;
      ChildDrawable[] children = layerState.children;
      int count = layerState.childCount;

      for(int i = 0; i < count; ++i) {
         Drawable drawable = (Drawable)children[i].drawable;
         if(drawable != null) {
            drawable.setAutoMirrored(mirrored);
         }
      }

   }

   @Override
   public final void setColorFilter(ColorFilter filter) {
      ChildDrawable[] children = this.state.children;
      int count = this.state.childCount;

      for(int i = 0; i < count; ++i) {
         Drawable drawable = (Drawable)children[i].drawable;
         if(drawable != null) {
            drawable.setColorFilter(filter);
         }
      }

   }

   @Override
   public final void setDither(boolean dither) {
      ChildDrawable[] children = this.state.children;
      int count = this.state.childCount;

      for(int i = 0; i < count; ++i) {
         Drawable drawable = (Drawable)children[i].drawable;
         if(drawable != null) {
            drawable.setDither(dither);
         }
      }

   }

   @Override
   public final void setHotspot(float x, float y) {
      ChildDrawable[] children = this.state.children;
      int count = this.state.childCount;

      for(int i = 0; i < count; ++i) {
         Drawable drawable = (Drawable)children[i].drawable;
         if(drawable != null) {
            drawable.setHotspot(x, y);
         }
      }

   }

   @Override
   public final void setHotspotBounds(int left, int top, int right, int bottom) {
      ChildDrawable[] children = this.state.children;
      int count = this.state.childCount;

      for(int i = 0; i < count; ++i) {
         Drawable drawable = (Drawable)children[i].drawable;
         if(drawable != null) {
            drawable.setHotspotBounds(left, top, right, bottom);
         }
      }

      // Reuses the existing Rect when there is one, so repeated calls do not allocate.
      Rect bounds = this.hotspotBounds;
      if(bounds == null) {
         this.hotspotBounds = new Rect(left, top, right, bottom);
      } else {
         bounds.set(left, top, right, bottom);
      }

   }

   @Override
   public final void setTintList(ColorStateList list) {
      ChildDrawable[] children = this.state.children;
      int count = this.state.childCount;

      for(int i = 0; i < count; ++i) {
         Drawable drawable = (Drawable)children[i].drawable;
         if(drawable != null) {
            drawable.setTintList(list);
         }
      }

   }

   @Override
   public final void setTintMode(PorterDuff.Mode mode) {
      ChildDrawable[] children = this.state.children;
      int count = this.state.childCount;

      for(int i = 0; i < count; ++i) {
         Drawable drawable = (Drawable)children[i].drawable;
         if(drawable != null) {
            drawable.setTintMode(mode);
         }
      }

   }

   @Override
   public final boolean setVisible(boolean visible, boolean restart) {
      // Only the superclass result is returned; the children's own results are ignored.
      boolean changed = super.setVisible(visible, restart);
      ChildDrawable[] children = this.state.children;
      int count = this.state.childCount;

      for(int i = 0; i < count; ++i) {
         Drawable drawable = (Drawable)children[i].drawable;
         if(drawable != null) {
            drawable.setVisible(visible, restart);
         }
      }

      return changed;
   }

   @Override
   public final void unscheduleDrawable(Drawable who, Runnable what) {
      this.unscheduleSelf(what);
   }
}
