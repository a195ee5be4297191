/*
 * Keeps an in-memory tree of nodes keyed by arbitrary ids, together with each node's visibility.
 * From it the class derives the flat, pre-order list of visible ids for observers. The nodes map
 * indexes every node except the root, which has a null id, and most lookups treat a null id as the
 * root. hide, show and showFile always call notifyChanged, and the add methods call it when the
 * new node starts visible. notifyChanged drops the cached visible list and tells each registered
 * DataSetObserver.
 */
package app.tree;

import app.task.Utils;

import android.database.DataSetObserver;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

public final class Tree implements Serializable {

	/**
	 * Top-level nodes are attached to this root node, which has no id.
	 */
	public final TreeNode root;
	/**
	 * Index of every non-root node by id. The add methods and removeNode keep it in step with the
	 * node links, and checkNotInTree keeps ids unique.
	 */
	public final HashMap<Object, TreeNode> nodes;

	/**
	 * Visible ids in display order, built lazily by getVisibleItems and dropped by notifyChanged.
	 * The field is transient, so a deserialized tree rebuilds it on first use.
	 */
	public transient ArrayList<Object> cachedItems = null;
	public transient List<Object> cachedUnmodifiableItems = null;

	/**
	 * The set of observers.
	 */
	public transient HashSet<DataSetObserver> observers;

	public Tree() {
		nodes = new HashMap<Object, TreeNode>();
		root = new TreeNode(-1, null, null, true);
		this.defaultVisible = true;
		observers = new HashSet<DataSetObserver>();
	}

