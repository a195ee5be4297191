/*
 * Builds a tree of storage roots and their immediate subfolders, shows it in a TreeViewList
 * through FolderTreeAdapter, and lets the user choose folders for the media scanner. onCreate
 * loads the current scan folders from ScannerService and gathers candidate root paths from
 * environment variables, app external directories and a fixed list of readable mount points. It
 * then adds each root and its sorted children to one shared Tree, which it hands to the adapter
 * along with the selection set. Context and options menu handlers expand, collapse or remove nodes
 * in that same Tree. In onDestroy a scan is requested unless the activity is only changing
 * configuration, and the selection is stored back unless the grant_write extra was set.
 */
package pl.polidea.treeview.demo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import app.tree.FileNode;
import app.tree.TaggedValue;
import app.tree.Tree;
import app.tree.TreeNode;

import com.ixvivio.bpcommon.ScannerService;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import scanner.folder.FolderTreeAdapter;
import scanner.folder.ScannerState;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import pl.polidea.treeview.TreeViewList;

import app.ui4.TagEditorFragment;
import app.ui4.BaseSlidingActivity;

public class ScannerFolderSelectActivity extends BaseSlidingActivity {

	/**
	 * Whether the tree view allows collapsing; toggled from the options menu, shown in
	 * onPrepareOptionsMenu and written to the saved state.
	 */
	public boolean collapsible;
	public TreeViewList treeView;
	public FolderTreeAdapter treeAdapter;
	/**
	 * Set of folders picked for scanning; onCreate replaces it with the set from ScannerService,
	 * and onDestroy saves this same object back.
	 */
	public HashSet selectedFolders = new HashSet<>();
	/**
	 * Holds every node of the folder tree; built in onCreate, shared with the adapter and changed
	 * by the menu handlers.
	 */
	public Tree treeManager = null;
	public TextView clearSelectedView;
	/**
	 * Taken from the grant_write intent extra; switches the screen to permission-granting mode and
	 * stops onDestroy from saving the selection.
	 */
	public boolean grantWrite = false;

	@Override
    public final int getLayoutResId() {
		return R.layout.activity_folderscanselect;
	}

	@Override
    public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final View backBtn = findViewById(R.id.btn_playlistactivity_close);
		applyBackIcon(backBtn);
		bindClickById(R.id.btn_playlistactivity_close);

		treeView = (TreeViewList) findViewById(R.id.mainTreeView);
		final Intent i = getIntent();
		grantWrite = i.getBooleanExtra("grant_write", false);
		// Loaded before the tree is built because the "/sdcard/" check below reads it, and before
		// the adapter is made so the adapter receives it.
		selectedFolders = ScannerService.getScanFolders(ScannerFolderSelectActivity.this);

		treeManager = new Tree();
		// Roots are added through this wrapper with a null parent, while children are added on
		// treeManager directly.
		final TaggedValue treeBuilder = new TaggedValue(treeManager);

		// Add default folders
		final File[] internalStorageDir = Environment.getRootDirectory().listFiles(new ScannerState(0));
		final ArrayList<File> defaultFolders = new ArrayList<File>();

