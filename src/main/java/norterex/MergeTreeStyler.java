/*
 * Supplies indentation and colours for merge tree cells, keyed by node. Indent and padding come
 * from an IndentTable, and a missing entry counts as 0. Colours depend on the node's state: added
 * and removed nodes use palette entries that swap when mirrored is false, changed and conflicted
 * nodes always use their own entries, and equal nodes get null, which leaves the default colour.
 * The Object-keyed overrides cast the key to MergeNode and delegate.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class MergeTreeStyler implements CellStyler {
	private final boolean mirrored;
	private final IndentTable indents;
	private final MergePalette palette;

	public MergeTreeStyler(boolean mirrored, IndentTable indents, MergePalette palette) {
		this.mirrored = mirrored;
		this.indents = indents;
		this.palette = palette;
	}

	public int getIndent(MergeNode node) {
		Integer v = indents.indentFor(node);
		// A null from the table means no entry, so the node is not indented.
		return v == null ? 0 : v.intValue();
	}

	public int getPadding(MergeNode node) {
		Integer v = indents.paddingFor(node);
		return v == null ? 0 : v.intValue();
	}

	@Nullable public Color getBackgroundColor(@NotNull MergeNode node) {
        MergeState status = node.getState();
        if (status.isAdded()) {
            // Example: when mirrored is true, an added node gets the added background; when it is
            // false, the same node gets the removed background, because the roles of the sides are
            // reversed.
            return mirrored ? palette.addedBackground() : palette.removedBackground();
        } else if (status.isRemoved()) {
            return mirrored ? palette.removedBackground() : palette.addedBackground();
        } else if (status.isChanged()) {
            return palette.changedBackground();
        } else if (status.isConflicted()) {
            return palette.conflictBackground();
	}
	// EQUAL falls through to here, so equal nodes get no colour override.
	return null;
	}

	@Nullable public Color getForegroundColor(@NotNull MergeNode node) {
        MergeState status = node.getState();
        if (status.isAdded()) {
            // The swap matches getBackgroundColor, so a node's text and background colours always
            // come from the same added or removed pair.
            return mirrored ? palette.addedForeground() : palette.removedForeground();
        } else if (status.isRemoved()) {
            return mirrored ? palette.removedForeground() : palette.addedForeground();
        } else if (status.isChanged()) {
            return palette.changedForeground();
        } else if (status.isConflicted()) {
            return palette.conflictForeground();
	}
	return null;
	}

    /**
     * Keys that are not MergeNode instances throw ClassCastException.
     */
    @Override @Nullable public Color getForegroundColor(@NotNull Object key) {
        return getForegroundColor((MergeNode)key);
    }

    @Override @Nullable public Color getBackgroundColor(@NotNull Object key) {
        return getBackgroundColor((MergeNode)key);
	}

	/**
	 * getIndex returns padding and getNextIndex returns indent, each the other value.
	 */
	@Override public int getIndex(Object key) {
		return getPadding((MergeNode)key);
	}

	@Override public int getNextIndex(Object key) {
		return getIndent((MergeNode)key);
	}
}
