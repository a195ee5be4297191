/*
 * One tree node: its id, its parent's id, its depth and its ordered child nodes, plus visibility
 * and selection flags that the tree reads and writes directly. A list of child ids is built lazily
 * and reset whenever the children change. The methods that touch the children or that cache lock
 * on the node itself.
 */
package app.tree;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

public final class TreeNode implements Serializable {
	public final Object id;
	public final Object parent;
	public final LinkedList<TreeNode> children;
	public boolean selected = false;

	/**
	 * Whether this node is visible.
	 */
	public boolean visible = true;

	/**
	 * Depth of this node in the tree; the root has level -1.
	 */
	public final int level;

	public LinkedList<Object> childIdsCache = null;

	public TreeNode(int level, Object id, Object parent, boolean visible) {
		children = new LinkedList<TreeNode>();

		this.id = id;
		this.parent = parent;

		this.level = level;
		this.visible = visible;
	}

	public synchronized TreeNode addChild(int position, Object id, boolean defaultVisible) {
		childIdsCache = null;
		// The new node is one level deeper, so top-level nodes under the root are level 0.
		// Children of the root (null id) are created visible whatever defaultVisible says.
		TreeNode newNode = new TreeNode(level + 1, id, this.id, (this.id == null ? true : defaultVisible));
		children.add(position, newNode);

		return newNode;
	}

	/**
	 * Returns the cached list itself, built in child order and rebuilt only after a change resets
	 * it, so callers get the same object until then.
	 */
	public synchronized List<Object> getChildIds() {
		if (childIdsCache == null) {
			// Cache the children
			childIdsCache = new LinkedList<Object>();

			for (TreeNode node : children) {
				childIdsCache.add(node.id);
			}
		}

		return childIdsCache;
	}

	/**
	 * Removes the child with the given id from the list of children.
	 */
	public synchronized void removeChild(File id) {
		final List<Object> list = getChildIds();
		// The id list mirrors the children in order, so an id's index there is its index in
		// children. An unknown id leaves both lists unchanged.
		int position = list.indexOf(id);

		if (position != -1) {
			children.remove(position);
			childIdsCache = null;
		}
	}

	@Override
	public String toString() {
		return "InMemoryTreeNode [id=" + id + ", parent=" + parent + ", level=" + level + ", visible=" + visible
		+ ", children=" + children + ", childIdListCache=" + childIdsCache + "]";
	}

}
