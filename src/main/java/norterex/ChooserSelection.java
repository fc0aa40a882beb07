/*
 * Decides which refs make up a commit-log selection, and fills a CommitGraph with commits grouped
 * under special nodes. populate adds the head commit under HEAD, then files each stored ref under
 * local branches, closed branches or bookmarks. buildSelection resolves the view's refs against
 * the base roots and adds HEAD. expandSelection turns a ref set into the union of each ref's
 * ancestors in the graph. The overrides that take a GraphNodeSource cast it to CacheView, so any
 * other source type fails with a ClassCastException.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class ChooserSelection extends ChooserBase {
	public ChooserSelection() {
		super(Collections.<CommitId>emptySet());
	}

	@NotNull
	protected RefSet buildSelection(@NotNull CacheView view, RootsSettings settings) {
		Set<ActionItem> refs = new HashSet<ActionItem>();
		RefSet selected = resolve(nodeRefs(view), settings.getBaseRoots());
		refs.addAll(selected.getRefs());
		// HEAD is added after resolving, so it is in the result even when no node ref resolves.
		refs.add(SpecialNode.HEAD);
		return RefSet.of(refs);
	}

	protected void populate(@NotNull CacheView view, @NotNull CommitGraph graph) {
		CommitId head = view.getHeadCommit();
		// The head commit is added with no origin group; when the view has no head commit, HEAD
		// gets no commit.
		if (head != null) graph.addCommit(SpecialNode.HEAD, head, null, BookmarkRequest.NONE);
		CommentGraph source = view.getStore();
		// Commit ids of every closed branch head are gathered first, so the ref loop below can
		// test membership.
		Set<CommitId> allClosed = new HashSet<CommitId>();
		DirState state = view.getRefState();
		if (state != null) {
			Iterator iterator = state.getBranches().iterator();
			while (iterator.hasNext()) {
				for (BranchHead stream : (List<BranchHead>) ((BranchEntry) iterator.next()).getHeads()) {
					if (stream.isClosed()) allClosed.add(stream.getCommitId());
				}
			}
		}
		for (ActionItem ref : (Set<ActionItem>) source.getRefKeys()) {
			SpecialNode origin;
			BookmarkRequest request;
			if (ref instanceof BranchRef) {
				origin = SpecialNode.LOCAL_BRANCHES;
				request = ((BranchRef) ref).getBranch();
			} else if (ref instanceof BranchHeadRef) {
				// For example, if a closed branch head has commit c, a head ref whose parent is c
				// goes under CLOSED_BRANCHES and every other head ref goes under LOCAL_BRANCHES;
				// head refs carry no request.
				if (allClosed.contains(((BranchHeadRef) ref).getParent())) {
					origin = SpecialNode.CLOSED_BRANCHES;
				} else {
					origin = SpecialNode.LOCAL_BRANCHES;
				}
				request = null;
			} else if (ref instanceof BookmarkRef) {
				origin = SpecialNode.BOOKMARKS;
				request = ((BookmarkRef) ref).getBookmark();
			} else {
				// Any ref key that is not a branch, branch head or bookmark ref stops population
				// with an exception.
				throw new WrappedException();
			}
			for (CommitId id : (Set<CommitId>) source.getCommitIds(ref)) {
				graph.addCommit(ref, id, origin, request);
			}
		}
	}

	@NotNull
	public Set<CommitId> expandSelection(@NotNull RefSet selection, @NotNull CacheView id, @NotNull CommitGraph graph) {
		Set<CommitId> result = new HashSet<CommitId>();
		for (ActionItem ref : (Set<ActionItem>) selection.getRefs()) {
			result.addAll(graph.getAncestors(ref));
		}
		return result;
	}

	public boolean hasBaseSelection() {
		return getBase() != null;
	}

	@Override
	@NotNull
	protected RefSet buildSelection(@NotNull GraphNodeSource source, RootsSettings settings) {
		return buildSelection((CacheView) source, settings);
	}

	@Override
	protected void populate(@NotNull GraphNodeSource source, @NotNull CommitGraph graph) {
		populate((CacheView) source, graph);
	}

	@NotNull
	@Override
	public Set<CommitId> expandSelection(@NotNull RefSet selection, @NotNull GraphNodeSource id, @NotNull CommitGraph graph) {
		return expandSelection(selection, (CacheView) id, graph);
	}
}
