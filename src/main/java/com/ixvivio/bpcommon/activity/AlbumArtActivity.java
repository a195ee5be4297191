/*
 * Shows a song list with fast scroll that starts empty, with a MediaLoadTask started at the end of
 * onCreate, and taps and long presses sent to ItemClickHandler and ItemLongClickListener. A
 * "Delete" intent extra shows the more button, handled by AlbumArtClickListener mode 1. The rows
 * are redrawn by refreshState and when request 422 returns RESULT_OK. The load task is cancelled
 * in onDestroy.
 */
package com.ixvivio.bpcommon.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import app.adapter.SongListAdapter;
import app.tree.ItemClickHandler;
import app.library.TypefaceLoader;
import app.ads.banner.BaseSettingOption;
import app.ui2.MediaLoadTask;
import app.ui4.AlbumArtClickListener;
import app.ui4.BaseSlidingActivity;
import app.ui4.ItemLongClickListener;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.util.ArrayList;

public class AlbumArtActivity extends BaseSlidingActivity implements View.OnClickListener {
	@Override
	public final int getLayoutResId() {
		return R.layout.activity_albumart;
	}
	
	public SongListAdapter adapter;
	public AsyncTask loadTask;
	public boolean deleteMode;	
	public ProgressBar loadingBar;

	@Override
	public final void refreshState() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();	
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result for request code 422 redraws the rows. The result is always
		// passed on to the base class.
		if (requestCode == 422 && resultCode == RESULT_OK) {
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View v) {
		finish();
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TypefaceLoader.applyHeaderTypefaceById(R.id.tv_activity_albumArt_title, this);
		applyTextColorById(R.id.tv_activity_albumArt_title);
	
		ListView songList =  (ListView) findViewById(R.id.list_songs);
		
		ImageView backIndicatorView = (ImageView) findViewById(R.id.btn_playlistactivity_close);
		backIndicatorView.setOnClickListener(this);
		backIndicatorView.setOnClickListener(new AlbumArtClickListener(this, 0));
		// darkTheme comes from the base activity and switches the back icon to its dark variant.
		if (darkTheme) {
			backIndicatorView.setImageResource(R.drawable.ic_back_black);
		}
		
		deleteMode = getIntent().getBooleanExtra("Delete", false);

		songList.setOnItemClickListener(new ItemClickHandler(this, 2));
		songList.setOnItemLongClickListener(new ItemLongClickListener(this, 0));
		
		loadingBar = (ProgressBar) findViewById(R.id.progress_songlistloading);
		// The adapter starts with an empty list.
		adapter = new SongListAdapter(this, new ArrayList(0), true);	
		songList.setAdapter(adapter);
		// Setup fast scroll
		songList.setSmoothScrollbarEnabled(true);
		songList.setFastScrollEnabled(true);
		
		if (deleteMode) {
			View moreButton = findViewById(R.id.btn_playlistactivity_more);
			moreButton.setVisibility(View.VISIBLE);
			moreButton.setOnClickListener(new AlbumArtClickListener(this, 1));
		}
		
		// A banner is attached only in portrait, and the list's parent is expected to be a
		// RelativeLayout. Any failure is reported instead of stopping the activity.
		if (BPUtils.isPortrait(getResources())) {
			try {
				BaseSettingOption.attachBannerToLayout(this, ((RelativeLayout)songList.getParent()), songList);	
			} catch (Throwable e) {
				BPUtils.reportError(e);
			}
		}
		
		// execute runs the task on AsyncTask's default serial executor.
		loadTask = new MediaLoadTask(this, getApplicationContext(), 1).execute("");
	}
	
	@Override
	public void onDestroy() {
		// Cancelled without interrupting, so a load already running can finish its current work.
		if (loadTask != null) {
			loadTask.cancel(false);
		}
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
}
