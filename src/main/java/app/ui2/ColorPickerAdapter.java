/*
 * Supplies the rows of the accent picker dialog built in AccentColorUtils.showColorPicker, one row
 * per ColorOption in array order. Each option's accentColor is an accent index: getView turns it
 * into a label through getColorName and a swatch through getColorByIndex, and puts a check mark on
 * the row whose index equals selectedColor. A new row is inflated on every call instead of reusing
 * convertView, so the dimming and the check mark are only ever set, never reset.
 */
package app.ui2;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvivio.bpcommon.view.CircleView;
import com.musicplayer.blackplayerfree.R;

import app.ui4.BaseSettingsActivity;

public final class ColorPickerAdapter extends BaseAdapter {
	
	public BaseSettingsActivity context;
	public Typeface typeface;
	public LayoutInflater inflater;
	public ColorOption[] colors;
	public int selectedColor;
	
	public ColorPickerAdapter() {
		super();
	}

	@Override
	public int getCount() {
		return colors.length;
	}

	@Override
	public Object getItem(int position) {
		return colors[position];
	}

	@Override
	public long getItemId(int position) {
		return 0l;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = inflater.inflate(R.layout.listitem_color, null);
		
		TextView tvTitle = (TextView) v.findViewById(R.id.tv_singlesong_title);
		tvTitle.setTypeface(typeface);
		
		ColorOption c = colors[position];
		int color = c.accentColor;
		// Unselected premium options get a dimmed title and a visible second text line.
		if(c.selected == false && c.premium == true) {
			tvTitle.setAlpha(0.3f);

			View tv = v.findViewById(R.id.tv_singlesong_artist);
			tv.setVisibility(View.VISIBLE);
		}
		
		String colorName = AccentColorUtils.getColorName(color, context);
		tvTitle.setText(colorName, null);
		
		CircleView circle = (CircleView) v.findViewById(R.id.img_songlist_art);
		circle.setColor(AccentColorUtils.getColorByIndex(context, color));
		
		if(selectedColor == color) {
			ImageView overflow = (ImageView) v.findViewById(R.id.img_songlist_overflow);
			overflow.setImageResource(R.drawable.ic_action_check);
		}
		
		return v;
	}
}
