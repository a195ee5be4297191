/*
 * Mutable wrapper around one drawable; the field starts null.
 */
package app.ui2;

import android.graphics.drawable.Drawable;

/**
 * One layer of a LayeredDrawable.
 */
public final class ChildDrawable {
	public Drawable drawable;
}
