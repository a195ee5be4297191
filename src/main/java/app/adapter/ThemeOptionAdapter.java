/*
 * Adapter that lists ListEntry options and marks the one equal to selected. With showRadio, each
 * call inflates a fresh radio row showing a title and a subtitle. Otherwise it recycles theme rows
 * through ThemeOptionHolder. Each of those rows shows a title, an image drawn from the entry's
 * flags as a drawable resource, and, for the selected entry, a highlight background and a checked
 * radio.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.util.List;

import app.library.TypefaceLoader;
import app.ui2.AccentColorUtils;
import app.ui5.ListEntry;

final public class ThemeOptionAdapter extends BaseAdapter {

	public final LayoutInflater inflater;
	public final ListEntry selected;
	public final List items;
	public final Typeface typeface;
	public final boolean showRadio;
	public int highlightColor;
	
	public ThemeOptionAdapter(Context c, List items, ListEntry selected, boolean showRadio) {
		this.inflater = LayoutInflater.from(c);
		this.selected = selected;
		this.items = items;
		this.typeface = TypefaceLoader.getRegularTypeface(c);
		this.showRadio = showRadio;
		this.highlightColor = AccentColorUtils.getCurrentAccentColor(c);
		// An accent with all three channels above 250 is darkened by subtracting grey before it is
		// used as the highlight. For example, pure white at 255,255,255 qualifies, while a value
		// of 250 in any channel does not.
		if(android.graphics.Color.blue(highlightColor) > 250
				&& android.graphics.Color.red(highlightColor) > 250
				&& android.graphics.Color.green(highlightColor) > 250) {
			highlightColor = AccentColorUtils.subtractColors(highlightColor, Color.GRAY);
		}
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null && position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(showRadio) {
			View v = inflater.inflate(R.layout.listitem_preference_radio, null);
			TextView author = (TextView)v.findViewById(R.id.tv_singlesong_artist);
			TextView title = (TextView) v.findViewById(R.id.tv_singlesong_title);
			ListEntry e = (ListEntry)getItem(position);
			if(e != null) {

				// key and sortOrder are passed to setText as string resource ids. A value of -1
				// means the plain name or subtitle text is used instead.
				if(e.key != -1) {
					title.setText(e.key);
				} else {
					title.setText(e.name);
				}
				if(e.sortOrder != -1) {
					author.setText(e.sortOrder);
				} else {
					author.setText(e.subtitle);
				}
				RadioButton rb = (RadioButton)v.findViewById(R.id.radioButton_dialogrow);
				// The radio is only ever set checked, never cleared. That is enough here because
				// this row is inflated fresh and never recycled.
				if(e.equals(selected)) {
					rb.setChecked(true);
				}
			}
			return v;
		} else {
			ThemeOptionHolder holder;

			if(convertView == null) {
				convertView = this.inflater.inflate(R.layout.listitem_themepref, null);

				holder = new ThemeOptionHolder();
				holder.titleView = (TextView) convertView
						.findViewById(R.id.tv_pref_title);
				holder.artView = (ImageView) convertView.findViewById(R.id.img_pref_art);
				holder.radioButton = (RadioButton) convertView.findViewById(R.id.rdBtn_pref);

				holder.titleView.setTypeface(typeface);
				// The grey set at creation is overwritten on every bind: the highlight for the
				// selected entry, no background otherwise.
				convertView.setBackgroundColor(Color.GRAY);
				convertView.setTag(holder);

			} else {
				holder = (ThemeOptionHolder) convertView.getTag();
			}

			ListEntry a = (ListEntry) getItem(position);
			if (a == null)
				return convertView;

			if(a.equals(selected)) {
				convertView.setBackgroundColor(highlightColor);
				holder.radioButton.setChecked(true);
			} else {
				holder.radioButton.setChecked(false);
				convertView.setBackgroundDrawable(null);
			}
			
			if(a.key != -1) {
				holder.titleView.setText(a.key);
			} else {
				holder.titleView.setText(a.name);
			}
			// flags is used as a drawable resource id. Any failure clears the image and reports
			// the error rather than breaking the list.
			try {
				holder.artView.setImageResource(a.flags);
			} catch (Throwable err) {
				holder.artView.setImageDrawable(null);
				BPUtils.reportError(err);
			}
			
			return convertView;
		}

	}
}
