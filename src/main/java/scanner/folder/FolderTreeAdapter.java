/*
 * Presents a Tree of File nodes in a ListView as an indented folder picker with checkboxes.
 * getView wraps each visible node in a tree_list_item_wrapper row. bindRow fills the label,
 * storage size, access badge and checkbox, and bindIndicator sets the background, indent width and
 * expand icon. The selected set is shared with the CheckedChangeListener created here, which edits
 * it and triggers redraws. Rows are read by position from tree.getVisibleItems(), and
 * DataSetObservers are stored on the tree itself.
 */
package scanner.folder;

import android.database.DataSetObserver;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import app.tree.FileNode;
import app.tree.ItemClickListener;
import app.tree.Tree;

import com.ixvivio.bpcommon.util.BPUtils;
import com.musicplayer.blackplayerfree.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import app.prefs.PreferenceWriter;
import pl.polidea.treeview.demo.ScannerFolderSelectActivity;

import app.ui4.TagEditorFragment;

public final class FolderTreeAdapter extends BaseAdapter implements ListAdapter {
    public static final int DEFAULT_INDEX = 0;
    /**
     * Label prefix for /storage/emulated/0; the constructor leaves it null, so the caller must set
     * it.
     */
    public String rootLabel;
    public final ScannerFolderSelectActivity activity;
    public final LayoutInflater inflater;
    public final Tree tree;
    /**
     * Set of selected File objects, held as passed to the constructor; CheckedChangeListener edits
     * it and bindRow reads it.
     */
    public final Set selected;
    /**
     * Adds one extra indent step to every row, and turns on the expand icon and its click handler
     * for nodes with children.
     */
    public boolean showIndent;
    /**
     * DocumentFile roots matched against level-0 rows to choose the access badge; when null,
     * bindRow treats every root as lacking access.
     */
    public ArrayList grantedRoots;
    /**
     * Label prefix for storage volumes other than internal storage.
     */
    public String storageLabel;
    /**
     * When true, getView ignores convertView and inflates every row afresh.
     */
    public boolean needsRebind;
    public final CheckedChangeListener checkedListener;
    public Drawable defaultBackground;
    public Drawable leafIcon;
    public final int viewTypeCount;
    /**
     * Pixel width of one indent step; it starts at 0 and only updateIndent grows it.
     */
    public int indentWidth;
    public int gravity;
    public Drawable expandedIcon;
    public Drawable collapsedIcon;
    public boolean checkboxVisible;
    /**
     * Shared by the indicator of every expandable row; bindIndicator attaches it.
     */
    public final ItemClickListener expandClickListener = new ItemClickListener(this, 0);

    public FolderTreeAdapter(ScannerFolderSelectActivity activity, HashSet selected, Tree tree) {
        this.indentWidth = 0;
        this.gravity = 0;
        this.needsRebind = false;
        this.activity = activity;
        this.tree = tree;
        this.inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
        this.viewTypeCount = 10;
        this.expandedIcon = null;
        this.collapsedIcon = null;
        this.defaultBackground = null;
        this.leafIcon = null;
        this.checkboxVisible = true;
        this.checkedListener = new CheckedChangeListener(this, 0);
        this.selected = selected;
        // Read once here, so a grant made later shows up only after grantedRoots is replaced.
        this.grantedRoots = TagEditorFragment.getSdCardRoots(this.activity);
    }

    /**
     * Computes the byte size of the filesystem holding file as block count times block size from
     * StatFs. Any throwable is reported and returns -1; callers show a size only when it is
     * positive.
     */
    public static long getStorageSize(File file) {
        long blockCount;
        long blockSize;
        try {
            StatFs stat = new StatFs(file.getPath());
            blockCount = stat.getBlockCountLong();
            blockSize = stat.getBlockSizeLong();
        } catch (Throwable error) {
            BPUtils.reportError(error);
            return -1L;
        }

        return blockCount * blockSize;
    }

