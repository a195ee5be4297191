/*
 * Mutable record tying a fragment to its page position, offset range and selection state.
 */
package app.ui2;

import androidx.fragment.app.Fragment;

public final class FragmentInfo {
	public int position;
	public Fragment fragment;
	public float startOffset;
	public float endOffset;
	public boolean selected;
}
