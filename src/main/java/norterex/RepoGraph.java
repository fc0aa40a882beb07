/*
 * Builds a CommentGraph from a local repository's directory state. It adds one RefEntry for each
 * tag, each bookmark that has a commit, and each branch head, keyed by that entry's commit. The
 * noTip flag tracks whether some entry is already marked current, so at most one branch head gets
 * that mark. A fallback head entry is added only when nothing was marked.
 */
package norterex;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

class RepoGraph {
	private final CommentGraph graph;

	public static RepoGraph fromRepository(@NotNull LocalHgRepository repository) {
		CommentGraph graph = CommentGraph.newGraph();
		CommitId head = repository.getHead();
		DirState state = repository.getDirState();
		BookmarkRequest current = DirState.currentRevision(state);
		for (TagEntry entry : (List<TagEntry>) state.getTags()) {
			graph.add(entry.getCommitId(), new RefEntry(
				entry.getRevision(), entry.getCommitId(),
				entry.isLocal() ? RefType.tag_local : RefType.tag_global, false, false, true
			));
		}
		boolean noTip = false;
		for (BookmarkEntry entry : (List<BookmarkEntry>) state.getBookmarks()) {
			CommitId commit = entry.getCommitId();
			// Bookmarks without a commit are skipped.
			if (commit == null) continue;
			BookmarkRequest request = entry.getRevision();
			RefEntry info = new RefEntry(
				request, commit, RefType.bookmark,
				Objects.equals(request, state.getCurrentBookmark()),
				Objects.equals(request, state.getParentRevision()), true
			);
			noTip |= info.isCurrent();
			graph.add(commit, info);
		}
		for (BranchEntry entry : (List<BranchEntry>) state.getBranches()) {
			for (BranchHead load : (List<BranchHead>) entry.getHeads()) {
				RefType type;
				if (load.getCommitId().equals(head)) {
					type = RefType.head;
				} else if (load.isClosed()) {
					type = RefType.branch_closed;
				} else {
					type = RefType.branch;
				}
				BookmarkRequest request = entry.getRevision();
				// Only the first branch head equal to the working-copy head is marked, and only if
				// no current bookmark came before; with a current bookmark, no branch head is
				// marked.
				boolean show = !noTip && type == RefType.head;
				noTip |= show;
				// True for every head of the branch whose revision matches the current revision,
				// whether or not that head is the working-copy head.
				boolean local = current != null && current.equals(request);
				graph.add(load.getCommitId(), new RefEntry(
					request, load.getCommitId(), type, show, local, true
				));
			}
		}
		if (!noTip && head != null) {
			// no ref was marked as current, so add a plain head entry for the working copy commit
			graph.add(head, new RefEntry(BookmarkRequest.NONE, head, RefType.head, true, true, true));
		}
		return new RepoGraph(graph);
	}

	private RepoGraph(@NotNull CommentGraph graph) {
		this.graph = graph;
	}

	@NotNull
	public CommentGraph getGraph() {
		return graph;
	}
}
