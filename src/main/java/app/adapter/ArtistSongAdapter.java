/*
 * Adds selection highlighting to the artist song list. Each row whose position is flagged in
 * selectedPositions gets a highlight background, and every other row gets the theme background.
 * The highlight is the opaque accent color, or a shade taken from the background when the accent
 * is white.
 */
package app.adapter;

import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.media.Artist;
import app.ui2.AccentColorUtils;
import app.ui2.OnOverflowClickListener;

public final class ArtistSongAdapter extends ArtistAdapter2 {

	public final SparseBooleanArray selectedPositions = new SparseBooleanArray();
	public final int highlightColor;

	public ArtistSongAdapter(FragmentActivity context, Artist artist, OnOverflowClickListener itemClickListener, int mode) {
		super(context, artist, itemClickListener, mode);
		int color = AccentColorUtils.withAlpha(AccentColorUtils.getCurrentAccentColor(context), 255);

		// A white accent is replaced by the background combined with 0xFF444444: added on dark
		// backgrounds and subtracted on light ones, so the highlight stays distinct from the row
		// background.
		if (color == Color.WHITE) {
			if (AccentColorUtils.isDarkColor(this.backgroundColor)) {
				color = AccentColorUtils.addColors(this.backgroundColor, 0xFF444444);
			} else {
				color = AccentColorUtils.subtractColors(this.backgroundColor, 0xFF444444);
			}
		}
		this.highlightColor = color;
	}

	@Override
	public final View getView(int position, View listView, ViewGroup parent) {
		// The superclass builds or rebinds the row first, and the background set below then
		// overrides whatever it applied.
		listView = super.getView(position, listView, parent);

		// Position 0 keeps the background the superclass gave it and is never highlighted, even if
		// flagged in selectedPositions.
		if (position > 0) {
			if (this.selectedPositions.get(position)) {
				listView.setBackgroundColor(this.highlightColor);
			} else {
				listView.setBackgroundColor(this.backgroundColor);
			}
		}

		return listView;
	}

	@Override
	public final SparseBooleanArray getSelectedPositions() {
		return this.selectedPositions;
	}

}
