/*
 * Shows repository paths as a tree, built from log entries and path items. The nodes of the
 * previous tree are reused, matched by path. update calls buildTree to make a PathTreeNode
 * hierarchy and stores it as the value of the widget's root row. It then re-sorts the rows through
 * TreeUpdates, passes the rows for the given paths to the widget, and restores the selection or
 * falls back to the first row. create must run before any other method, because it makes the
 * widget. Nodes flagged visited by markUsed are drawn differently by TreeLabelProvider.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class BranchTreeView {
	@NotNull
	private final FilterSpec filter;
	@NotNull
	private final TreeDefaults treeSource;
	/**
	 * Assigned only in create; it stays null until then, so every other method depends on create
	 * having run.
	 */
	private TreeWidget tree;

	public BranchTreeView(@NotNull FilterSpec filter, @NotNull TreeDefaults treeSource) {
		this.filter = filter;
		this.treeSource = treeSource;
	}

	public void create(Composite parent) {
		TreeLabelProvider labelProvider = new TreeLabelProvider(this);
		tree = TreeWidget.create(parent, true, new Point(10, 10), new TreeContentProvider(labelProvider, treeSource));
		// The root row starts with a null value; update stores each built root node here and reads
		// the previous one back to reuse its nodes.
		tree.setRoot(new TreeRow(null));
		tree.setHasContent(false);
	}

	@Nullable
	public NodeResolution getSelection() {
		TreeRow row = (TreeRow) tree.getSelected();
		return row != null ? ((PathTreeNode) row.getValue()).resolution : null;
	}

	public void update(@NotNull List entries, @NotNull Map itemsByKey, @Nullable RepoPath selected, @NotNull Set set, boolean flag, @Nullable LogSource source) {
		// The previous root node is read from the root row before the new node replaces it, so
		// buildTree can reuse the old nodes by path.
		PathTreeNode rootNode = buildTree(entries, flag, itemsByKey, source, filter, (PathTreeNode) ((TreeRow) tree.getRoot()).getValue());
		TreeRow rootItem = (TreeRow) tree.getRoot();
		rootItem.setValue(rootNode);
		// A null root, which comes from an empty entry list, marks the widget as having no
		// content.
		this.tree.setHasContent(rootNode != null);

		ChildSorter childSorter = new ChildSorter(new NodeChildrenComparator(this));
		// When the root row is expanded, rows are mapped to their PathTreeNode values for the
		// re-sort; otherwise TreeDefaults.DEFAULT is used.
		if (tree.isExpanded((TreeRow) this.tree.getRoot())) {
			TreeUpdates.update(tree, childSorter, f -> (PathTreeNode) ((TreeRow) f).getValue());
		} else {
			TreeUpdates.update(tree, childSorter, TreeDefaults.DEFAULT);
		}

		if (rootNode == null) {
			return;
		}

		// Paths with no row in the new tree are skipped; every other path's row is passed to
		// tree.add.
		for (RepoPath path : (Set<RepoPath>) set) {
			TreeRow row = findNode(rootItem, path);
			if (row != null) {
				tree.add(row, true);
			}
		}

		if (selected != null) {
			TreeRow selectedNode = findNode(rootItem, selected);
			if (selectedNode != null) {
				tree.select(selectedNode);
			}
		}

		// When neither a previous selection nor the requested path gives a row, the first item is
		// selected.
		if (tree.getSelected() == null) {
			tree.select((TreeRow) tree.getFirstItem());
		}

	}

	/** Picks the directory of the file, under which the file is listed. */
	public void selectFolderOf(@NotNull RepoPath file) {
		// If the parent directory has no row, the first item is selected instead.
		TreeRow row = findNode((TreeRow) tree.getRoot(), file.requireParent());
		tree.select(row != null ? row : tree.getFirstItem());
	}

	public void addListener(@NotNull Runnable listener) {
		this.tree.addListener(listener);
	}

	public void removeListener(@NotNull Runnable listener) {
		this.tree.removeListener(listener);
	}

	/**
	 * The source fills the tree's context menu each time it opens.
	 */
	public void setMenuListener(@NotNull MenuSource source) {
		this.tree.setMenuListener(source);
	}

	public Control getControl() {
		return this.tree.getControl();
	}

	public void setFilter(ViewFilter filter) {
		this.tree.setFilter(filter::isVisible);
	}

	public boolean hasFocus() {
		return this.tree.getControl().isFocusControl();
	}

	public boolean isShown() {
		return this.tree.isShown();
	}

	public void setExpanded(boolean expanded) {
		this.tree.setExpandedAll(expanded);
	}

	/**
	 * Each selected row's node resolution goes through Assertions.require before it is collected.
	 */
	public Set getSelectedItems() {
		Set items = new HashSet();
		for (TreeRow item : (Set<TreeRow>) tree.getSelectedItems()) {
			items.add((NodeResolution) Assertions.require(((PathTreeNode) item.getValue()).resolution));
		}

		return items;
	}

	// Rebuilds the path tree for the given entries, reusing the nodes of the previous tree.
	@Nullable
	private static PathTreeNode buildTree(List entries, boolean flag, Map itemsByKey, @Nullable LogSource source, @NotNull FilterSpec filter, @Nullable PathTreeNode oldRoot) {
		// With no entries, null is returned and update marks the widget empty.
		if (entries.isEmpty()) {
			return null;
		}

		Map nodesByPath = new HashMap();
		Set changedNodes = new HashSet();

		// Every old node is indexed by path and reset. Nodes that no entry or item resolves again
		// keep a null resolution and are pruned below.
		for (PathTreeNode node : (List<PathTreeNode>) flatten(oldRoot)) {
			nodesByPath.put(node.path, node);
			node.resolution = null;
			node.visited = false;
		}

		// Each entry resolves its node and all ancestors through buildNode. Working-tree entries
		// are marked used only in the working-tree source, and only when their index status or
		// flags are flagged. Other entries are marked only when they are a ChangeEntry whose
		// status is not NOT_TRACKED.
		for (LogFile entry : (List<LogFile>) entries) {
			PathTreeNode resolution = buildNode((NodeResolution) itemsByKey.get(entry.getPath()), itemsByKey, nodesByPath, changedNodes);
			if (entry instanceof WorkingTreeEntry) {
				WorkingTreeEntry commit = (WorkingTreeEntry) entry;
				boolean hasConflict = ScanFilters.isFlagged(commit.getIndexStatus(), commit.getIndexStatusType());
				boolean hasFlags = ScanFilters.isFlagged(commit.getFlags());
				if (source == LogSource.WORKING_TREE && (hasConflict || hasFlags)) {
					markUsed(resolution);
				}
				continue;
			}
			if (entry instanceof ChangeEntry && ((ChangeEntry) entry).getStatus() != StatusKind.NOT_TRACKED) {
				markUsed(resolution);
			}
		}

		// In the working-tree source, with flag false, each item whose state matches the filter
		// also gets a node, even when it has no entry.
		if (source == LogSource.WORKING_TREE) {
			for (RepoPath path : (Set<RepoPath>) itemsByKey.keySet()) {
				DirectoryEntry directory = (DirectoryEntry) itemsByKey.get(path);
				ChangeState state = directory.getInfo().getState();
				if (!flag && ChangeFilter.matches(state, filter, false)) {
					buildNode(directory, itemsByKey, nodesByPath, changedNodes);
				}
			}
		}

		// Walking breadth-first order in reverse removes deeper nodes before their parents. Each
		// removal records the parent for re-sorting.
		for (PathTreeNode node : (List<PathTreeNode>) CollectionUtils.reversed(flatten(oldRoot))) {
			if (node.resolution == null) {
				PathTreeNode parentNode = Assertions.require(node.parent);
				parentNode.children.remove(node);
				nodesByPath.remove(node.path);
				changedNodes.add(parentNode);
			}
		}

		// Only parents whose child lists changed are re-sorted, by case-sensitive path order.
		for (PathTreeNode node : (List<PathTreeNode>) flatten((PathTreeNode) nodesByPath.get(RepoPath.ROOT))) {
			if (changedNodes.contains(node)) {
				node.children.sort((Comparator<PathTreeNode>) (left, right) -> PathOrder.CASE_SENSITIVE.compare(left.path, right.path));
			}
		}

		return Assertions.require((PathTreeNode) nodesByPath.get(RepoPath.ROOT));
	}

	@NotNull
	private static List flatten(@Nullable PathTreeNode root) {
		if (root == null) {
			return Collections.emptyList();
		} else {
			List result = new ArrayList();
			List queue = new LinkedList();
			queue.add(root);

			while (queue.size() > 0) {
				PathTreeNode node = (PathTreeNode) queue.remove(0);
				result.add(node);
				queue.addAll(node.children);
			}

			return result;
		}
	}

	/**
	 * Returns the node for the entry's path, creating its missing ancestors first. For a/b/c, the
	 * calls recurse up to the root, then resolve a and a/b, then a/b/c. Every ancestor path must
	 * have an item in itemsByKey.
	 */
	private static PathTreeNode buildNode(@NotNull NodeResolution entry, @NotNull Map itemsByKey, @NotNull Map nodesByPath, @NotNull Set changedNodes) {
		RepoPath path = entry.getPath();
		PathTreeNode node = (PathTreeNode) nodesByPath.get(path);
		// An already resolved node is returned unchanged, and its resolution must be this same
		// entry.
		if (node != null && node.resolution != null) {
			Assertions.require(node.resolution == entry);
			return node;
		} else {
			RepoPath parent = path.getParent();
			PathTreeNode parentNode;
			if (parent == null) {
				parentNode = null;
			} else {
				parentNode = buildNode(Assertions.require((NodeResolution) itemsByKey.get(parent)), itemsByKey, nodesByPath, changedNodes);
			}

			// A reused node keeps its parent link and children. Only a new node is appended to its
			// parent and marks that parent for sorting.
			if (node == null) {
				node = new PathTreeNode(path, parentNode);
				nodesByPath.put(path, node);
				if (parentNode != null) {
					parentNode.children.add(node);
					changedNodes.add(parentNode);
				}
			}

			node.resolution = entry;
			return node;
		}
	}

	// Flags the node and all of its ancestors.
	private static void markUsed(PathTreeNode node) {
		// Recursion stops at the first node already visited, because its ancestors were marked
		// with it.
		if (!node.visited) {
			node.visited = true;
			if (node.parent != null) {
				markUsed(node.parent);
			}

		}
	}

	@Nullable
	private static TreeRow findNode(@NotNull TreeRow node, @NotNull RepoPath path) {
		if (((PathTreeNode) node.getValue()).path.equals(path)) {
			return node;
		} else {
			for (TreeRow child : node.getChildren()) {
				if (((PathTreeNode) child.getValue()).path.isStrictPrefixOf(path)) {
					return findNode(child, path);
				}
			}

			return null;
		}
	}
}