	/**
	 * Default deserialization leaves the transient observer set null, so an empty set is created
	 * before any notifyChanged iterates it.
	 */
	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		observers = new HashSet<DataSetObserver>();
	}

	public final synchronized void addChild(Object parentId, Object id) {
		// Checks
		checkNotInTree(id);

		TreeNode parent = getNodeOrRoot(parentId);
		LinkedList<TreeNode> parentChildren = parent.children;

		// A new child copies the visibility of its first sibling, or the tree default when it has
		// none, so one parent's children stay all shown or all hidden.
		boolean defaultVisible;
		if (parentChildren.isEmpty()) {
			defaultVisible = this.defaultVisible;
		} else {
			defaultVisible = parentChildren.get(0).visible;
		}

		TreeNode child = parent.addChild(parent.children.size(), id, defaultVisible);
		nodes.put(id, child);

		// Observers are told only about a visible new node, because a hidden one does not change
		// getVisibleItems.
		if (defaultVisible) {
			notifyChanged();
		}
	}

	public final synchronized void addFileChild(File parentId, File id) {
		// Checks
		checkNotInTree(id);

		// Unlike addChild, the parent must exist: a null parent throws TreeException instead of
		// meaning the root. The child is inserted at the front of the list, not the end.
		TreeNode parent = getNode(parentId);
		LinkedList<TreeNode> parentChildren = parent.children;

		boolean defaultVisible;
		if (parentChildren.isEmpty()) {
			defaultVisible = this.defaultVisible;
		} else {
			defaultVisible = parentChildren.get(0).visible;
		}

		TreeNode child = parent.addChild(0, id, defaultVisible);
		nodes.put(id, child);

		if (defaultVisible) {
			notifyChanged();
		}
	}

	/**
	 * Writes one pre-order line per node: level times four spaces, the FileNode text, and then the
	 * node's index within each ancestor's children, from the top level down. For example, the
	 * second child of the first top-level node is indented four spaces and ends with [0, 1]. A
	 * null id prints all top-level nodes but no line for the root.
	 */
	public final void appendTree(StringBuilder sb, Object id) {
		if (id != null) {
			FileNode treeItem = getNodeInfo(id);

			char[] dashes = new char[treeItem.level * 4];
			Arrays.fill(dashes, ' ');
			sb.append(dashes);

			sb.append(treeItem.toString());

			int l = getNode(id).level;
			Integer[] parentIndices = new Integer[l + 1];

			// Get the indices of this element in their parents.
			Object ancestorId = getParent(id);
			Object descendantId = id;

			// Walks upward, recording the descendant's position among its parent's children and
			// filling the array from the end. The walk stops once index 0 holds the top-level
			// ancestor's position under the root.
			for (int compareIndex = l; compareIndex >= 0; compareIndex--) {
				List<Object> siblingIds = getChildren(ancestorId);

				int sameIndex = siblingIds.indexOf(descendantId);
				parentIndices[compareIndex] = sameIndex;

				descendantId = ancestorId;
				ancestorId = getParent(ancestorId);
			}

			sb.append(Arrays.asList(parentIndices).toString());
			sb.append("\n");
		}

		for (Object childId : getChildren(id)) {
			appendTree(sb, childId);
		}
	}

	public final synchronized void hide(Object id) {
		TreeNode node = getNodeOrRoot(id);

		// The root's own children stay visible and only their descendants are hidden, so
		// hide(null) collapses every top-level node.
		if (node == root) {
			for (TreeNode rootChild : root.children) {
				setSubtreeVisible(rootChild, false, true);
			}
		} else {
			setSubtreeVisible(node, false, true);
		}
		notifyChanged();
	}

	public final synchronized void show(Object id) {
		Objects.toString(id);
		TreeNode node = getNodeOrRoot(id);
		// Only direct children are shown; deeper nodes keep their earlier flags. showFile, by
		// contrast, shows the whole subtree.
		setSubtreeVisible(node, true, false);
		notifyChanged();
	}

	public final synchronized void showFile(File id) {
		Objects.toString(id);
		TreeNode node = getNodeOrRoot(id);
		setSubtreeVisible(node, true, true);
		notifyChanged();
	}

	/**
	 * Throws if the tree already contains a node with this id.
	 */
	public final void checkNotInTree(Object id) {
		TreeNode duplicateNode = nodes.get(id);

		if (duplicateNode != null) {
			// Uses the variant constructor, so the message gets no missing-node prefix.
			throw new TreeException(
					Utils.concat4Strings("The node has already been added to the tree: ", id.toString(),
					". Old node is:", duplicateNode.toString()), 0);
		}
	}

	public final synchronized List<Object> getChildren(Object id) {
		return getNodeOrRoot(id).getChildIds();
	}

	public final synchronized Object getNextSibling(Object id) {
		TreeNode parent = getNodeOrRoot(getParent(id));

		boolean returnNext = false;
		for (TreeNode child : parent.children) {
			if (returnNext) {
				return child.id;
			}

			if (child.id.equals(id)) {
				returnNext = true;
			}
		}

		// Returns null either if the id was the last sibling or if the id was not found.
		return null;
	}

	public final synchronized Object getNextVisibleItem(Object id) {
		TreeNode node = getNodeOrRoot(id);

		// A hidden node yields null, so a walk has to start from the root or from a visible node.
		if (!node.visible) {
			return null;
		}

		// If the node is visible, return its first child if it is visible.
		LinkedList<TreeNode> children = node.children;

		// Checking only the first child is enough because the code gives siblings one shared
		// visibility.
		if (!children.isEmpty()) {
			TreeNode firstChild = children.get(0);
			if (firstChild.visible) {
				return firstChild.id;
			}
		}

		// If the node has no children or if its first child is invisible, return its next sibling.
		Object nextSibling = getNextSibling(id);

		if (nextSibling != null) {
			return nextSibling;
		}

		// If the node had no next sibling, return the first ancestor's next sibling with a non-null value (excluding the
		// root).
		Object parentId = node.parent;

		// Climbs the ancestors until one has a next sibling. A top-level node's parent is null,
		// which ends the walk after the last visible item.
		while (parentId != null) {
			nextSibling = getNextSibling(parentId);

			if (nextSibling != null) {
				return nextSibling;
			}

			parentId = getNode(parentId).parent;
		}

		return null;
	}

	public final TreeNode getNode(Object id) {
		// The root is not in the map, so a null id is rejected here. getNodeOrRoot is the variant
		// that maps null to the root.
		if (id == null) {
			throw new TreeException("(null)");
		}

		TreeNode mapNode = nodes.get(id);

		if (mapNode == null) {
			throw new TreeException(id.toString());
		}

		return mapNode;
	}

	public final TreeNode getNodeOrRoot(Object id) {
		if (id == null) {
			return root;
		} else {
			return getNode(id);
		}
	}

	public final synchronized FileNode getNodeInfo(Object id) {
		TreeNode treeNode = getNode(id);
		LinkedList<TreeNode> children = treeNode.children;

		final boolean firstChildVisible;
		if (children.isEmpty()) {
			firstChildVisible = false;
		} else {
			firstChildVisible = children.get(0).visible;
		}

		// A new FileNode is built on each call from the level, whether children exist, the node's
		// visibility, its first child's visibility and the selected flag. Changes to it are not
		// written back.
		FileNode node = new FileNode(id, treeNode.level, !children.isEmpty(), treeNode.visible,
				firstChildVisible);
		node.selected = treeNode.selected;

		return node;
	}

	public final synchronized Object getParent(Object id) {
		return getNodeOrRoot(id).parent;
	}

	public final synchronized List<Object> getVisibleItems() {
		if (cachedItems == null) {
			// Starting from null (the root), each getNextVisibleItem step yields the next visible
			// id in pre-order until it returns null. The map size bounds the list's length.
			cachedItems = new ArrayList<Object>(nodes.size());
			Object item = null;

			while ((item = getNextVisibleItem(item)) != null) {
				cachedItems.add(item);
			}
		}

		if (cachedUnmodifiableItems == null) {
			// The same read-only view is handed out until the next change, so callers cannot alter
			// the cache.
			cachedUnmodifiableItems = Collections.unmodifiableList(cachedItems);
		}

		return cachedUnmodifiableItems;
	}

	/**
	 * Set to true in the constructor. It gives the visibility of the first child added under a
	 * childless parent.
	 */
	public final boolean defaultVisible;

	public final synchronized void notifyChanged() {
		// The caches are cleared before observers run, so an observer that calls getVisibleItems
		// sees the new state.
		cachedItems = null;
		cachedUnmodifiableItems = null;

		for (DataSetObserver o : observers) {
			o.onChanged();
		}
	}

	/**
	 * Changes the flag on the children of rootNode only, never on rootNode itself; with
	 * includeDescendants it recurses through the whole subtree.
	 */
	public static void setSubtreeVisible(TreeNode rootNode, boolean visible, boolean includeDescendants) {
		LinkedList<TreeNode> children = rootNode.children;

		for (TreeNode child : children) {
			child.visible = visible;

			if (includeDescendants) {
				setSubtreeVisible(child, visible, true);
			}
		}
	}

	/**
	 * Removes a node and returns whether any visible nodes have been removed as a result of this removal.
	 * 
	 */
	public final boolean removeNode(TreeNode treeNode) {
		// Recurses first, so the whole subtree leaves the map. It does not unlink treeNode from
		// its parent's children, which TreeNode.removeChild does. It also neither notifies
		// observers nor clears the visible cache. The root keeps its place and only loses its
		// children.
		boolean deletedVisibleNode = false;

		for (TreeNode child : treeNode.children) {
			if (removeNode(child)) {
				deletedVisibleNode = true;
			}
		}

		// Locks on the node, as TreeNode's synchronized methods do, so the child list and its id
		// cache are reset together.
		synchronized (treeNode) {
			treeNode.children.clear();
			treeNode.childIdsCache = null;
		}

		if (treeNode.id != null) {
			nodes.remove(treeNode.id);

			if (treeNode.visible) {
				deletedVisibleNode = true;
			}
		}

		return deletedVisibleNode;
	}

	@Override
	public synchronized String toString() {
		StringBuilder sb = new StringBuilder();
		appendTree(sb, null);
		return sb.toString();
	}
}
