/*
 * Callback for a clicked header view and that header's position.
 */
package app.ui2;

import android.view.View;

public interface HeaderClickListener {
	
	public void onHeaderClick(View v, int headerPosition);
	
}
