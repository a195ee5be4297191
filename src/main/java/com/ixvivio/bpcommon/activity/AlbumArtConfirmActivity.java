/*
 * Confirms applying a chosen image as an album's cover. onCreate reads the album, the image uri
 * and an AlbumArtInfo extra, and restores the embed and copy-to-folder switches from default
 * shared preferences. It then starts an ImageLoadTask built on this activity to show the preview.
 * OK starts a CoverCallback task, and cancel or close finishes with RESULT_CANCELED. onDestroy
 * saves both switch states and cancels any running load or save task.
 */
package com.ixvivio.bpcommon.activity;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import scanner.folder.CheckedChangeListener;

import app.util.DialogUtils;

import app.ui4.BaseSlidingActivity;
import app.ui4.ImageLoadTask;
import app.ui4.CoverCallback;

import app.media.Album;

import app.data.LibraryDatabase;

import app.library.TypefaceLoader;

import app.artwork.AlbumArtInfo;

public class AlbumArtConfirmActivity extends BaseSlidingActivity implements View.OnClickListener  {

	public Album album;
	public AlbumArtInfo fmAlbum;
	public Uri coverUri; 
	
	public ImageView iv;
	public TextView titleView, setterQuestionView, albumInfoView, copyInfoView;
	public SwitchCompat embedSwitch, copyFolderSwitch;
	public ProgressBar pb;
	public View okButton, cancelButton, closeButton, buttonsLayout;
	
	public AsyncTask loadTask;
	public AsyncTask saveTask;
	public long startTime;
	
	@Override
	public final int getLayoutResId() {
		return R.layout.activity_setcover;
	}

	@Override
	public final void refreshState() {
		// Intentionally left blank
	}
	
	@Override
	public void onClick(View v) {
		if(v == cancelButton || v == closeButton) {
			setResult(RESULT_CANCELED);
			finish();
		}
		else if(v == okButton) {
			// A tap while a save is still pending cancels the earlier task with cancel(false),
			// which marks it cancelled without interrupting it, before starting a new one.
			if(saveTask != null)
				saveTask.cancel(false);
			saveTask = new CoverCallback(this).execute((Void)null);
			return;
		}
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The result stays RESULT_CANCELED unless code outside this class sets it, so a plain back
		// press reports no change.
		setResult(RESULT_CANCELED);
		
		okButton = findViewById(R.id.btn_ok);
		cancelButton =findViewById(R.id.btn_cancel);
		closeButton = findViewById(R.id.btn_playlistactivity_close);
		albumInfoView = (TextView) findViewById(R.id.tv_albums_info);
		applyBackIcon(closeButton);
		
		copyInfoView = (TextView) findViewById(R.id.tv_setcover_copyinfo);
		
		closeButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		startTime = System.currentTimeMillis();	
		 embedSwitch = (SwitchCompat) findViewById(R.id.switch_embedd);		
		 copyFolderSwitch = (SwitchCompat) findViewById(R.id.switch_copyfolder);
			
		// Set default setCover mode
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		embedSwitch.setChecked(pref.getBoolean("album_cover_embedd", true));
		copyFolderSwitch.setChecked(pref.getBoolean("album_cover_copyfolder", false));
		
		
		// With copy-to-folder off, the copy info starts invisible and slightly shrunk; the
		// checked-change listener built with argument 1 handles the switch from here on.
		if(!copyFolderSwitch.isChecked()) {
			if(copyInfoView != null) {
				copyInfoView.setAlpha(0);
				copyInfoView.setScaleX(0.96f);
				copyInfoView.setScaleY(0.96f);
			}
		}
		copyFolderSwitch.setOnCheckedChangeListener(new CheckedChangeListener(this, 1));
		// Warn that changing album art may not work on Android 11
		if(BPUtils.sdkAtLeast29 && !LibraryDatabase.isEnabled(this)) {
			copyInfoView.animate().cancel();
			copyInfoView.setAlpha(1);
			copyInfoView.setText("Note! Changing Album Art on Android 11 may not be working!\n" + getString(R.string.copy_image_to_folder_info));
		}
		buttonsLayout = findViewById(R.id.layout_buttons);
		buttonsLayout.setBackgroundColor(DialogUtils.getBackgroundColor(this));
		album = (Album) getIntent().getSerializableExtra("album");
		coverUri = (Uri) getIntent().getParcelableExtra("uri");
		fmAlbum = (AlbumArtInfo) getIntent().getSerializableExtra("fmalbum");
		iv = (ImageView) findViewById(R.id.img_songlist_art);
		iv.setBackgroundColor(DialogUtils.getBackgroundColor(this));
		pb = (ProgressBar) findViewById(R.id.progress_songlistloading);

		// The preview load starts before the null-album check, so it also runs when the activity
		// is about to finish.
		loadTask = new ImageLoadTask(this).execute((Void)null);
		titleView = (TextView) findViewById(R.id.tv_album_title);
		if(album == null) {
			BPUtils.showUnknownError(this);
			finish();
		}
		else
			titleView.setText(album.title);
		TypefaceLoader.applyHeaderTypeface(titleView, this);		
		setterQuestionView = (TextView) findViewById(R.id.tv_albumsetter_question);
		TypefaceLoader.applyRegularTypeface(setterQuestionView, this);
		applyTextColors(titleView);
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		// commit() writes the switch states synchronously, so the next confirm screen opens with
		// these choices.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
		.putBoolean("album_cover_embedd", embedSwitch.isChecked())
		.putBoolean("album_cover_copyfolder", copyFolderSwitch.isChecked())
		.commit();
		if(loadTask != null)
			loadTask.cancel(false);
		if(saveTask != null)
			saveTask.cancel(false);
	}
	

}
