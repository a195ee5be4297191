/*
 * Click listener for an ArtistAdapter2 whose behaviour comes from an action code fixed at
 * construction. Code 0 opens the artist dialog for the owner's activity and artist. Any other code
 * passes the clicked view to the owner's overflow listener.
 */
package app.adapter;

import android.view.View;

import app.library.MediaDialogs;
import app.ui2.OnOverflowClickListener;

public final class ActionClickListener2 implements View.OnClickListener {
	
	public final int action;
	public final ArtistAdapter2 owner;
	
	public ActionClickListener2(ArtistAdapter2 owner, int action) {
		this.action = action;
		this.owner = owner;
	}
	@Override
	public void onClick(View v) {
		OnOverflowClickListener overflowListener;
		switch(action) {
		case 0: // open artist dialog 
			MediaDialogs.showArtistDialog(owner.activity, owner.artist);
			break;
		case 1: // open overflow menu
			// The listener is fetched again on each click rather than cached. A null listener
			// makes the click do nothing.
			overflowListener = owner.getListener();
			if (overflowListener != null) {
				overflowListener.onOverflowClick(v);
			}
			break;
		default: // open overflow menu popup
			overflowListener = owner.getListener();
			if(overflowListener != null) {
				overflowListener.onOverflowClick(v);
			}
			break;
		}
	}

}
