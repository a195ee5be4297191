/*
 * Holds a row's subtitle view, artwork view and a highlight flag.
 */
package app.adapter;

import android.widget.ImageView;
import android.widget.TextView;

public final class ItemHolder {

	public TextView subtitle;
	public ImageView artView;
    public boolean highlighted;
	
}
