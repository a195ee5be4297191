/*
 * Lets the user browse folders and pick a file whose listing is filtered by the "extensions"
 * intent list, then returns the choice to the caller. onCreate opens the folder saved for the
 * first extension (falling back to the external storage path or "/") and starts a background
 * MediaLoadTask for it. Each later navigation (tapping a folder row, the folder label or the up
 * button) cancels the previous load before starting a new one. In single-select mode a file tap
 * returns its path as the "path" extra with RESULT_OK; in multi-select mode taps toggle the file
 * in the adapter's selection and update the count. The current folder is written to default
 * preferences on a pick and again in onDestroy.
 */
package com.ixvivio.bpcommon.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.ui2.MediaLoadTask;
import app.ui2.AccentColorUtils;

import app.tree.ItemClickListener;

import app.ui4.BaseSlidingActivity;

import app.adapter.SelectableAlbumAdapter;

import app.library.LibraryQueries;
import app.library.TypefaceLoader;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import app.util.DialogUtils;

import java.util.ArrayList;
import java.util.LinkedList;

import app.media.FileEntry;
import app.media.FolderItem;
import app.media.MediaItem2;

public class FileSelectActivity extends BaseSlidingActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener{
	
	/** Text showing selected amount. */
	public TextView selectedCountText;
	
	/** Current folder shown. */
	public String currentFolder = null;
	
	/** Extensions to include in list. */
	public ArrayList<String> extensions = null;

	/**
	 * Read from the "multi_select" intent extra (default false); decides whether a file tap
	 * toggles a selection or ends the activity with a result.
	 */
	public boolean multiSelect;

	public LinkedList navigationHistory;
	
	public SelectableAlbumAdapter adapter;
	
	public ListView fileList;
	public TextView navigateUpButton;
	public TextView currentFolderText;
	public TextView infoText;
	public ProgressBar loadingProgress;
	/**
	 * Latest folder load; kept so the next navigation can cancel it with cancel(false), which
	 * marks it cancelled without interrupting work already running.
	 */
	public AsyncTask loadTask;

	@Override
	public final int getLayoutResId() {
		return R.layout.activity_blacklistfolder;
	}

	@Override
	public final void refreshState() {
	}
	