		// Roots are gathered only when listing the system root directory returns non-null;
		// otherwise the adapter gets an empty Tree.
		if (internalStorageDir != null) {
		   Collections.sort(defaultFolders);

            // These come from a HashSet, so their order in the list is not fixed.
            String[] sdCards = getStorageDirectories(this);
            for(String s : sdCards){
                defaultFolders.add(new File(s));
            }
		    // Simply fill in default folders
		    final File externalStorageDir = Environment.getExternalStorageDirectory();
		    // File equality compares path strings, so the primary external storage goes to the
		    // front only when no entry has the same path.
		    if (!defaultFolders.contains(externalStorageDir))
		        defaultFolders.add(0, externalStorageDir);
		    // Each fixed path is added only if it exists and is readable, since canRead is false
		    // for missing paths.
		    addIfReadable("/mnt/sdcard/sdcard2/", defaultFolders);
		    addIfReadable("/storage/sdcard2/", defaultFolders);

            if(!defaultFolders.contains(new File("/storage/sdcard1/")))
		        addIfReadable("/storage/sdcard1/", defaultFolders);
		        
		    addIfReadable("/mnt/sdcard/sdc2/", defaultFolders);
		    addIfReadable("/mnt/external_sd2/", defaultFolders);
		    addIfReadable("/mnt/extsd", defaultFolders);
		    addIfReadable("/mnt/ext_card/", defaultFolders);
		    // "/sdcard/" becomes a root only when it is not listed yet and at least one selected
		    // scan folder's absolute path starts with "/sdcard/". This keeps earlier choices under
		    // that path reachable in the tree.
		    if (!defaultFolders.contains(new File("/sdcard/"))){
		        File internalSd = new File("/storage/emulated/0");
		        HashSet<File> selectedFolders = this.selectedFolders;
				if(!BPUtils.isCollectionEmpty(selectedFolders)) {
					// The labelled break stops at the first match, so "/sdcard/" is added at most
					// once here.
					SdFind:
					for (File sdfile : selectedFolders)
						if (sdfile.getAbsolutePath().startsWith("/sdcard/")) {
							addIfReadable("/sdcard/", defaultFolders);
							break SdFind;
						}
			    }
		    }
		    addIfReadable("/storage/UsbDriveA", defaultFolders);
		    addIfReadable("/storage/usbdisk", defaultFolders);
		    addIfReadable("/mnt/usbdrive2", defaultFolders);
		    addIfReadable("/mnt/usb8", defaultFolders);
		    addIfReadable("/mnt/usb7", defaultFolders);
		    addIfReadable("/mnt/usb6", defaultFolders);
		    addIfReadable("/mnt/usb5", defaultFolders);
		    addIfReadable("/mnt/usb4", defaultFolders);
		    addIfReadable("/mnt/usb3", defaultFolders);
		    addIfReadable("/mnt/media_rw/", defaultFolders);

		    // Each root becomes a top-level node and its filtered children are added under it in
		    // path order. The root is then hidden, so the tree opens with only the roots shown.
		    for (int i2 = 0; i2 < defaultFolders.size(); i2++) {
		        final File file = defaultFolders.get(i2);
		        treeBuilder.addNode(null, file);

		        // Add folder content
		        final File[] defaultFolderChildren = file.listFiles(new ScannerState(1));
		        // A root whose listing is null or empty gets no child nodes and is not hidden.
		        if (!BPUtils.isArrayEmpty(defaultFolderChildren)) {
		            final List<File> defaultFolderChildrenList = Arrays.asList(defaultFolderChildren);
		            Collections.sort(defaultFolderChildrenList);
		            for (int j = 0; j < defaultFolderChildrenList.size(); j++) {
		                // A failing child is reported and skipped, so the remaining children are
		                // still added.
		                try {
		                    treeManager.addChild(file, defaultFolderChildrenList.get(j));
		                } catch (final Exception e) {
		                    BPUtils.reportError(e);
		                }
		            }
		            treeManager.hide(file);
		        }
		    }
		}

		applyTextColorById(R.id.tv_header_title);

		// The adapter receives the same selection set object that the clear action and onDestroy
		// use.
		treeAdapter = new FolderTreeAdapter(this, selectedFolders, treeManager);
		treeAdapter.storageLabel = getString(R.string.external_storage);
		treeAdapter.rootLabel = getString(R.string.internal_storage);

		treeView.setAdapter(treeAdapter);

		collapsible = true;
		treeView.setCollapsible(collapsible);
		// In grant mode the header text changes and checkboxes are hidden. Rows use one folder
		// icon in both the expanded and collapsed states.
		if(grantWrite){
			TextView uiTitle = (TextView) (findViewById(R.id.tv_header_title));
			uiTitle.setText(R.string.grant_permission);
			treeAdapter.checkboxVisible = false;

			Bitmap icon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_folder);
			final BitmapDrawable d = new BitmapDrawable(getResources(), icon);
			treeView.setExpandedDrawable(d);
			treeView.setPadding(BPUtils.dpToPixelsInt(this, 8), BPUtils.dpToPixelsInt(this, 12), 0, 0);
			treeView.setCollapsedDrawable(d);
			treeAdapter.needsRebind = true;

