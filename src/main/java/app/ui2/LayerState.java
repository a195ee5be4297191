/*
 * Holds the shared state of a CrossfadeDrawable: its child drawables plus the sizing, padding and
 * flag values copied alongside them. The copy constructor gives each child a new drawable built
 * from that child's own ConstantState, owned by the given drawable. newDrawable hands this state
 * to a new CrossfadeDrawable, which starts idle.
 */
package app.ui2;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class LayerState extends Drawable.ConstantState {
	public boolean hasIntrinsicSize;
	public int childCount;
	public ChildDrawable[] children;
	public int changingConfigurations;
	/**
	 * -1 marks the minimum sizes and padding values as not set.
	 */
	public int minWidth = -1;
	public int minHeight = -1;
	public boolean autoMirrored;
    public int opacityValue;
	public boolean stateful;
	public boolean constantSize = false;
	public int paddingLeft = -1;
	public int paddingTop = -1;
	public int paddingRight = -1;
	public int paddingBottom = -1;

	/**
	 * A null source gives an empty state with no children; CrossfadeDrawable's array constructor
	 * fills the children in afterwards.
	 */
	public LayerState(LayerState layerState, CrossfadeDrawable layersDrawable, Resources resources) {
        if (layerState != null) {
            ChildDrawable[] childHolders = layerState.children;
            int length = layerState.childCount;
            this.childCount = length;
            this.children = new ChildDrawable[length];
            this.changingConfigurations = layerState.changingConfigurations;
            for (int i = 0; i < length; i++) {
                ChildDrawable childHolder = childHolders[i];
                ChildDrawable[] channelHolders = this.children;
                ChildDrawable copied = new ChildDrawable();
                Drawable drawable2 = (Drawable) childHolder.drawable;
                Drawable drawable;
                if (drawable2 != null) {
                    // Each child gets a new drawable from its own constant state, so the copy does
                    // not share a mutable drawable with the source. When resources are given, they
                    // are passed on so resource-based values resolve against them.
                    Drawable.ConstantState constantState = drawable2.getConstantState();
                    if (resources != null) {
                        drawable = constantState.newDrawable(resources);
                    } else {
                        drawable = constantState.newDrawable();
                    }
                    // Invalidations are sent to the new owner, and bounds and level are copied so
                    // the child draws in the same place and state straight away.
                    drawable.setCallback(layersDrawable);
                    drawable.setBounds(drawable2.getBounds());
                    drawable.setLevel(drawable2.getLevel());
                } else {
                    // A null child drawable stays null in the copy.
                    drawable = null;
                }
                copied.drawable = drawable;
                channelHolders[i] = copied;
            }
            this.autoMirrored = layerState.autoMirrored;
            this.opacityValue = layerState.opacityValue;
            this.stateful = layerState.stateful;
            this.hasIntrinsicSize = layerState.hasIntrinsicSize;
            this.constantSize = layerState.constantSize;
            this.paddingLeft = layerState.paddingLeft;
            this.paddingTop = layerState.paddingTop;
            this.paddingRight = layerState.paddingRight;
            this.paddingBottom = layerState.paddingBottom;
            this.minWidth = layerState.minWidth;
            this.minHeight = layerState.minHeight;
            return;
        }
        this.childCount = 0;
        this.children = null;
	}

	@Override
	public final boolean canApplyTheme() {
        // Returns true if the superclass can apply a theme or if any non-null child can; the loop
        // stops at the first such child.
        if (!super.canApplyTheme()) {
            ChildDrawable[] channelHolders = this.children;
            int i = this.childCount;
            for (int i2 = 0; i2 < i; i2++) {
                 ChildDrawable childHolder = channelHolders[i2];
                 Drawable drawable = (Drawable)childHolder.drawable;
                 if (drawable == null || !drawable.canApplyTheme()) {                                    
                   continue;
                 } else {
                  return true;
                 }
            }
            return false;
        }
        return true;
	}

	@Override
	public final int getChangingConfigurations() {
		// Returns only the stored value; children's own configuration masks are not merged in
		// here.
		return this.changingConfigurations;
	}

	@Override
	public final Drawable newDrawable() {
		// Passes this state to CrossfadeDrawable's second constructor, so the new drawable starts
		// with no fade running.
		return new CrossfadeDrawable(this, null);
	}

	@Override
	public final Drawable newDrawable(Resources res) {
		return new CrossfadeDrawable(this, res);
	}
}
