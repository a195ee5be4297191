/*
 * Shows a grid of recently added albums, popular albums or popular artists, chosen by the int
 * "type" extra that launch stores and onCreate reads. onCreate sets the title, the click handlers,
 * the column count and the one adapter that matches the type, then starts a MediaLoadTask.
 * refreshState rebinds whichever adapter exists and starts another load. The activity listens to
 * PlaybackController only between onResume and onPause, and onDestroy cancels the load task it
 * last stored.
 */
package com.ixvivio.bpcommon.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.adapter.AlbumAdapter;
import app.adapter.GridAdapter;
import app.ui2.MediaLoadTask;
import app.library.PlaybackController;
import app.library.TypefaceLoader;
import app.ui4.BaseSlidingActivity;
import app.ui4.ItemLongClickListener;

import app.tree.ItemClickHandler;
import app.tree.ItemClickListener;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import app.ads.banner.BaseSettingOption;

public class AlbumsGridActivity extends BaseSlidingActivity implements View.OnClickListener {

    public GridView gridView;
    /**
     * Set only when listType is not 2; exactly one of albumAdapter and artistAdapter is non-null
     * after onCreate.
     */
    public GridAdapter albumAdapter;
    /**
     * Set only when listType is 2 (popular artists).
     */
    public AlbumAdapter artistAdapter;
    public ProgressBar progressBar;
    /**
     * 0 recently added, 1 popular albums, 2 popular artists; any other value leaves the title as
     * the layout defines it and uses the album adapter.
     */
    public int listType = 0;
    /**
     * Holds only the most recently started load, so onDestroy can cancel just that one.
     */
    public AsyncTask loadTask;
    
    @Override
    public final int getLayoutResId() {
        return R.layout.activity_albumart_grid_np;
    }

    @Override
    public final boolean canUpdateNowPlaying() {
        return true;
    }

    @Override
    public final void refreshState() {
        // Detaching and reattaching the adapter makes the grid rebuild its cells from scratch, not
        // just rebind the visible ones.
        if (albumAdapter != null) {
            gridView.setAdapter(null);
            albumAdapter.notifyDataSetChanged();
            gridView.setAdapter(albumAdapter);
        } else if (artistAdapter != null) {
            gridView.setAdapter(null);
            artistAdapter.notifyDataSetChanged();
            gridView.setAdapter(artistAdapter );
        }
        getApplicationContext();
        // Overwrites loadTask, so an earlier task that is still running is no longer reachable for
        // cancellation.
        loadTask = new MediaLoadTask(this, 2).execute(""); 
        super.refreshState();
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listType = getIntent().getIntExtra("type", 0);
        
        TypefaceLoader.applyHeaderTypefaceById(R.id.tv_activity_albumArt_title, this);
        TextView albumHeader = (TextView) findViewById(R.id.tv_activity_albumArt_title);
        if (listType == 0) {
            albumHeader.setText(R.string.Recently_added_uppercase);
        } else if (listType == 1) {
            albumHeader.setText(R.string.popular_albums_uppercase);
        } else if (listType == 2) {
            albumHeader.setText(R.string.popular_artists_uppercase);
        }
        applyTextColorById(R.id.tv_activity_albumArt_title);
        
        // Setup view and adapter 
        gridView = (GridView) this.findViewById(R.id.gridview_album);
        ImageView btnBack = (ImageView) findViewById(R.id.btn_playlistactivity_close);
        btnBack.setOnClickListener(this);
        btnBack.setOnClickListener(new ItemClickListener(this, 6));
        if (darkTheme) {
            btnBack.setImageResource(R.drawable.ic_back_black);
        }
        
        gridView.setOnItemClickListener(new ItemClickHandler(this, 3));
        gridView.setOnItemLongClickListener(new ItemLongClickListener(this, 1));
        
        progressBar = (ProgressBar) this.findViewById(R.id.progress_songlistloading);
        // Adjust column based on orientation
        if (BPUtils.isPortrait(getResources())) {
            // In landscape the grid keeps the column count set by the layout.
            gridView.setNumColumns(3);
        }
        if (listType == 2) {
        	artistAdapter = new AlbumAdapter(this, null, 1);
        	gridView.setAdapter(artistAdapter);
        } else {
        	albumAdapter = new GridAdapter(this, true);
        	gridView.setAdapter(albumAdapter);
        }
        // Enable scrollbars
        gridView.setSmoothScrollbarEnabled(true);
        gridView.setFastScrollEnabled(true);
        if (BPUtils.isPortrait(getResources())) {
                try {
                        // The banner goes into the grid's parent, which is cast to RelativeLayout.
                        // Any failure is reported and swallowed so the grid still works without
                        // it.
                        BaseSettingOption.attachBannerToLayout(this, (RelativeLayout) gridView.getParent(), gridView);
                } catch (Throwable e) {
                        BPUtils.reportError(e);
                }
        }
        
        getApplicationContext();
        loadTask = new MediaLoadTask(this, 2).execute(""); 
    }

    @Override
    public void onDestroy() {
    	// cancel(false) does not interrupt a running background thread; AsyncTask then calls
    	// onCancelled instead of onPostExecute.
    	if (loadTask != null) loadTask.cancel(false);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Paired with the registration in onResume, so playback callbacks arrive only while the
        // screen is in the foreground.
        PlaybackController.instance.unregisterListener(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        PlaybackController.instance.registerListener(this);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    /**
     * Starts the activity showing the list of the given type.
     */
    public static void launch(int type, FragmentActivity context) {
    	// A null context makes the call do nothing.
    	if(context == null) return;
    	
        Intent intent = new Intent(context, AlbumsGridActivity.class);
        // Read back in onCreate with a default of 0, so an intent without this extra shows
        // recently added albums.
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

}
