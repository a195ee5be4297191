/*
 * Callback reporting an item count and handling an action on one item.
 */
package app.library;

import androidx.fragment.app.FragmentActivity;

public interface ItemActionCallback {
	public int getItemCount();
	public void onItemAction(final FragmentActivity activity, final Object object);
}
