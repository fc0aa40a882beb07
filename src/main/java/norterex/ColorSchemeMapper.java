/*
 * Chooses left and right highlight colours for a line change from a ColorSet, and supplies the
 * panels and scheme of one file view to the ColorSchemeBase logic. The base-typed overrides at the
 * end cast their arguments to LineChange or DiffNode and forward them to the typed overloads. Node
 * mapping is asymmetric: left maps a node to its left node, and right keeps the node.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

class ColorSchemeMapper extends ColorSchemeBase {
	private final ColorSet colors;
	final FileViewBase view;

	ColorSchemeMapper(FileViewBase fileView, ColorSet colorSet) {
		super("left-right");
		view = fileView;
		colors = colorSet;
	}

	@NotNull
	protected Color getLeftColor(@NotNull LineChange lineChange) {
		// Modified is checked first, so a change that also reports added or removed still gets the
		// modified colour. A change matching none of the three throws WrappedException rather than
		// returning a default.
		if(lineChange.isModified()) {
			return colors.getLeftModified();
		} else if(lineChange.isAdded()) {
			return colors.getLeftAdded();
		} else if(lineChange.isRemoved()) {
			return colors.getLeftRemoved();
		}

		throw new WrappedException();
	}

	@NotNull
	protected Color getRightColor(@NotNull LineChange lineChange) {
		if(lineChange.isModified()) {
			return colors.getRightModified();
		} else if(lineChange.isAdded()) {
			return colors.getRightAdded();
		} else if(lineChange.isRemoved()) {
			return colors.getRightRemoved();
		}

		throw new WrappedException();
	}


	@Override
	protected @NotNull
	DiffPanel getLeftPanel() {
		return view.leftPanel;
	}

	@Override
	protected @NotNull
	DiffPanel getRightPanel() {
		return view.rightPanel;
	}

	@Override
	protected ColorScheme getDiffSettings() {
		return view.layout.getScheme();
	}

	/**
	 * Resolves the node's left-side counterpart through getLeftNode.
	 */
	@NotNull
	protected DiffNode mapLeft(@NotNull DiffNode node) {
		return node.getLeftNode();
	}

	@NotNull
	protected DiffNode mapRight(@NotNull DiffNode node) {
		// A node stands for its own side, so on the right it is its own counterpart.
		return node;
	}

	/**
	 * These four overrides cast without checking, so a MergeNodeBase that is not a DiffNode, or a
	 * LineChangeBase that is not a LineChange, fails with ClassCastException.
	 */
	@Override
	@NotNull
	protected MergeNodeBase mapRight(@NotNull MergeNodeBase node) {
		return mapRight((DiffNode)node);
	}

	@Override
	@NotNull
	protected MergeNodeBase mapLeft(@NotNull MergeNodeBase node) {
		return mapLeft((DiffNode)node);
	}

	@Override
	@NotNull
	protected Color getRightColor(@NotNull LineChangeBase change) {
		return getRightColor((LineChange)change);
	}

	@Override
	@NotNull
	protected Color getLeftColor(@NotNull LineChangeBase change) {
		return getLeftColor((LineChange)change);
	}
}
