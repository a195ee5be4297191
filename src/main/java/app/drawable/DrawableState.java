/*
 * Constant state whose newDrawable returns a new ColorFadeDrawable on every call, whatever the
 * kind, and which reports 0 changing configurations.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import app.ui2.ColorFadeDrawable;

public final class DrawableState extends Drawable.ConstantState {

    public final int kind;

    public DrawableState(int kind) {
        this.kind = kind;
    }

    @Override
    public Drawable newDrawable() {
        return switch (kind) {
            case 1 -> new ColorFadeDrawable();
            default -> new ColorFadeDrawable();
        };
    }

    @Override
    public int getChangingConfigurations() {
        return switch (kind) {
            default -> 0;
        };
    }

}
