/*
 * Supplies graph colors for Mercurial refs and the phase marker for each changeset. Six colors are
 * read once from the settings at construction. colorFor picks one by the type of a RefEntry, and
 * markerFor maps a node's changeset phase to a marker style.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

final class HgColorTheme implements ColorTheme, NodeColorScheme {
	private final Color tagLocal;
	private final Color tagGlobal;
	private final Color bookmark;
	private final Color branch;
	private final Color closedBranch;
	private final Color border;

	public HgColorTheme(@NotNull ColorSettings settings) {
		branch = settings.getColor("graph.hg.branch");
		closedBranch = settings.getColor("graph.hg.branch.closed");
		tagLocal = settings.getColor("graph.hg.tag.local");
		tagGlobal = settings.getColor("graph.hg.tag.global");
		bookmark = settings.getColor("graph.hg.bookmark");
		border = settings.getColor("graph.ref.border");
	}

	@Override
	public Color colorFor(StyleKey styleKey) {
		RefType type = ((RefEntry) styleKey).getType();
		if (type == RefType.tag_local) return tagLocal;
		if (type == RefType.tag_global) return tagGlobal;
		if (type == RefType.bookmark) return bookmark;
		if (type == RefType.branch_closed) return closedBranch;
		// Any type other than the four above must be a branch or a head, and both share the branch
		// color.
		Assertions.assertTrue(type == RefType.branch || type == RefType.head);
		return branch;
	}

	@Override
	public Color getBorder() {
		return border;
	}

	@NotNull
	public MarkerStyle markerFor(@NotNull GraphRef ref) {
		HgChangeset info = ref.getInfo();
		// A node with no changeset gets no marker, and so does any phase other than secret or
		// draft.
		if (info == null) return MarkerStyle.NONE;
		ChangesetPhase phase = info.getChanges();
		if (phase == ChangesetPhase.SECRET) return MarkerStyle.SECRET;
		if (phase == ChangesetPhase.DRAFT) return MarkerStyle.DRAFT;
		return MarkerStyle.NONE;
	}

	@NotNull
	@Override
	public MarkerStyle markerFor(@NotNull NodeMarker marker) {
		return markerFor((GraphRef) marker);
	}
}
