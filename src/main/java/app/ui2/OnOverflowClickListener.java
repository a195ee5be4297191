/*
 * Callback interface with one method that receives a View.
 */
package app.ui2;

import android.view.View;

public interface OnOverflowClickListener {
	public void onOverflowClick(View view);
}
