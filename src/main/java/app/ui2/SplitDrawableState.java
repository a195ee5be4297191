/*
 * Holds the band heights and the changing-configuration mask that SplitColorDrawable shares
 * through getConstantState. Both newDrawable variants ignore Resources and build a drawable with
 * these heights.
 */
package app.ui2;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class SplitDrawableState extends Drawable.ConstantState {
    public int changingConfigs;
    public int topHeight;

    public int bottomHeight;

    @Override
    public final int getChangingConfigurations() {
        return changingConfigs;
    }

    @Override
    public final Drawable newDrawable() {
        return new SplitColorDrawable(this);
    }

    @Override
    public final Drawable newDrawable(Resources res) {
        return new SplitColorDrawable(this);
    }
}
