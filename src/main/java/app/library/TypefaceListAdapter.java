/*
 * Builds the radio rows of a typeface-choice dialog, each title drawn in its own typeface in
 * white. Titles and typefaces are parallel lists read at the same position, so both must be at
 * least as long as the row count. A row's radio button is checked when its title ends with
 * selectedValue.
 */
package app.library;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.musicplayer.blackplayerfree.R;

import app.adapter.DialogRowAdapter;
import app.ui4.BaseSettingsActivity;
import app.tree.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public final class TypefaceListAdapter extends DialogRowAdapter {
	public final ArrayList typefaces;
	public final String    customLabel;
	public final String    selectedValue;
	public final boolean   allCaps;
	public final BaseSettingsActivity context;

	public TypefaceListAdapter(BaseSettingsActivity context, ArrayList titles, ArrayList typefaces, String selectedValue, boolean allCaps) {
		super(context, titles);
		this.typefaces = typefaces;
		this.selectedValue = selectedValue;
		this.customLabel = context.getString(R.string.custom_typeface);
		this.allCaps = allCaps;
		this.context = context;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final View row;
		TextView value;

		// Only the entry titled exactly Custom gets the help layout; it shows customLabel instead
		// of its title, and its help button gets an ItemClickListener built with this adapter and
		// 26.
		if ("Custom".equals(this.items.get(position))) {
			View.OnClickListener openTypefaceApp = new ItemClickListener(this, 26);
			row = this.inflater.inflate(R.layout.listitem_dialogrow_radiohelp, null);
			value = (TextView) row.findViewById(R.id.tv_equalizer_freq1);
			value.setText(this.customLabel);
			value.setTypeface((Typeface) this.typefaces.get(position));
			ImageView helpButton = (ImageView) row.findViewById(R.id.btn_help);
			helpButton.setImageResource(R.drawable.ic_help);
			value.setTextColor(Color.WHITE);
			helpButton.setOnClickListener(openTypefaceApp);
			if (this.allCaps) {
				value.setAllCaps(true);
			}

			// A suffix test, not equality: this row is checked only when "Custom" ends with
			// selectedValue.
			if (((String) this.items.get(position)).endsWith(this.selectedValue)) {
				((RadioButton) row.findViewById(R.id.radioButton_dialogrow)).setChecked(true);
			}
		} else {
			row = this.inflater.inflate(R.layout.listitem_dialogrow_radio, null);
			value = (TextView)row.findViewById(R.id.tv_equalizer_freq1);
			value.setText((String)this.items.get(position));
			value.setTypeface((Typeface)this.typefaces.get(position));
			value.setTextColor(Color.WHITE);
			if (this.allCaps)
				value.setAllCaps(true);

			// Same suffix test for plain rows, so more than one row can end up checked.
			if (((String)this.items.get(position)).endsWith(this.selectedValue)) {
				((RadioButton)row.findViewById(R.id.radioButton_dialogrow)).setChecked(true);
			}
		}

		return row;
	}
}
