/*
 * Holds an immutable record of a tree node's id, depth and display flags, except selected, which
 * stays writable and starts false.
 */
package app.tree;

/**
 * A snapshot of one node's display state, made by Tree.getNodeInfo. Changing it does not change
 * the tree.
 */
public final class FileNode {
	public final Object id;
	public final int level;
	public final boolean hasChildren;
	public final boolean visible;
	public final boolean expanded;
	public boolean selected;

	public FileNode(Object id, int level, boolean hasChildren, boolean visible, boolean expanded) {
		this.id = id;
		this.level = level;
		this.hasChildren = hasChildren;
		this.visible = visible;
		this.expanded = expanded;
	}

	@Override
	public String toString() {
		// Prints hasChildren under the label withChildren and leaves out selected, so the text
		// never shows selection.
		return "TreeNodeInfo [id=" + id + ", level=" + level + ", withChildren=" + hasChildren + ", visible=" + visible
				+ ", expanded=" + expanded + "]";
	}
}
