/*
 * Tints rows whose track is in selectedItems with a translucent accent colour, and inserts tracks
 * at a given position.
 */
package app.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.ixvivio.bpcommon.activity.PlaylistAddingActivity;

import java.util.ArrayList;
import java.util.List;

import app.media.Track;
import app.ui2.AccentColorUtils;

/**
 * Track list for choosing songs to add to a playlist, with a tint on chosen rows.
 */
public final class PlaylistAddingAdapter extends TrackListAdapter {

	public final int highlightColor;
	public List<Track> selectedItems;
	
	
	public PlaylistAddingAdapter(PlaylistAddingActivity context) {
		super(context, null, null);
		selectedItems = new ArrayList<Track>(0);
		int c = AccentColorUtils.getCurrentAccentColor(context);
		// The AND keeps the RGB and sets alpha to 0x66, so an accent of 0xFF2196F3 becomes
		// 0x662196F3.
		highlightColor = c & 0x66FFFFFF;
	}

	@Override
	public final View getView(int position, View row, ViewGroup parent) {
		
		row = super.getView(position, row, parent);
		Track track = (Track) songs.get(position);
		
		// Membership is tested with the list's contains, so each row bind scans the whole of
		// selectedItems.
		if(selectedItems.contains(track)) {
			row.setBackgroundColor(highlightColor);
		} else row.setBackgroundColor(Color.TRANSPARENT);
		
		
		return row;
	}

	@Override
	public final void addSong(Track track, int position) {
		// Any exception from the insert, such as one for an out-of-range position, is swallowed,
		// and the list and view stay unchanged.
		try {
			songs.add(position, track);
			notifyDataSetChanged();
		} catch(Exception e) {}
	}
	
	
}
