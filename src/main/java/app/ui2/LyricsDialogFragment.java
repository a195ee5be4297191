/*
 * Shows a dialog for editing a track's lyrics. show2 passes the Track through the fragment
 * arguments under "Track", onCreate reads it back, and onCreateDialog builds a view prefilled with
 * the stored lyrics. Its search, delete and paste controls are wired to ActionClickListener codes
 * 0, 1 and 2, and OK is handled by DialogClickListener id 0.
 */
package app.ui2;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.musicplayer.blackplayerfree.R;

import app.util.DialogUtils;
import app.library.LibraryQueries;
import app.library.TypefaceLoader;
import app.media.Track;
import app.ui4.TagEditorFragment;

public class LyricsDialogFragment extends DialogFragment{

	/**
	 * Set in onCreate from the arguments; null if the bundle held no Track.
	 */
	public Track mTrack;
	
	/**
	 * The lyrics text field, assigned in onCreateDialog; it is null before that call or when no
	 * track was found.
	 */
	public EditText ed;
	
	public static void show2(FragmentActivity act, Track t) {
		if(act == null)
			return;
		// A missing track gets a toast and no dialog; a null activity returns silently.
		if(t == null) {
			Toast.makeText(act, R.string.Track_not_found, Toast.LENGTH_SHORT).show();
			return;
		}
		
		FragmentTransaction ft = act.getSupportFragmentManager().beginTransaction();

        // Any dialog already shown under this tag is removed in the same transaction, so only one
        // lyrics dialog is open at a time. The back stack entry lets Back undo the transaction.
        Fragment prev = act.getSupportFragmentManager().findFragmentByTag("lyrics_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        LyricsDialogFragment dialog = new LyricsDialogFragment();
		Bundle b = new Bundle();
		b.putSerializable("Track", t);
		dialog.setArguments(b);
		
		TagEditorFragment.showWriteWarning(act, t.getFile());
		
        // Any exception from show is swallowed, so the dialog may not appear and no message is
        // shown.
        try {
        	dialog.show(ft, "lyrics_dialog");
        } catch (Exception e) {}
	}
	
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		mTrack  = (Track) getArguments().getSerializable("Track");
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		builder.setTitle(R.string.Lyrics_edit);
		
		// Without a track, the dialog holds only its title, after a toast.
		if(mTrack == null) {
			Toast.makeText(getActivity(), R.string.Music_not_found, Toast.LENGTH_LONG).show();
			return builder.create();
		}
		
		LayoutInflater li = LayoutInflater.from(getActivity());
		
		View layout = li.inflate(R.layout.fragment_lyricsdialog, null, false);
		Typeface tf = TypefaceLoader.getRegularTypeface(getActivity());
		
		TextView tvSearch = (TextView) layout.findViewById(R.id.tv_lyrics_search);
		tvSearch.setTypeface(tf);
		tvSearch.setOnClickListener(new ActionClickListener(this, 0));
		
		ed = (EditText) layout.findViewById(R.id.editText_lyrics);
		ed.setTypeface(tf);
		
		String s = LibraryQueries.getLyrics(getActivity(), mTrack);
		if(s != null)
			ed.setText(s);
		
		layout.findViewById(R.id.img_lyrics_delete).setOnClickListener(new ActionClickListener(this, 1));
		
		TextView tvPaste = (TextView) layout.findViewById(R.id.tv_lyrics_paste);
		tvPaste.setTypeface(tf);
		tvPaste.setOnClickListener(new ActionClickListener(this, 2));
		
		
		builder.setView(layout);
		
		builder.setPositiveButton(android.R.string.ok, new DialogClickListener(this, 0));
		
		builder.setNegativeButton(android.R.string.cancel, new DialogNoopListener(0));
		
		AlertDialog ad = builder.create();
		DialogUtils.applyStyle(ad, getActivity());
		
		return ad;
	}
}