			clearSelectedView = (TextView) (findViewById(R.id.tv_folder_clear_selected));
			clearSelectedView.setVisibility(View.VISIBLE);
			clearSelectedView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The shared set is emptied in place, then the adapter rebuilds and redraws so
					// the rows show the empty selection.
					if(selectedFolders != null)
						selectedFolders.clear();
					treeAdapter.refreshTree();
					treeAdapter.notifyDataSetChanged();
				}
			});
		}
	}

	// Adds the path to the list if it can be read
	public static void addIfReadable(String path, ArrayList<File> fileList) {
		File file = new File(path);
		if (file.canRead()) {
			fileList.add(file);
		}
	}

    /**
     * Returns de-duplicated storage root paths. Without EMULATED_STORAGE_TARGET, API 23 and later
     * use the app external files directories cut before "Android/data". Older versions use
     * EXTERNAL_STORAGE, or a fixed list of common mount paths when it is empty. With the variable
     * set, the emulated target plus the user id is used. Paths from SECONDARY_STORAGE are added in
     * every case.
     */
    public static String[] getStorageDirectories(Context context) {
        // Final set of paths
        final Set<String> rv = new HashSet<String>();
        // Primary physical SD-CARD
        final String rawExternalStorage = System.getenv("EXTERNAL_STORAGE");
        // All Secondary SD-CARDs
        final String rawSecondaryStorage = System.getenv("SECONDARY_STORAGE");
        // All Emulated SD-CARDs
        final String rawEmulatedStorageTarget = System.getenv("EMULATED_STORAGE_TARGET");
        if (TextUtils.isEmpty(rawEmulatedStorageTarget)) {
            // Device has physical external storage; use plain paths.
            if (Build.VERSION.SDK_INT >= 23) {
                // marshmallow
                for (File file : context.getExternalFilesDirs(null)) {
                    // getExternalFilesDirs returns null for a volume that is not available, so
                    // those entries are skipped.
                    if (file != null) {
                        String path = file.getAbsolutePath();
                        int index = path.indexOf("Android/data");
                        // Keeps the text before "Android/data", including the trailing slash:
                        // "/storage/emulated/0/Android/data/pkg/files" gives
                        // "/storage/emulated/0/".
                        path = path.substring(0, index);
                        rv.add(path);
                    }
                }
            } else if (TextUtils.isEmpty(rawExternalStorage)) {
                // Zero Clue
                rv.addAll(Arrays.asList("/storage/sdcard0", "/storage/sdcard1",
                        "/storage/extsdcard", "/storage/sdcard0/external_sdcard",
                        "/mnt/extsdcard", "/mnt/extsd",
                        "/mnt/sdcard/external_sd", "/mnt/external_sd", "/mnt/media_rw/sdcard1",
                        "/removable/microsd", "/mnt/emmc", "/storage/external_SD",
                        "/storage/ext_sd", "/storage/removable/sdcard1",
                        "/data/sdext", "/data/sdext2", "/data/sdext3", "/data/sdext4",
                        "/sdcard1", "/sdcard2",
                        "/storage/microsd"));
            } else {
                //  At least one clue
                rv.add(rawExternalStorage);
            }
        } else {
            //  Device has emulated storage; external storage paths should have userId burned into them.
            final String rawUserId;
            final String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            final String[] folders = SLASH_PATTERN.split(path);
            // The last path segment is treated as the user id when it parses as an integer. For
            // "/storage/emulated/0" the last segment is "0", so the result is
            // EMULATED_STORAGE_TARGET + "/0". A non-numeric last segment adds the target alone.
            final String lastFolder = folders[folders.length - 1];
            boolean isDigit = false;
            try {
                // Parsing serves only as a digit test; the parsed value is discarded.
                Integer.valueOf(lastFolder);
                isDigit = true;
            } catch (NumberFormatException ignored) {
            }
            rawUserId = isDigit ? lastFolder : "";
            // /storage/emulated/0[1,2,...]
            if (TextUtils.isEmpty(rawUserId)) {
                rv.add(rawEmulatedStorageTarget);
            } else {
                rv.add(rawEmulatedStorageTarget + File.separator + rawUserId);
            }
        }
        // Add all secondary storages
        if (!TextUtils.isEmpty(rawSecondaryStorage)) {
            // All Secondary SD-CARDs splited into array
            Collections.addAll(rv, rawSecondaryStorage.split(File.pathSeparator));
        }
        final String[] temp = rv.toArray(new String[rv.size()]);
        return temp;
    }

    public static final Pattern SLASH_PATTERN = Pattern.compile("/");

    
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
	    // Menu items are hidden to match the node. An expanded parent keeps only collapse, a
	    // collapsed parent hides collapse, and a node without children hides all three.
	    final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
	    final FileNode selectedInfo = treeManager.getNodeInfo(treeAdapter.getItem(info.position));
	    final MenuInflater menuInflater = getMenuInflater();
	    menuInflater.inflate(R.menu.context_menu, menu);
	    if (selectedInfo.hasChildren) {
	        if (selectedInfo.expanded) {
	            menu.findItem(R.id.context_menu_expand_item).setVisible(false);
	            menu.findItem(R.id.context_menu_expand_all).setVisible(false);
	        } else {
	            menu.findItem(R.id.context_menu_collapse).setVisible(false);
	        }
	    } else {
	        menu.findItem(R.id.context_menu_expand_item).setVisible(false);
	        menu.findItem(R.id.context_menu_expand_all).setVisible(false);
	        menu.findItem(R.id.context_menu_collapse).setVisible(false);
	    }
	    super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public final boolean onContextItemSelected(final MenuItem item) {
	    final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	    // List items are File objects, which also serve as the node keys in treeManager.
	    File file = (File) treeAdapter.getItem(info.position);
	    if (item.getItemId() == R.id.context_menu_collapse) {
	        treeManager.hide(file);
	        return true;
	    } else if (item.getItemId() == R.id.context_menu_expand_all) {
	        treeManager.showFile(file);
	        return true;
	    } else if (item.getItemId() == R.id.context_menu_expand_item) {
	        treeManager.show(file);
	        return true;
	    } else if (item.getItemId() == R.id.context_menu_delete) {
	        final Tree manager = treeManager;
	        // Under the tree's lock, the node is removed and the file is dropped from its parent's
	        // child list. Listeners are notified only when removeNode returns true.
	        synchronized (manager) {
	            final TreeNode node = manager.getNode(file);
	            final boolean visible = manager.removeNode(node);
	            manager.getNodeOrRoot(node.parent).removeChild(file);
	            if (visible) {
	                manager.notifyChanged();
	            }
	        }
	        return true;
	    } else {
	        return super.onContextItemSelected(item);
	    }
	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		// Flips the collapsible flag and passes it to the view; the item title is updated in
		// onPrepareOptionsMenu.
		if (item.getItemId() == R.id.collapsible_menu_item) {
			collapsible = !collapsible;
			treeView.setCollapsible(collapsible);
			return true;
		} else if (item.getItemId() == R.id.expand_all_menu_item) {
			// These pass a null file, unlike the context menu, which passes the clicked node's
			// file.
			treeManager.showFile(null);
			return true;
		} else if (item.getItemId() == R.id.collapse_all_menu_item) {
			treeManager.hide(null);
			return true;
		}
		return false;
	}

	@Override
	public final boolean onPrepareOptionsMenu(final Menu menu) {
		final MenuItem item = menu.findItem(R.id.collapsible_menu_item);
		// The title offers the opposite of the current state: while collapsing is enabled the item
		// reads "Disable".
		if (collapsible) {
			item.setTitle("Disable");
			item.setTitleCondensed("Disable");
		} else {
			item.setTitle("Enable");
			item.setTitleCondensed("Enable");
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public final void onSaveInstanceState(final Bundle outState) {
		// The tree is stored as a Serializable under "treeManager", next to the collapsible flag.
		outState.putSerializable("treeManager", treeManager);
		outState.putBoolean("collapsible", collapsible);
		super.onSaveInstanceState(outState);
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		// A configuration change such as rotation recreates the activity, so no scan is requested
		// in that case.
		if(!isChangingConfigurations()){
			ScannerService.requestScan(ScannerFolderSelectActivity.this, true);
		}
		// In grant mode the selection is not written back, so stored scan folders stay as they
		// were.
		if(!grantWrite){
			ScannerService.setSelectedFolders(ScannerFolderSelectActivity.this, selectedFolders);
		}
	}
	
	@Override
	 public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 435 with RESULT_OK is handled here. The returned tree URI is stored
		// with TagEditorFragment.addSdCardUri, then refreshState updates the adapter.
		if (requestCode == 435 && resultCode == android.app.Activity.RESULT_OK) {
	        	 treeAdapter.needsRebind = true;
	        	 TagEditorFragment.addSdCardUri(this, data);
	        	 
	        	 DocumentFile test = DocumentFile.fromTreeUri(this, data.getData());
	        	 test.canWrite();
	        	 test.canRead();
	        	 refreshState();
	        	 return;
	      }
	      super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public final void refreshState() {
		// On API 29 and later the adapter reloads its granted roots and redraws; this is skipped
		// while the adapter is null.
		if (BPUtils.sdkAtLeast29) {
			if (treeAdapter != null) {
				// Update URIs
				treeAdapter.grantedRoots = TagEditorFragment.getSdCardRoots(this);
				treeAdapter.needsRebind = true;
				treeAdapter.refreshTree();
				treeAdapter.notifyDataSetChanged();
			}
		}
		super.refreshState();
	}
}
