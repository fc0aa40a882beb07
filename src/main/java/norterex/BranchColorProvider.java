/*
 * Drives the check boxes of the branch filter tree: it derives each node's check state from the
 * filter owner, turns a click into one FilterState applied through the owner, and colors checked
 * refs. A ref takes a definite state from its group above it, looking through at most one PathItem
 * level, and falls back to its own visibility when the group is mixed. The Object overloads cast
 * to PaintableTreeNode and delegate, and search selection is wired to toggle.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class BranchColorProvider implements NodeColorizer {
	/**
	 * Supplies group and ref visibility and receives the finished FilterState.
	 */
	final BranchFilter owner;
	final ColorProvider state;
	final BranchTreeModel tree;

	BranchColorProvider(BranchTreeModel model, BranchFilter owner, ColorProvider state) {
		this.tree = model;
		this.owner = owner;
		this.state = state;
	}

	@NotNull
	public CheckState getCheckState(@NotNull PaintableTreeNode node) {
		Paintable content = node.getContent();
		// A ref's group is its parent, or its grandparent when the parent is a PathItem; only one
		// PathItem level is skipped, so a ref two folders deep finds no group and uses its own
		// visibility.
		if (content instanceof BranchTreeRef) {
			PaintableTreeNode branchNode = (PaintableTreeNode) node.getParent();
			Paintable branchContent = branchNode != null ? branchNode.getContent() : null;
			if (branchContent instanceof PathItem) {
				branchNode = (PaintableTreeNode) branchNode.getParent();
				branchContent = branchNode != null ? branchNode.getContent() : null;
			}

			Boolean branchState;
			if (branchContent instanceof BranchTreeGroup) {
				branchState = this.owner.getBranchState((BranchTreeGroup) branchContent);
				// A non-null group state overrides the ref's own visibility; null means the group
				// is mixed.
				if (branchState != null) {
					return branchState ? CheckState.CHECKED : CheckState.UNCHECKED;
				}
			}

			branchState = this.owner.isRefVisible((BranchTreeRef) content);
			return branchState ? CheckState.CHECKED : CheckState.UNCHECKED;
		} else if (content instanceof BranchTreeGroup) {
			Boolean branchState = this.owner.getBranchState((BranchTreeGroup) content);
			if (branchState == null) {
				return CheckState.INDETERMINATE;
			} else {
				return branchState ? CheckState.CHECKED : CheckState.UNCHECKED;
			}
		} else {
			return CheckState.NONE;
		}
	}

	public void toggle(@NotNull PaintableTreeNode node) {
		Paintable content = node.getContent();
		FilterState state = new FilterState();
		if (content instanceof BranchTreeRef) {
			// A ref node must have a parent, which requireNonNull enforces before the parent's
			// content is read.
			PaintableTreeNode branchNode = (PaintableTreeNode) Assertions.requireNonNull(node.getParent());
			BranchTreeRef ref = (BranchTreeRef) content;
			Paintable branchContent = branchNode.getContent();
			if (branchContent instanceof PathItem) {
				branchNode = (PaintableTreeNode) branchNode.getParent();
				branchContent = branchNode != null ? branchNode.getContent() : null;
			}

			if (branchContent instanceof BranchTreeGroup) {
				BranchTreeGroup branch = (BranchTreeGroup) branchContent;
				Boolean branchState = this.owner.getBranchState(branch);
				// The group becomes mixed (null), this ref flips, and applyVisibility pins every
				// other ref below the group to the old group state, so only this ref appears to
				// change. Example: group checked, click ref r: group null, r false, its siblings
				// true.
				if (branchState != null) {
					state.setBranchVisibility(branch, (Boolean) null);
					state.setRefVisibility(ref, !branchState);
					BranchTreeModel.applyVisibility(branchNode, ref, branchState, state);
				} else {
					state.setRefVisibility(ref, !this.owner.isRefVisible(ref));
				}
			} else {
				state.setRefVisibility(ref, !this.owner.isRefVisible(ref));
			}
		} else {
			// Only refs and groups are checkable; any other content throws WrappedException.
			if (!(content instanceof BranchTreeGroup)) {
				throw new WrappedException();
			}

			BranchTreeGroup branch = (BranchTreeGroup) content;
			Boolean branchState = this.owner.getBranchState(branch);
			Boolean newBranchState;
			// Groups go from mixed to checked to unchecked; from unchecked the next state is mixed
			// when the owner still reports the branch visible, otherwise checked.
			if (branchState == null) {
				newBranchState = Boolean.TRUE;
			} else if (branchState) {
				newBranchState = Boolean.FALSE;
			} else {
				newBranchState = this.owner.isBranchVisible(branch) ? null : Boolean.TRUE;
			}

			state.setBranchVisibility(branch, newBranchState);
		}

		this.owner.applyFilter(state);
	}

	public boolean isCheckable(@NotNull PaintableTreeNode node) {
		Paintable content = node.getContent();
		return content instanceof BranchTreeRef || content instanceof BranchTreeGroup;
	}

	@Nullable
	public Color getColor(@NotNull PaintableTreeNode node, @NotNull CheckState checkState) {
		// Only checked or indeterminate rows get a color, and only for ref contents; groups and
		// other contents get null.
		if (checkState != CheckState.NONE && checkState != CheckState.UNCHECKED) {
			Paintable content = node.getContent();
			return content instanceof BranchTreeRef ? this.state.getColor((BranchTreeRef) content) : null;
		} else {
			return null;
		}
	}

	/**
	 * These overloads cast to PaintableTreeNode, so a node of another type throws
	 * ClassCastException.
	 */
	@Override
	@Nullable
	public Color getColor(@NotNull Object node, @NotNull CheckState checkState) {
		return getColor((PaintableTreeNode) node, checkState);
	}

	@Override
	public boolean isCheckable(@NotNull Object node) {
		return isCheckable((PaintableTreeNode) node);
	}

	@Override
	public void toggle(@NotNull Object node) {
		toggle((PaintableTreeNode) node);
	}

	@Override
	@NotNull
	public CheckState getCheckState(@NotNull Object node) {
		return getCheckState((PaintableTreeNode) node);
	}

	/**
	 * The tree's search goes over the checkable nodes and stops at the next one that is hidden by
	 * the filter (unchecked); selecting it checks it.
	 */
	@Override
	@NotNull
	public Match match(@NotNull Object node) {
		// The state is read once here; the returned Match keeps this answer even if the node is
		// toggled later.
		final boolean hidden = getCheckState((PaintableTreeNode) node) == CheckState.UNCHECKED;
		return () -> hidden;
	}

	@Override
	public boolean isSelectable(@NotNull Object node) {
		return isCheckable(node);
	}

	/**
	 * Selecting a search hit toggles it, which is what checks a hidden match.
	 */
	@Override
	public void select(@NotNull Object node) {
		toggle(node);
	}
}
