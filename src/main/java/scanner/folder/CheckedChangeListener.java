/*
 * Handles checkbox toggles for one of two owners, chosen by kind. Kind 0 treats owner as a
 * FolderTreeAdapter and edits its shared selected set of folders. Any other kind treats owner as
 * an AlbumArtConfirmActivity and animates its copy-info text. For kind 0 the checkbox tag must
 * hold the row's File, as bindRow sets it. After the set changes, the adapter is marked for
 * rebinding, and both the tree and the adapter are notified so every visible checkbox is redrawn.
 */
package scanner.folder;

import android.widget.CompoundButton;

import app.data.LibraryDatabase;
import app.tree.Tree;

import com.ixvivio.bpcommon.activity.AlbumArtConfirmActivity;
import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.io.File;
import java.util.List;
import java.util.Set;

public final class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

    public final Object owner;
    public final int kind;

    public CheckedChangeListener(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (kind){
            case 0:
                File file = (File) buttonView.getTag();
                final FolderTreeAdapter treeAdapter = (FolderTreeAdapter) owner;

                final Tree tree = treeAdapter.tree;
                final Set selected = treeAdapter.selected;
                if (isChecked) {
                    selected.add(file);
                    // Checking a folder also adds every descendant the tree lists, so the whole
                    // subtree reads as selected.
                    treeAdapter.selectRecursive(file, false);
                } else {
                    selected.remove(file);

                    // Each ancestor up to the filesystem root is removed, because bindRow shows a
                    // row as checked when its parent is selected. Without this, the row would come
                    // back checked on the next bind. Example: unchecking /a/b/c removes /a/b, /a
                    // and /.
                    File parent = file.getParentFile();
                    while (parent != null) {
                        selected.remove(parent);
                        parent = parent.getParentFile();
                    }

                    List children = tree.getChildren(file);
                    if (!BPUtils.isCollectionEmpty(children)) {
                        for (Object aChildren : children) {
                            selected.remove(aChildren);
                        }
                    }

                    // Removes the deeper descendants too, beyond the direct children cleared just
                    // above.
                    treeAdapter.selectRecursive(file, true);
                }
                // While needsRebind is true, getView inflates new rows instead of rebinding
                // recycled ones.
                treeAdapter.needsRebind = true;
                tree.notifyChanged();
                treeAdapter.notifyDataSetChanged();
                break;

            default:
                final AlbumArtConfirmActivity context = (AlbumArtConfirmActivity) owner;

                // With no copyInfoView, nothing happens for this kind.
                if (context.copyInfoView != null) {
                    if (isChecked) {
                        // Checked fades the text in at full scale over 300 ms; unchecked fades it
                        // out and shrinks it to 96%.
                        context.copyInfoView.animate().alpha(1).scaleX(1).scaleY(1).setDuration(300).start();
                    } else {
                        context.copyInfoView.animate().alpha(0).scaleX(0.96f).scaleY(0.96f).setDuration(300).start();
                    }

                    // When BPUtils.sdkAtLeast29 holds and LibraryDatabase.canChangeAlbumArt
                    // returns false, the running animation is cancelled. The text is then forced
                    // visible with a warning placed before the copy_image_to_folder_info string,
                    // whatever isChecked is.
                    if (BPUtils.sdkAtLeast29 && !LibraryDatabase.canChangeAlbumArt(context)) {
                        context.copyInfoView.animate().cancel();
                        context.copyInfoView.setAlpha(1);
                        context.copyInfoView.setText("NOTE! Changing Album Art on Android 11 may not be working!\n" +
                                context.getString(R.string.copy_image_to_folder_info));
                    }
                }
        }
    }
}
