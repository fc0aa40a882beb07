/*
 * Mutable node of a path tree that merges index entries and tree entries per path and, once
 * finished, serves them through StatusNode. Children live in a TreeMap ordered by case-insensitive
 * name. Each map value is either a single node or a List of nodes whose names differ only in case.
 * Callers build the tree with addChild, addIndexEntry and setTreeEntry, then call finish once on
 * the root. finish recursively derives each node's type, freezes the children into an array and
 * rolls tree-matching state upward.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class StatusNodeImpl implements StatusNode, ResolvedEntry {

	private static final StatusNodeImpl[] EMPTY_CHILDREN = new StatusNodeImpl[0];
	/**
	 * Case-insensitive key order, so names such as a and A share one map slot and are kept
	 * together as a collision list.
	 */
	private static final Comparator PATH_ORDER =
	      (Comparator<String>)(o1, o2) -> CaseFolding.compareIgnoreCase(o1, o2);

	private final int depth;
	private final RepoPath treePath;
	private final String name;

	private final StatusNodeImpl parent;
	/**
	 * Values are either a StatusNodeImpl or a List of them; the map stays null until the first
	 * child is added.
	 */
	private TreeMap children;
	/**
	 * Counts every distinct child, including each member of a collision list, so it can exceed the
	 * map size.
	 */
	private int childCount;

	@Nullable
	private NodeType type;
	/**
	 * Stage of the first index entry added; that entry fills the main index fields.
	 */
	@Nullable
	private MergeStage stage;
	@Nullable
	private CommitId indexId;
	@Nullable
	private GitFileMode indexMode;
	private boolean assumeValid;
	private long lastModified;
	private long lastModifiedNanos;
	/**
	 * Taken from the first index entry and returned by getExtraFlags.
	 */
	private int stageCount;
	private boolean treeMatching;
	private boolean childrenChanged;
	private int flags;

	/**
	 * Further stages for the same path, indexed by stage number; null until a second index entry
	 * arrives.
	 */
	private StageEntry[] stageEntries;

	@Nullable
	private CommitId treeId;
	@Nullable
	private GitFileMode treeMode;

	@NotNull
	private IndexEntryStatus modification;

	/**
	 * Children in map order, built by finish; stays null for leaves.
	 */
	private StatusNodeImpl[] childArray;
	private boolean finished;

	public StatusNodeImpl(int depth, @NotNull RepoPath treePath, @NotNull String name, @Nullable StatusNodeImpl parent) {
		modification = IndexEntryStatus.unchanged;
		Assertions.check(!IndexTree.ASSERTIONS_ENABLED || treePath.getName().equals(name));
		this.depth = depth;
		this.treePath = treePath;
		this.name = name;
		this.parent = parent;
	}

	@Override
	public int getDepth() {
		return depth;
	}

	@Override
	@Nullable
	public NodeType getType() {
		return type;
	}

	@Override
	@Nullable
	public GitFileMode getTreeMode() {
		return treeMode;
	}

	@Override
	@Nullable
	public GitFileMode getIndexMode() {
		return indexMode;
	}

	@Override
	@Nullable
	public CommitId getIndexId() {
		return indexId;
	}

	@Override
	@Nullable
	public CommitId getTreeId() {
		return treeId;
	}

	@Override
	public int getFlags() {
		return flags;
	}

	/**
	 * A null stage or the node's own first stage returns this node itself. Other stages come from
	 * stageEntries, and the result is null if none were added.
	 */
	@Override
	public ResolvedEntry getStage(@Nullable MergeStage stage) {
		return stage != null && stage != this.stage ? this.stageEntries != null ? this.stageEntries[stage.getStage()] :
		      null : this;
	}

	@Override
	@NotNull
	public RepoPath getPath() {
		return treePath;
	}

	@Override
	@NotNull
	public IndexEntryStatus getModification() {
		return modification;
	}

	@Override
	public boolean isAssumeValid() {
		return assumeValid;
	}

	@Override
	public long getLastModified() {
		return lastModified;
	}

	@Override
	public long getLastModifiedNanos() {
		return lastModifiedNanos;
	}

	@Override
	public long getLastModifiedMillis() {
		// Integer division truncates: 1500999999 ns becomes 1500 ms.
		return lastModifiedNanos / 1000000L;
	}

	@Override
	public int getExtraFlags() {
		return stageCount;
	}

	@Override
	public boolean isTreeMatching() {
		return treeMatching;
	}

	@Override
	public boolean hasChildrenChanged() {
		return childrenChanged;
	}

	@Override
	public int getChildCount() {
		return childCount;
	}

	@Override
	@NotNull
	public StatusNodeImpl[] getChildren() {
		// Returns a copy so callers cannot reorder the node's own array.
		return childArray != null ? Arrays.copyOf(childArray, childArray.length) : EMPTY_CHILDREN;
	}

	@Override
	public String toString() {
		return treePath + " treeId=" + treeId + ";treeFileMode=" + treeMode + ";indexId=" + indexId + ";indexFileMode=" +
		      indexMode + ";modification=" + modification;
	}

	@Nullable
	public StatusNodeImpl getParent() {
		return parent;
	}

	/**
	 * The case-insensitive map finds any case variant of the name. With insensitive, a single
	 * match is returned as it is and a collision list gives its first member, or null when
	 * excludeInsensitive rejects the ambiguity. Otherwise only an exact-case name matches.
	 */
	@Nullable
	public StatusNodeImpl getChild(@NotNull String name, boolean insensitive, boolean excludeInsensitive) {
		if (children == null) {
			return null;
		}

		Object child = children.get(name);
		if (child == null) {
			return null;
		}
		if (child instanceof StatusNodeImpl) {
			StatusNodeImpl childNode = (StatusNodeImpl)child;
			if (insensitive) {
				Assertions.check(childNode.name.equalsIgnoreCase(name));
				return childNode;
			} else {
				return childNode.name.equals(name) ? childNode : null;
			}
		} else {
			List children = (List)child;
			List<StatusNodeImpl> collisions = children;
			if (insensitive) {
				Assertions.check(children.size() >= 2);
				return excludeInsensitive ? null : collisions.get(0);
			}

			for (StatusNodeImpl collision : collisions) {
				if (collision.name.equals(name)) {
					return collision;
				}
			}

			return null;
		}
	}

	/**
	 * Same lookup as getChild, except that an insensitive query on a collision list returns every
	 * variant as a read-only list.
	 */
	@NotNull
	public List getChildList(String name, boolean insensitive) {
		if (children == null) {
			return Collections.emptyList();
		}

		Object child = children.get(name);
		if (child == null) {
			return Collections.emptyList();
		}
		if (child instanceof StatusNodeImpl) {
			StatusNodeImpl childNode = (StatusNodeImpl)child;
			if (insensitive || childNode.name.equals(name)) {
				return Collections.singletonList((StatusNode)childNode);
			} else {
				return Collections.emptyList();
			}
		} else {
			List children = (List)child;
			List<StatusNodeImpl> collisions = children;
			if (insensitive) {
				return Collections.unmodifiableList(collisions);
			}

			for (StatusNodeImpl collision : collisions) {
				if (collision.name.equals(name)) {
					return Collections.singletonList((StatusNode)collision);
				}
			}

			return Collections.emptyList();
		}
	}

	/**
	 * Each call ORs its stage bit into flags. The first call sets the main index fields and passes
	 * treeId through ShaUtils.mergeIds with the new index id. Later calls only store a StageEntry
	 * in their stage's slot, with the id merged against the first entry's id.
	 */
	void addIndexEntry(@NotNull MergeStage stage, @NotNull CommitId indexId, @NotNull GitFileMode indexMode,
	      boolean assumeValid, boolean treeMatching, long lastModified, long lastModifiedNanos, int stageCount) {
		this.flags |= stage.getStageBit();
		if (this.stage == null) {
			this.stage = stage;
			this.indexMode = indexMode;
			this.indexId = indexId;
			this.assumeValid = assumeValid;
			this.treeMatching = treeMatching;
			this.lastModified = lastModified;
			this.lastModifiedNanos = lastModifiedNanos;
			this.stageCount = stageCount;
			this.treeId = ShaUtils.mergeIds(this.indexId, this.treeId);
		} else {
			if (this.stageEntries == null) {
				this.stageEntries = new StageEntry[4];
			}

			CommitId resolvedId = ShaUtils.mergeIds(this.indexId, indexId);
			this.stageEntries[stage.getStage()] = new StageEntry(resolvedId, indexMode);
		}
	}

	/**
	 * The tree id passes through ShaUtils.mergeIds with the current index id, which is still null
	 * if no index entry has been added.
	 */
	void setTreeEntry(CommitId treeId, GitFileMode treeMode) {
		this.treeMode = treeMode;
		this.treeId = ShaUtils.mergeIds(this.indexId, treeId);
	}

	void setModification(IndexEntryStatus modification) {
		this.modification = modification;
	}

	/**
	 * Returns false and keeps the existing node when a child with exactly the same name exists. A
	 * name that differs only in case turns the slot into a collision list. For example, adding a
	 * and then A stores [a, A] under one key and childCount becomes 2.
	 */
	boolean addChild(StatusNodeImpl child) {
		Assertions.check(!IndexTree.ASSERTIONS_ENABLED || this.treePath.isPrefixOf(child.treePath));
		if (children == null) {
			children = new TreeMap(PATH_ORDER);
		}

		Object exists = children.put(child.name, child);
		if (exists == null) {
			++childCount;
			return true;
		}

		List collisions;
		if (exists instanceof Collection) {
			collisions = (List)exists;
		} else if (((StatusNodeImpl)exists).name.equals(child.name)) {
			// put has already replaced the node, so the original is put back.
			children.put(child.name, exists);
			return false;
		} else {
			collisions = new ArrayList();
			collisions.add((StatusNodeImpl)exists);
		}

		// put replaced any existing list with the new node, so the list must be stored again
		// before the exact-name check returns.
		children.put(child.name, collisions);

		for (StatusNodeImpl child2 : (List<StatusNodeImpl>)collisions) {
			if (child2.name.equals(child.name)) {
				return false;
			}
		}

		collisions.add(child);
		++childCount;
		return true;
	}

	/**
	 * Must run once per node, and it recurses into every child. The type is null when neither an
	 * index id nor a tree id is set. Otherwise the index mode decides, or the tree mode when there
	 * is no index id: GITLINK gives submodule, anything else gives file.
	 */
	void finish() {
		Assertions.check(!finished);
		finished = true;
		if (indexId == null && treeId == null) {
			type = null;
		} else {
			GitFileMode mode = indexId != null ? indexMode : treeMode;
			type = mode == GitFileMode.GITLINK ? NodeType.submodule : NodeType.file;
		}
		if (childCount == 0) {
			Assertions.check(children == null);
		} else {
			// For a node with children, treeMatching becomes the AND of all its children, starting
			// false at the root so the root never matches. A leaf keeps the value from
			// addIndexEntry. childrenChanged is set when any child does not match.
			treeMatching = parent != null;
			childArray = new StatusNodeImpl[childCount];
			int i = 0;
			if (children != null) {
				// Walks the values in case-insensitive order and flattens collision lists into
				// childArray in insertion order.
				for (Object subTree : children.values()) {
					if (subTree instanceof StatusNodeImpl) {
						StatusNodeImpl child = (StatusNodeImpl)subTree;
						childArray[i++] = child;
						child.finish();
						childrenChanged |= !child.treeMatching;
						treeMatching &= child.treeMatching;
					} else {
						if (!(subTree instanceof List)) {
							throw new WrappedException();
						}

						for (StatusNodeImpl child : (Iterable<StatusNodeImpl>)subTree) {
							childArray[i++] = child;
							child.finish();
							childrenChanged |= !child.treeMatching;
							treeMatching &= child.treeMatching;
						}
					}
				}
			}

			Assertions.check(i == childCount);
		}
	}
}
