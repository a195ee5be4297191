/*
 * Adds selection highlighting to SongListAdapter2. A row is painted with the accent color at alpha
 * 126 of 255, roughly half transparent, when its item is in selectedItems or its position is
 * flagged in selectedPositions. Every other row is painted transparent. Both collections are
 * returned by the getters, so callers change the selection by changing them.
 */
package app.adapter;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.media.MediaItem2;
import app.ui2.AccentColorUtils;

import java.util.ArrayList;
import java.util.List;

public final class SelectableAlbumAdapter extends SongListAdapter2 {

	public final ArrayList selectedItems = new ArrayList();
	public final SparseBooleanArray selectedPositions = new SparseBooleanArray();
	public final int highlightColor;

	public SelectableAlbumAdapter(FragmentActivity context, ArrayList tracks) {
		super(context, tracks, false, true);
		this.highlightColor = AccentColorUtils.withAlpha(AccentColorUtils.getCurrentAccentColor(context), 126);
	}

	public SelectableAlbumAdapter(FragmentActivity context, List tracks2, boolean showAlbum) {
		super(context, tracks2, showAlbum, false);
		this.highlightColor = AccentColorUtils.withAlpha(AccentColorUtils.getCurrentAccentColor(context), 126);
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		
		MediaItem2 track = (MediaItem2) items.get(position);
		// Either test alone is enough. contains compares items with equals, so an item counts as
		// selected at whatever position it appears.
		if (!selectedItems.contains(track) && !selectedPositions.get(position)) {
			// Setting 0 (fully transparent) on every unselected row clears a highlight left on a
			// recycled view.
			view.setBackgroundColor(0);
		} else {
			view.setBackgroundColor(highlightColor);
		}
		
		return view;
	}
	
	@Override
	public final SparseBooleanArray getSelectedPositions() {
		return selectedPositions;
	}

	@Override
	public final List getSelectedItems() {
		return selectedItems;
	}
}