    // Applies the selection change to all descendants; returns true if the selection changed.
    public final boolean selectRecursive(File file, boolean deselect) {
        // Works depth-first: each level's children are added or removed in bulk, then the call
        // recurses into each child. A node the tree lists no children for returns false. Example:
        // with /a holding /a/b, which holds /a/b/c, selecting /a adds /a/b, then the recursion
        // adds /a/b/c.
        List children = this.tree.getChildren(file);
        if (!BPUtils.isCollectionEmpty(children)) {
            Set selected = this.selected;
            boolean changed = deselect ? selected.removeAll(children) : selected.addAll(children);
            for (File child : (List<File>) children) {
                if (this.selectRecursive(child, deselect)) {
                    changed = true;
                }
            }
            return changed;
        }

        return false;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Widens indentWidth to the wider expand icon and never shrinks it. Call it after setting the
     * icons so bindIndicator's indent fits them.
     */
    public final void updateIndent() {
        Drawable icon = this.collapsedIcon;
        if (icon != null) {
            this.indentWidth = Math.max(this.indentWidth, icon.getIntrinsicWidth());
        }

        icon = this.expandedIcon;
        if (icon != null) {
            this.indentWidth = Math.max(this.indentWidth, icon.getIntrinsicWidth());
        }
    }

    /**
     * Toggles a node through the tree's show and hide; nodes without children are ignored.
     * getNodeInfo must return a node for id.
     */
    public final void toggleItem(Object id) {
        Tree tree = this.tree;
        FileNode node = tree.getNodeInfo(id);
        if (node.hasChildren) {
            if (node.expanded) {
                tree.hide(id);

            } else {
                tree.show(id);

            }

        }
    }

    /**
     * Styles the wrapper row for node: background by level, indent width, indicator icon and click
     * handler. It tags the layout, indicator and frame with the node id so listeners can recover
     * it. addContent must be true only for a newly inflated wrapper, since a recycled one already
     * holds its content view in the frame.
     */
    public final void bindIndicator(LinearLayout layout, View content,
                                    FileNode node, boolean addContent) {
        int level = node.level;
        boolean hasChildren = node.hasChildren;
        Object id = node.id;
        // Deeper levels get a stronger background tint
        Drawable background;
        if (level != 0) {
            if (level != 1) {
                if (level != 2) {
                    if (level != 3) {
                        background = null;
                    } else {
                        background = new ColorDrawable(864585864);
                    }
                } else {
                    background = new ColorDrawable(579373192);
                }
            } else {
                background = new ColorDrawable(294160520);
            }
        } else {
            background = new ColorDrawable(0);
        }

        // Levels above 3 fall back to defaultBackground, which may be null.
        if (background == null) {
            background = this.defaultBackground;
        }

        layout.setBackground(background);
        // The indent is indentWidth times level, plus one step when showIndent is set. Example:
        // indentWidth 24, level 2 and showIndent true give 72 pixels.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                this.indentWidth * (level + (this.showIndent ? 1 : 0)), LinearLayout.LayoutParams.MATCH_PARENT);
        LinearLayout imageLayout = (LinearLayout) layout.findViewById(R.id.treeview_list_item_image_layout);
        imageLayout.setGravity(this.gravity);
        imageLayout.setLayoutParams(params);
        ImageView indicator = (ImageView) layout.findViewById(R.id.treeview_list_item_image);
        Drawable icon;
        // Only expandable rows with showIndent on get an expand-state icon and the expand click
        // listener; every other row shows leafIcon, and its indicator click is cleared.
        if (hasChildren && this.showIndent) {
            if (node.expanded) {
                icon = this.collapsedIcon;
            } else {
                icon = this.expandedIcon;
            }
        } else {
            icon = this.leafIcon;
        }

        indicator.setImageDrawable(icon);
        indicator.setBackground(this.leafIcon);
        indicator.setScaleType(ImageView.ScaleType.CENTER);
        indicator.setTag(id);
        if (hasChildren && this.showIndent) {
            indicator.setOnClickListener(this.expandClickListener);

        } else {
            indicator.setOnClickListener(null);

        }

        layout.setTag(id);
        FrameLayout frame = (FrameLayout) layout.findViewById(R.id.treeview_list_item_frame);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(-1, -1);
        if (addContent) {
            frame.addView(content, frameParams);
        }

        frame.setTag(id);
    }

    public final void refreshTree() {
        this.tree.notifyChanged();
    }

    /**
     * Fills a demo_list_item row; the node id must be a File.
     */
    public final LinearLayout bindRow(View viewParam, FileNode fileNode) {
        LinearLayout layout = (LinearLayout) viewParam;
        TextView description = (TextView) layout.findViewById(R.id.demo_list_item_description);
        TextView levelView = (TextView) layout.findViewById(R.id.demo_list_item_level);
        Object id = fileNode.id;
        int level = fileNode.level;
        File file = (File) id;
        String absolutePath = file.getAbsolutePath();
        // Internal storage is matched by its exact absolute path and labelled with rootLabel, plus
        // the filesystem size when it is known.
        if (absolutePath.equals("/storage/emulated/0")) {
            long size = getStorageSize(file);
            if (size > 0L) {
                description.setText(this.rootLabel + " (0) - " + BPUtils.formatFileSize(size));
            } else {
                description.setText(this.rootLabel + " (0)");
            }
        } else {
            String name = file.getName();
            // Deeper rows show the bare folder name unless their path sits directly under /storage
            // or /mnt; those are labelled as volumes, like level-0 rows. Example: level 1
            // /storage/sdcard1 shows storageLabel, then (sdcard1) - and the formatted size.
            if (level != 0 && !absolutePath.equals("/storage/" + name) && !absolutePath.equals("/mnt/" + name)) {
                description.setText(name);
            } else {
                long size = getStorageSize(file);
                if (size > 0L) {
                    StringBuilder builder = new StringBuilder();
                    PreferenceWriter.appendAll(builder, this.storageLabel, " (", name, ") - ");
                    description.setText(builder.append(BPUtils.formatFileSize(size)).toString());
                } else {
                    description.setText(this.storageLabel + " (" + name + ")");
                }
            }
        }

        TextView grantAccess = (TextView) layout.findViewById(R.id.demo_list_item_grant_access);
        // Only level-0 rows show the access badge.
        if (level == 0) {
            grantAccess.setVisibility(0);
            boolean hasAccess = false;
            if (this.grantedRoots != null) {
                String name = file.getName();
                for (Object entry : this.grantedRoots) {
                    DocumentFile root = (DocumentFile) entry;
                    if (root == null) {
                        continue;
                    }

                    String path = root.getUri().getPath();
                    // A root matches in three cases: its URI path contains /name:, name is 0 and
                    // the path starts with the primary tree prefix, or the DocumentFile name
                    // equals the folder name. Example: /storage/sdcard1 matches the path
                    // /tree/sdcard1:Music.
                    if (path.contains("/" + name + ":") || name.equals("0") && path.startsWith("/tree/primary:")
                            || Objects.equals(root.getName(), name)) {
                        hasAccess = true;
                        break;
                    }
                }
            }

            if (hasAccess) {
                grantAccess.setAllCaps(true);
                grantAccess.setText(R.string.has_access);
                grantAccess.setTextColor(-16711936);
                // Clearing the click matters because this row view may be reused from one that
                // offered a grant.
                grantAccess.setOnClickListener(null);

            } else {
                grantAccess.setAllCaps(true);
                grantAccess.setText(R.string.grant_access);
                grantAccess.setTextColor(-65536);
                // Without access, tapping the badge asks the activity for access to this folder's
                // URI, and the long press is consumed.
                grantAccess.setOnClickListener(new AccessClickListener(this, file, 0));
                grantAccess.setOnLongClickListener(new ConsumeLongClickListener());

            }
        } else {
            grantAccess.setVisibility(8);

        }

        levelView.setText("");
        CheckBox checkBox = (CheckBox) layout.findViewById(R.id.demo_list_checkbox);
        checkBox.setTag(file);
        if (!this.checkboxVisible) {
            checkBox.setVisibility(8);

        }

        // A row shows as checked when it or its direct parent is in selected; only one parent
        // level is consulted.
        checkBox.setChecked(this.selected.contains(file));

        if (!checkBox.isChecked()) {
            File parent = file.getParentFile();
            if (parent != null) {
                checkBox.setChecked(this.selected.contains(parent));
            }
        }

        // Text shrinks one point per level: level 0 is 16, level 3 is 13.
        float textSize = (float) (16 - level);
        description.setTextSize(textSize);
        levelView.setTextSize(textSize);
        // On a newly inflated row, the listener is attached after setChecked, so the binding's own
        // state changes don't reach it.
        checkBox.setOnCheckedChangeListener(this.checkedListener);
        return layout;
    }


    @Override
    public final int getCount() {
        Tree tree = this.tree;
        // Locks the tree while counting, as observer registration does.
        synchronized (tree) {
            return tree.getVisibleItems().size();
        }
    }


    @Override
    public final Object getItem(int position) {
        return this.tree.getVisibleItems().get(position);
    }


    @Override
    public final long getItemId(int position) {
        return 0L;
    }

    /**
     * The view type is the node level, so ListView keeps rows of different depths apart. It must
     * stay below getViewTypeCount, which is 10, so levels 9 and deeper share the last type.
     */
    @Override
    public final int getItemViewType(int position) {
        Tree tree = this.tree;
        // Example: a node at level 12 gives type 9, the last valid type.
        return Math.min(tree.getNodeInfo(tree.getVisibleItems().get(position)).level, this.viewTypeCount - 1);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        Objects.toString(convertView);
        Tree tree = this.tree;
        FileNode fileNode = tree.getNodeInfo(tree.getVisibleItems().get(position));
        // A recycled wrapper's content row is the frame's first child; it is rebound in place and
        // not added again.
        if (convertView != null && !needsRebind) {
            LinearLayout layout = (LinearLayout) convertView;
            View child = ((FrameLayout) layout.findViewById(R.id.treeview_list_item_frame)).getChildAt(0);
            bindRow(child, fileNode);
            bindIndicator(layout, child, fileNode, false);
            return layout;
        } else {
            // The content row is inflated with the activity's inflater and added into the new
            // wrapper's frame.
            LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.tree_list_item_wrapper, null);
            LinearLayout row = bindRow((LinearLayout) activity.getLayoutInflater().inflate(R.layout.demo_list_item, null), fileNode);
            bindIndicator(layout, row, fileNode, true);
            return layout;
        }
    }


    @Override
    public final int getViewTypeCount() {
        return this.viewTypeCount;
    }


    @Override
    public final boolean hasStableIds() {
        return true;
    }


    @Override
    public final boolean isEmpty() {
        return this.getCount() == 0;
    }


    @Override
    public final boolean isEnabled(int position) {
        return true;
    }


    @Override
    public final void registerDataSetObserver(DataSetObserver observer) {
        // Observers are kept in the tree's observers collection, guarded by the tree lock.
        synchronized (this.tree) {
            this.tree.observers.add(observer);
        }
    }

    @Override
    public final void unregisterDataSetObserver(DataSetObserver observer) {
        synchronized (this.tree) {
            this.tree.observers.remove(observer);

        }

    }
}
