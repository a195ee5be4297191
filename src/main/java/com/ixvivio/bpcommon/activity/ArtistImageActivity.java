/*
 * Lists artists so that one can be chosen for image editing. onCreate builds the header, the close
 * button and the list, and gives the list an empty ArtistAdapter. It shows the loading bar and
 * starts a LoadTask, given this activity, on BPUtils.backgroundExecutor. The fields are public,
 * and the task and the click and long-click handlers all receive this activity. refreshState and a
 * successful pick result only redraw the rows, and onDestroy cancels the load task.
 */
package com.ixvivio.bpcommon.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.ArtistAdapter;
import app.ads.banner.BaseSettingOption;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;
import app.library.TypefaceLoader;
import app.tree.ItemClickHandler;
import app.tree.ItemClickListener;
import app.media.ArtistItem;
import app.scanner.LoadTask;
import app.ui4.BaseSlidingActivity;
import app.ui4.ItemLongClickListener;

/** Activity to Edit Images of Artist */
public class ArtistImageActivity extends BaseSlidingActivity {
	
	/**
	 * Null until onCreate creates it with an empty array, which is why refreshState checks it
	 * first.
	 */
	public ArtistAdapter adapter;
	public ProgressBar loadingBar;
	public AsyncTask loadTask;
	/**
	 * Only a result carrying this code together with RESULT_OK makes onActivityResult redraw the
	 * list.
	 */
	public final int pickRequestCode = 69;
	
	@Override
	public final void refreshState() {
		if(adapter!=null)
			adapter.notifyDataSetChanged();
	}
	
	@Override
	public final int getLayoutResId() {
		return R.layout.activity_albumart;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == pickRequestCode && resultCode == Activity.RESULT_OK) {
			// Redraws the rows so that they reflect whatever the picked activity changed.
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
    @Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TextView albumHeader = (TextView) findViewById(R.id.tv_activity_albumArt_title);
		albumHeader.setTypeface(TypefaceLoader.getTitleTypeface(this));
		albumHeader.setText(R.string.select_artist_uppercase);
		applyTextColors(albumHeader);
		
		ListView listView = (ListView) findViewById(R.id.list_songs);
		
		ImageView closeButton = (ImageView) findViewById(R.id.btn_playlistactivity_close);
		closeButton.setOnClickListener(new ItemClickListener(this, 7));
		if(darkTheme) {
			closeButton.setImageResource(R.drawable.ic_back_black);
		}
		
		listView.setSmoothScrollbarEnabled(false);
		listView.setFastScrollEnabled(true);
		listView.setScrollbarFadingEnabled(false);
		listView.setOnItemClickListener(new ItemClickHandler(this, 4));
		listView.setOnItemLongClickListener(new ItemLongClickListener(this, 2));
		
		// The banner is attached only in portrait. Any Throwable is reported instead of being
		// thrown, so the screen still finishes building.
		if(BPUtils.isPortrait(getResources())) {
			try {
				// Setup banner below list
				BaseSettingOption.attachBannerToLayout(this, (RelativeLayout)listView.getParent(), listView);
			} catch (Throwable e) {
				BPUtils.reportError(e);
			}
		}
		
		loadingBar = (ProgressBar) findViewById(R.id.progress_songlistloading);
		loadingBar.setVisibility(View.VISIBLE);
		
		// The adapter starts empty so the list has something to show while the LoadTask runs with
		// a null argument on the shared background executor.
		adapter = new ArtistAdapter(this, new ArtistItem[0]);
		loadTask = new LoadTask(3, this, false).executeOnExecutor(BPUtils.backgroundExecutor, null);
		listView.setAdapter(adapter);
	}
    
    @Override
    public void onDestroy() {
    	if(loadTask != null) {
    		// With cancel(false), a background step that is already running may finish, but
    		// AsyncTask then calls onCancelled instead of onPostExecute.
    		loadTask.cancel(false);
    	}
    	super.onDestroy();
    }
}
