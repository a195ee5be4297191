/*
 * Caches the image, title and radio views of one recycled theme option row.
 */
package app.adapter;

import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

public final class ThemeOptionHolder {
	public ImageView artView;
	public TextView titleView;
	public RadioButton radioButton;
}
