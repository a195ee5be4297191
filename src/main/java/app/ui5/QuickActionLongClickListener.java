/*
 * On a long press of a quick-action slot, builds a themed list dialog for choosing the action that
 * slot performs. The title shows the slot number counted from 1. There are 18 fixed entries, and
 * the choice is handled by DialogClickListener2, which receives this listener, the 1-based slot
 * number and mode 1. The cancel button uses a no-op listener.
 */
package app.ui5;

import android.view.View;
import android.widget.ListAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.musicplayer.blackplayerfree.R;

import java.util.ArrayList;

import app.adapter.DialogRowAdapter;
import app.util.DialogUtils;
import app.ui2.DialogNoopListener;
import app.ui4.DialogClickListener2;

public final class QuickActionLongClickListener implements View.OnLongClickListener{

	public QuickActionLongClickListener(NowPlayingFragment player, int position) {
		this.player = player;
		this.position = position;
	}

	public final NowPlayingFragment player;
	public final int position;

	@Override
	public final boolean onLongClick(View v) {
		Fragment frag = this.player;
		AlertDialog.Builder builder = new AlertDialog.Builder(
				frag.getActivity());
		// The slot is shown counted from 1: position 0 gives "1", which goes into quick_action_x
		// and then into Select_X.
		builder.setTitle(frag.getString(
				R.string.Select_X, frag
						.getString(
								R.string.quick_action_x,
								String.valueOf(this.position + 1))));
		builder.setCancelable(true);

		// Row order sets the index reported to the dialog's click listener, so inserting or
		// reordering entries shifts what each index selects.
		ArrayList<String> list = new ArrayList<String>(
				12);
		list.add(frag.getString(R.string.Add_to_Playlist));
		list.add(frag.getString(R.string.Album));
		list.add(frag.getString(R.string.Artist));
		list.add(frag.getString(R.string.Delete));
		list.add(frag.getString(R.string.Edit));
		list.add(frag.getString(R.string.Share));
		list.add(frag.getString(R.string.Add_To_Favorites));
		list.add(frag.getString(R.string.voice_play));
		list.add(frag.getString(R.string.Lyrics_show));
		list.add(frag.getString(R.string.Lyrics_edit));
		list.add(frag.getString(R.string.Search));
		list.add(frag.getString(R.string.Sleep_timer));
		list.add(frag.getString(R.string.create_bookmark));
		list.add(frag.getString(R.string.Equalizer));
		list.add(frag.getString(R.string.Use_as_Ringtone));
		list.add(frag.getString(R.string.video_search));
		list.add(frag.getString(R.string.share_now_playing_status));
		// This entry is a literal rather than a string resource, so it is not localised.
		list.add("Open QuickLyric");

		ListAdapter adapter = new DialogRowAdapter(
				frag.getActivity(), list);

		builder.setAdapter(adapter, new DialogClickListener2(this,
				this.position + 1, 1));

		builder.setNegativeButton(android.R.string.cancel,
				new DialogNoopListener(26));

		AlertDialog dialog = builder.create();
		// The theme is applied after create() and before show().
		DialogUtils.applyTheme(dialog, frag.getActivity());
		dialog.show(); 
		return true;
	}
};
