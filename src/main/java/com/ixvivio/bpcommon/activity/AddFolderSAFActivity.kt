/*
 * Shows the folder roots that TagEditorFragment.getSdCardRoots returns for this activity in a
 * list, and refreshes that list after new access is granted. onCreate builds a FolderGenreAdapter
 * that holds this activity in dataArray and the empty-state TextView in typeface, so later
 * refreshes reach both through the adapter. A result with request code 435 and RESULT_OK passes
 * its Intent to addSdCardUri, then re-reads the roots. onResume repeats the same refresh, so the
 * list and empty state stay current after any return to this screen.
 */
package com.ixvivio.bpcommon.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView
import app.library.Prefs
import app.ui4.AddFolderClickListener
import app.ui4.BaseSlidingActivity
import app.ui4.FolderGenreAdapter
import app.ui4.TagEditorFragment
import com.musicplayer.blackplayerfree.R

class AddFolderSAFActivity : BaseSlidingActivity() {
    lateinit var treeView: ListView
    lateinit var adapter: FolderGenreAdapter

    lateinit var tvAddFolder: TextView
    lateinit var tvNoFolders: TextView

    override fun getLayoutResId(): Int {
        return R.layout.activity_addfolder_access
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any other request code, or a cancelled result, falls through to super.
        if (requestCode == 435 && resultCode == Activity.RESULT_OK) {
            TagEditorFragment.addSdCardUri(this, data)
            val adapter: FolderGenreAdapter = this.adapter
            // This is the tvNoFolders view that onCreate stored in the adapter's typeface field.
            val emptyFolders: View = adapter.typeface as TextView
            val documents = TagEditorFragment.getSdCardRoots(adapter.dataArray as AddFolderSAFActivity)
            adapter.documents = documents
            // The empty-state message shows only when no roots come back; otherwise it is hidden.
            if (documents.isEmpty()) {
                emptyFolders.visibility = View.VISIBLE
            } else {
                emptyFolders.visibility = View.GONE
            }
            adapter.notifyDataSetChanged()
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        applyBackIcon(findViewById(R.id.btn_playlistactivity_close))
        bindClickById(R.id.btn_playlistactivity_close)
        applyTextColorById(R.id.tv_header_title)

        // Init
        treeView = findViewById<View>(R.id.list_songs) as ListView
        tvNoFolders = findViewById<TextView>(R.id.tv_no_folders)
        findViewById<View>(R.id.layout_no_tracksfound)

        // onResume and onActivityResult read dataArray and typeface back from this adapter, so
        // both must be set before the activity resumes.
        val folderAdapter = FolderGenreAdapter(this, 0)
        folderAdapter.dataArray = this
        folderAdapter.typeface = tvNoFolders
        folderAdapter.documents = TagEditorFragment.getSdCardRoots(this)
        adapter = folderAdapter
        treeView.adapter = folderAdapter

        // Title
        val headerTV = findViewById<View>(R.id.tv_header_title) as TextView
        // The header title changes only when Prefs.useSaf returns true.
        if (Prefs.useSaf(this)) {
            headerTV.isAllCaps = true
            headerTV.setText(R.string.Manage_Folders)
        }

        // On click
        tvAddFolder = findViewById<View>(R.id.tv_folder_clear_selected) as TextView
        tvAddFolder.visibility = View.VISIBLE
        tvAddFolder.text = "ADD FOLDER"
        // The same listener class serves the help button below, built with 1 instead of 0.
        tvAddFolder.setOnClickListener(AddFolderClickListener(this, 0))
        tvAddFolder.setTextColor(Color.WHITE)

        // Help on click
        findViewById<View>(R.id.tv_header_help).setOnClickListener(AddFolderClickListener(this, 1))
    }

    override fun onResume() {
        super.onResume()
        val adapter: FolderGenreAdapter = this.adapter
        val emptyFolders: View = adapter.typeface as TextView
        val documents = TagEditorFragment.getSdCardRoots(adapter.dataArray as AddFolderSAFActivity)
        adapter.documents = documents

        if (documents.isEmpty()) {
            emptyFolders.visibility = View.VISIBLE
        } else {
            emptyFolders.visibility = View.GONE
        }
        adapter.notifyDataSetChanged()
    }


    companion object {
        const val DEFAULT_INDEX: Int = 0
    }
}
