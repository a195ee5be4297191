/*
 * Adds a selection tint to ArtistListAdapter's rows. selectedPositions is the live set that
 * callers edit, and each getView paints a flagged row with the accent colour at alpha 126. The
 * colour is computed once in the constructor, so an accent change needs a new adapter.
 */
package app.adapter;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.ui2.AccentColorUtils;

import java.util.List;

/**
 * Folder list adapter for select mode: rows whose position is flagged in selectedPositions are
 * tinted with the accent color at alpha 126.
 */
public final class SelectableArtistListAdapter extends ArtistListAdapter {

	/**
	 * Keys are list positions, so the flags have to be cleared or shifted when the items change.
	 */
	public final SparseBooleanArray selectedPositions = new SparseBooleanArray();
	public final int highlightColor;

	public SelectableArtistListAdapter(FragmentActivity context, List items, boolean showSubText) {
		super(context, items, showSubText);
		this.highlightColor = AccentColorUtils.withAlpha(AccentColorUtils.getCurrentAccentColor(context), 126);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Recycled rows are reset to transparent so they drop a previous row's highlight.
		view.setBackgroundColor(selectedPositions.get(position) ? highlightColor : 0);
		return view;
	}

	@Override
	public final SparseBooleanArray getSelectedPositions() {
		return selectedPositions;
	}
}
