/*
 * Saves a fixed pair of landscape and portrait grid sizes when a dialog item is clicked, ignoring
 * which item it was. The values go to default shared preferences under grid_size_<suffix>_land and
 * grid_size_<suffix>_port, written asynchronously with apply. The context then refreshes its
 * library if it implements Refreshable.
 */
package app.ui2;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.PreferenceManager;

import app.ui4.Refreshable;

public final class GridSizeClickListener2 implements DialogInterface.OnClickListener {
	public final Context context;
	public final int landGridSize;
	public final int portGridSize;
	public final String suffix;
	
	public GridSizeClickListener2(Context context, String suffix, int landGridSize, int portGridSize) {
		this.context = context;
		this.suffix = suffix;
		this.landGridSize = landGridSize;
		this.portGridSize = portGridSize;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		PreferenceManager
			.getDefaultSharedPreferences(context)
			.edit()
			.putInt("grid_size_" + suffix + "_land", landGridSize)
			.putInt("grid_size_" + suffix + "_port", portGridSize)
			.apply();

		if (context instanceof Refreshable) {
			((Refreshable) context).refreshLibrary();
		}
	}
}
