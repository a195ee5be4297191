/*
 * Layout params carrying per-page weight, expansion, span index and position; SortComparator kind
 * 1 orders child views by this position.
 */
package app.ui2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class PageLayoutParams extends ViewGroup.LayoutParams {
	public float weight;
	
	public boolean expanded = false;
	
	public int spanIndex;

	public int position;

	public PageLayoutParams(Context c, AttributeSet attrs) {
		super(c, attrs);
	}

	public PageLayoutParams(int width, int height) {
		super(width, height);
	}
}
