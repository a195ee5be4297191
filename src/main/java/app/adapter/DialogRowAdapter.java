/*
 * Adapter for single-text dialog rows whose label source depends on a mode. Mode 0 treats each
 * item as CharSequence text, mode 1 reads a ListPosition's offset, and any other mode reads an
 * ItemActionCallback's getItemCount. Every call inflates a fresh row; convertView is ignored.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.musicplayer.blackplayerfree.R;

import java.util.ArrayList;
import java.util.List;

import app.library.ItemActionCallback;
import app.library.TypefaceLoader;
import app.ui5.ListPosition;

public class DialogRowAdapter extends BaseAdapter {
	
	public final LayoutInflater inflater;
	public final List items;
	public final Typeface typeface;
	public final int mode;

	/**
	 * Mode is fixed at 0. A null list is replaced by an empty one, so getCount returns 0.
	 */
	public DialogRowAdapter(Context context, List items) {
		super();
		this.mode = 0;
		this.inflater = LayoutInflater.from(context);
		this.typeface = TypefaceLoader.getRegularTypeface(context);
		
		if(items != null)
			this.items = items;
		else
			this.items = new ArrayList(0);
	}
	
	/**
	 * The list is kept exactly as given, with no null substitution, and mode comes from the
	 * caller.
	 */
	public DialogRowAdapter(FragmentActivity activity, ArrayList items, int mode) {
		super();
		this.mode = mode;
		this.inflater = LayoutInflater.from(activity);
		this.typeface = TypefaceLoader.getRegularTypeface(activity);
		this.items = items;
	}

	@Override
	public final int getCount() {
		// All three branches return the list size; the default branch only casts to ArrayList
		// first.
		switch (mode) {
		case 0:
			return items.size();
		case 1:
			return items.size();
		default:
			return ((ArrayList)items).size();
		}
	}

	@Override
	public final Object getItem(int position) {
		switch (mode) {
		case 0:
			return items.get(position); 
		case 1:
			return items.get(position);
		default:
			return ((ArrayList)items).get(position);
		}
	}

	/**
	 * Every mode returns 0, so item ids do not tell rows apart.
	 */
	@Override
	public final long getItemId(int position) {
		switch (mode) {
		case 0:
			return 0;
		case 1:
			return 0;
		default:
			return 0;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		switch (mode) {
		case 0: { // Simple string dialog
			View v = inflater.inflate(R.layout.listitem_dialogrow, null);
			TextView tv = (TextView)v.findViewById(R.id.tv_equalizer_freq1);
			tv.setText((CharSequence)items.get(position));
			tv.setTypeface(typeface);
			return v;
		}
		case 1: {
			View v = inflater.inflate(R.layout.listitem_dialogrow, null);
			TextView tv = (TextView)v.findViewById(R.id.tv_equalizer_freq1);
			tv.setText(((ListPosition)items.get(position)).offset);
			tv.setTypeface(typeface);
			return v;
		}
		default: { // Simple itemcallback dialog
			View v = inflater.inflate(R.layout.listitem_dialogrow, null);
			TextView tv = (TextView)v.findViewById(R.id.tv_equalizer_freq1);
			tv.setText(((ItemActionCallback)((ArrayList)items).get(position)).getItemCount());
			tv.setTypeface(typeface);
			return v;
		}
		}
	}

}
