/*
 * Routes a tap on one of the play-now screen's navigation entries, chosen by index, to its
 * destination. Indexes 0 to 6, and any index outside 0 to 13, open the playlist screen with a
 * fixed mode number. Indexes 10 to 13 open the album grid, 7 reloads the owning fragment's data,
 * and 8 and 9 switch pages in the main activity. The fragment is reached through the load task's
 * own owner, and the page switch is skipped when the host is not the main activity.
 */
package app.ui5;

import android.view.View;

import com.ixvivio.bpcommon.activity.AlbumsGridActivity;
import com.ixvivio.bpcommon.activity.PlaylistActivity;

import app.ui4.MainActivityBase;

public final class NavigationClickListener implements View.OnClickListener {

	public final int index;
	public final PlayNowLoadTask owner;

	public NavigationClickListener(PlayNowLoadTask owner, int option) {
		this.index = option;
		this.owner = owner;
	}

	@Override
	public void onClick(View v) {
		switch (index) {
			case 0:
				PlaylistActivity.launch(2, owner.owner.getActivity());
				break;
			case 1:
				PlaylistActivity.launch(6, owner.owner.getActivity());
				break;
			case 2:
				PlaylistActivity.launch(7, owner.owner.getActivity());
				break;
			case 3:
				PlaylistActivity.launch(5, owner.owner.getActivity());
				break;
			case 4:
				PlaylistActivity.launch(8, owner.owner.getActivity());
				break;
			case 5:
				PlaylistActivity.launch(4, owner.owner.getActivity());
				break;
			case 6:
				PlaylistActivity.launch(1, owner.owner.getActivity());
				break;
			case 7:
				owner.owner.reloadData();
				break;
			case 8:
				if (owner.owner.getActivity() instanceof MainActivityBase)
					((MainActivityBase) owner.owner.getActivity()).showPage(25);
				break;
			case 9:
				if (owner.owner.getActivity() instanceof MainActivityBase)
					((MainActivityBase) owner.owner.getActivity()).showPage(42);
				break;
			case 10:
				AlbumsGridActivity.launch(2, owner.owner.getActivity());
				break;
			case 11:
				AlbumsGridActivity.launch(1, owner.owner.getActivity());
				break;
			case 12:
				AlbumsGridActivity.launch(0, owner.owner.getActivity());
				break;
			case 13:
				AlbumsGridActivity.launch(0, owner.owner.getActivity());
				break;
			default:
				PlaylistActivity.launch(3, owner.owner.getActivity());
				break;
		}
	}
}