	/** Saves the current folder as the last used one for the first extension. */
	public final void saveLastFolder(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();		
		editor.putString("last_folder_"+extensions.get(0), currentFolder);
		editor.commit();
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View closeButton = findViewById(R.id.btn_playlistactivity_close);
		applyBackIcon(closeButton);
		bindClickById(R.id.btn_playlistactivity_close);
		
		//Get arguments
		extensions = getIntent().getStringArrayListExtra("extensions");
		multiSelect = getIntent().getBooleanExtra("multi_select", false);
		
		// A null or empty list ends the activity before any view setup; onDestroy still runs, and
		// its own empty check keeps saveLastFolder from reading element 0.
		if(BPUtils.isNullOrEmpty(extensions)){
			this.finish();
			return;
		}
		
		String rootPath = null;
		
		// The external storage path is the default start folder; "/" is used only when none is
		// available.
		if(Environment.getExternalStorageDirectory() != null){
			rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		if(rootPath == null){
			//Fall back to the file system root
			rootPath = "/";
		}
		// With no saved key yet, the root chosen above is returned, so a first visit opens storage
		// root and later visits reopen the last folder used with this first extension.
		String lastFolder = PreferenceManager.getDefaultSharedPreferences(this).getString("last_folder_"+extensions.get(0), rootPath);
		
		currentFolder = lastFolder;
		
		final TextView activityTitle = (TextView) findViewById(R.id.tv_album_title);
		activityTitle.setTypeface(TypefaceLoader.getHeaderTypeface(this));
		applyTextColors(activityTitle);
		
		activityTitle.setText(R.string.select_file_uppercase);
		
		selectedCountText = (TextView) findViewById(R.id.tv_blacklistfolder_amount);
		
		fileList = (ListView) findViewById(R.id.list_recentadded);
		fileList.setSmoothScrollbarEnabled(true);
		fileList.setFastScrollEnabled(true);
		fileList.setOnItemClickListener(this);
		fileList.setOnItemLongClickListener(this);
		
		Typeface rTypeface = TypefaceLoader.getRegularTypeface(this);
		
		currentFolderText = (TextView) findViewById(R.id.tv_folder_currentfolder);
		currentFolderText.setTypeface(rTypeface);
		currentFolderText.setOnClickListener(this);

		
		infoText = (TextView) findViewById(R.id.tv_folder_info);
		infoText.setTypeface(rTypeface);
		
		selectedCountText.setTypeface(rTypeface);
		
		loadingProgress = (ProgressBar) findViewById(R.id.progress_songlistloading);
		
		// On a fresh instance the adapter is still null, so this branch runs: an empty adapter is
		// created and the folder contents are loaded in the background; the else branch only shows
		// the folder name.
		if(adapter == null || adapter.isEmpty()){
			adapter = new SelectableAlbumAdapter(this, new ArrayList<MediaItem2>(0));
			loadTask = new MediaLoadTask(this, currentFolder, 3).executeOnExecutor(BPUtils.backgroundExecutor, null);
		}
		else{
			currentFolderText.setText(currentFolder);
		}
		navigateUpButton = (TextView) findViewById(R.id.tv_folder_navigateup);
		
		int backgroundColor = DialogUtils.getDialogBackgroundColor(this);
		navigateUpButton.setBackgroundColor(backgroundColor);
		
		// The count label and the import button are shown only when several files can be chosen;
		// single-select hides the count and leaves the button as laid out.
		if(multiSelect){
			selectedCountText.setText(getString(R.string.X_selected, "0"));
			
			TextView btnImport = (TextView) findViewById(R.id.tv_blacklistfolder_import);
			btnImport.setTypeface(rTypeface);
			btnImport.setVisibility(View.VISIBLE);
			
			int accentColor = AccentColorUtils.getCurrentAccentColor(this);
			btnImport.setBackgroundColor(accentColor);
			btnImport.setTextColor(AccentColorUtils.needsLightText(accentColor) ? Color.WHITE : Color.BLACK);
			
			btnImport.setOnClickListener(new ItemClickListener(this, 9));
		}
		else{
			selectedCountText.setVisibility(View.INVISIBLE);
		}
		navigationHistory = new LinkedList();
		
		fileList.setAdapter(adapter);
		navigateUpButton.setTypeface(rTypeface);
		navigateUpButton.setOnClickListener(this);
		
		// Cancelled is the default, so closing or going back without a pick reports
		// RESULT_CANCELED; only a single-select file tap replaces it with RESULT_OK.
		setResult(Activity.RESULT_CANCELED);
	}
	
	@Override
	public void onClick(View v) {
		// Both the folder label and the up button load the parent folder; when getParentPath
		// returns null the tap does nothing.
		if(v == currentFolderText || v == navigateUpButton){
			if(currentFolder != null){
				String parent =  LibraryQueries.getParentPath(currentFolder);
				if(parent != null){
					if (loadTask != null) {
						loadTask.cancel(false);
					}
					loadTask = new MediaLoadTask(this, parent, 3).executeOnExecutor(BPUtils.backgroundExecutor, null);
				}
			}
		}		
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Returning false leaves long presses unconsumed.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(adapter == null){
			return;
		}
		MediaItem2 item = adapter.getItem(position);
		if(item == null){
			return;
		}
		
		// Type 9 is a folder, type 10 a file
		if(item.getType() == 9){
			final String selectedFolder = ((FolderItem)item).path;

			if (loadTask != null) {
				loadTask.cancel(false);
			}
			loadTask = new MediaLoadTask(this, selectedFolder, 3).executeOnExecutor(BPUtils.backgroundExecutor, null);
		}
		else if(item.getType() == 10){
			if(multiSelect){
				// Toggling relies on the list's contains/remove, so tapping a selected file again
				// deselects it; e.g. two toggles on different files show "2" in the count text.
				ArrayList selectedItems = adapter.selectedItems;
				
				if(selectedItems.contains(item)){
					selectedItems.remove(item);
				}
				else{
					selectedItems.add(item);
				}
							
				selectedCountText.setText(getString(R.string.X_selected, String.valueOf(selectedItems.size())));
				
				// Redraws the rows so each file's selection state matches the updated list.
				adapter.notifyDataSetChanged();
			}
			else{
				FileEntry entry = (FileEntry) item;
				
				Intent resultIntent = new Intent();
				resultIntent.putExtra("path", entry.path);
				
				setResult(Activity.RESULT_OK, resultIntent);
				
				//Update last folder in shared prefs.
				if(extensions != null){
					saveLastFolder();
				}
				
				finish();
			}
		}
	}

	@Override
	public final void onDestroy() {
		//Update last folder in shared prefs.
		if(extensions != null && !extensions.isEmpty()){
			saveLastFolder();
		}
		super.onDestroy();
	}
}
