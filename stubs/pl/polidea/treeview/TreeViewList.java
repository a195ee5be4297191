package pl.polidea.treeview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.tree.ItemClickHandler;
import scanner.folder.FolderTreeAdapter;

/**
 * Stand-in for the tree-view library's TreeViewList (pl.polidea.treeview is not served by a
 * registry): a ListView that passes its expand/collapse icons and collapsible flag to the folder
 * tree adapter and sends row clicks to ItemClickHandler kind 0.
 */
public class TreeViewList extends ListView {
	public Drawable expandedDrawable;
	public Drawable collapsedDrawable;
	public boolean collapsible = true;
	public FolderTreeAdapter i;

	public TreeViewList(Context context, AttributeSet attrs) {
		super(context, attrs);
		expandedDrawable = context.getResources().getDrawable(android.R.drawable.arrow_down_float);
		collapsedDrawable = context.getResources().getDrawable(android.R.drawable.arrow_up_float);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		i = (FolderTreeAdapter) adapter;
		syncAdapter();
		super.setAdapter(adapter);
	}

	public void syncAdapter() {
		if (i == null) {
			return;
		}
		i.collapsedIcon = collapsedDrawable;
		i.expandedIcon = expandedDrawable;
		i.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
		i.showIndent = collapsible;
		i.updateIndent();
		setOnItemClickListener(new ItemClickHandler(this, 0));
	}

	public void setExpandedDrawable(Drawable drawable) {
		expandedDrawable = drawable;
		refresh();
	}

	public void setCollapsedDrawable(Drawable drawable) {
		collapsedDrawable = drawable;
		refresh();
	}

	public void setCollapsible(boolean collapsible) {
		this.collapsible = collapsible;
		refresh();
	}

	public void refresh() {
		syncAdapter();
		if (i != null) {
			i.refreshTree();
		}
	}
}
