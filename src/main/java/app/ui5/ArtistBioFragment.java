/*
 * Shows an artist biography screen with play and queue buttons for the Artist passed under the
 * "Artist" argument. The text comes from ArtistBioLoader, which onActivityCreated starts and
 * refresh starts again; the latest task handle is kept so onDestroy can cancel it. A tap on play
 * starts the artist and closes the activity. A tap on queue, or a long press on play, each calls a
 * LibraryQueries helper, shows an X_Queued message and closes the activity.
 */
package app.ui5;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import app.library.LibraryQueries;
import app.library.TypefaceLoader;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import app.util.DialogUtils;
import app.artwork.ArtistInfo;
import app.media.Artist;

public class ArtistBioFragment extends BaseFragment implements android.view.View.OnClickListener, android.view.View.OnLongClickListener {
	
	public Artist artist;
    public ArtistInfo artistInfo;
    public AsyncTask loadTask;
    
	public TextView playButton, queueButton;
	
    @Override
    public void refresh() {
        // Each refresh starts a new loader and overwrites the handle, so onDestroy cancels only
        // the newest one.
        loadTask = new ArtistBioLoader(this).executeOnExecutor(BPUtils.backgroundExecutor, (Void)null);
    }

    

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// getArguments must not be null. If the "Artist" entry is missing, artist is null, and
		// both the loader and the button handlers skip their work.
		artist = (Artist) getArguments().getSerializable("Artist");
		// artist is assigned on the line above first because the loader reads fragment.artist from
		// its background thread.
		loadTask = new ArtistBioLoader(this).executeOnExecutor(BPUtils.backgroundExecutor, (Void)null);
		
		
		playButton = (TextView) getView().findViewById(R.id.tv_artistbio_play);
        View buttons = (View) getView().findViewById(R.id.layout_buttons);
        if (buttons != null) {
            // The button strip takes the dialog background colour; the lookup is null-checked.
            buttons.setBackgroundColor(DialogUtils.getBackgroundColor(getActivity()));
        }

        if (playButton != null) {

			playButton.setTypeface(TypefaceLoader.getRegularTypeface(getActivity()));
			playButton.setOnClickListener(this);
			playButton.setOnLongClickListener(this);
		}

		queueButton = (TextView) getView().findViewById(R.id.tv_artistbio_queue);
		if (queueButton != null) {
			queueButton.setTypeface(TypefaceLoader.getRegularTypeface(getActivity()));
			queueButton.setOnClickListener(this);
		}
		
		
		super.onActivityCreated(savedInstanceState);
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_artistbio, container, false);
    }
    
    @Override
    public void onDestroy() {
        if (loadTask != null)
            loadTask.cancel(true);
        super.onDestroy();
    }



	@Override
	public void onClick(View v) {
		// Clicks that arrive after the fragment has lost its activity are ignored.
		if (getActivity() == null) return;
		if (playButton != null && v == playButton) {
            if (artist != null) {
                LibraryQueries.playMediaItem(getActivity(), artist);
				getActivity().finish();
			}
		} else if (queueButton != null && v == queueButton) {
            if (artist != null) {
                LibraryQueries.playItem(getActivity(), artist);
				try {
                    // A failing toast is swallowed so that finish below still runs.
                    Toast.makeText(getActivity().getApplicationContext(),
							getString(R.string.X_Queued, artist.title), Toast.LENGTH_SHORT).show();
				} catch (Exception e) {}
				getActivity().finish();
			}
		}
	}



	@Override
	public boolean onLongClick(View v) {
		if (v == playButton) {
            if (artist != null) {
                LibraryQueries.enqueueMediaItem(getActivity(), artist);
				BPUtils.showToast(getActivity(), getString(R.string.X_Queued, artist.title), Toast.LENGTH_SHORT);
				getActivity().finish();
				return true;
			}
			// The long press on play is consumed even with no artist, so no ordinary click follows
			// it.
			return true;
		}
		return false;
	}
}
