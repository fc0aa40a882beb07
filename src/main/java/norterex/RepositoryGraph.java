/*
 * Repository root state tied to a model key, a weakly held LocalRepository and the open heads of
 * the current branch. Three factories build it through the private constructor. load and rebase
 * read the repository through openWithFactory and then record its heads with withHeads. createRoot
 * makes a placeholder with no commit or validity and empty heads. Because the model reference is
 * weak, getRepository and getModel can return null once the model has been collected.
 */
package norterex;

import java.lang.ref.WeakReference;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryGraph
		extends RepositoryRoot
		implements ModelRepositoryKey {
	private final RepoPath key;
	/**
	 * Held weakly, so the graph does not keep its model reachable. rebase reads it back for the
	 * new graph and can get null.
	 */
	private final WeakReference repositoryRef;
	/**
	 * The open heads of the current branch when the graph was loaded; empty for a placeholder.
	 */
	private List<CommitId> heads = Collections.emptyList();

	public static RepositoryGraph createRoot(Path path, RepoPath key, RefreshableRepositoryModel model) {
		//@formatter:off
		CommitId commitId = null;
		RevisionTree headCommit = null;
		int headRevision = -1;
		RootValidity validity = null;
		RepositoryState state = RepositoryState.NORMAL;
		boolean loaded = true;
		BookmarkRequest headTree = null;
		BookmarkRequest headBranch = null;
		List<Ref> refs = Collections.emptyList();
		DirSettings settings = null;
		RootFilters filters = RootFilters.empty();
		RootFlags flags = RootFlags.empty();
		//@formatter:on

		LocalRepository repository = (LocalRepository) model;
		return new RepositoryGraph(path, key, commitId, headCommit, headRevision, validity, state, repository, loaded,
				headTree, headBranch, refs, settings, filters, flags);
	}

	/**
	 * Rebases each graph into a HashSet, so the input order is not kept and results that are equal
	 * under equals collapse into one.
	 */
	public static Set<RepositoryGraph> mapAll(Collection<RepositoryGraph> models, AccessProvider provider) {
		Set<RepositoryGraph> result = new HashSet<>();

		for (RepositoryGraph model: models) {
			result.add(rebase(model, provider));
		}

		return result;
	}

	public static RepositoryGraph rebase(RepositoryGraph model, AccessProvider provider) {
		// The access is released in the finally block even when opening or reading fails.
		RepositoryAccess access = provider.acquire(model);

		try {
			LocalHgRepository repo = access.openRepository();
			// The new graph takes its path, key and model from the old graph. Everything else is
			// read again from the opened repository.
			return withHeads((RepositoryGraph) openWithFactory(model.getPath(), RootValidity.VALID, repo,
					(path, commitId, headCommit, headRevision, validity, state, loaded, headTree, headBranch,
							refs, settings, filters, flags) -> new RepositoryGraph(path, model.getKey(), commitId,
							headCommit, headRevision, validity, state,
							(LocalRepository) model.repositoryRef.get(), loaded, headTree,
							headBranch, refs, settings, filters, flags)), repo);
		} finally {
			access.release();
		}
	}

	/**
	 * Loads the repository state from input.
	 */
	public static RepositoryGraph load(Path path, LocalRepository model, LocalHgRepository repo) {
		// A loaded graph always gets the root key, unlike rebase, which keeps the old key.
		return withHeads((RepositoryGraph) openWithFactory(path, RootValidity.VALID, repo,
				(newPath, commitId, headCommit, headRevision, validity, state, loaded, headTree, headBranch,
						refs, settings, filters, flags) -> new RepositoryGraph(newPath, RepoPath.ROOT,
						commitId, headCommit, headRevision, validity, state,
						model, loaded, headTree, headBranch, refs, settings, filters, flags)), repo);
	}

	/**
	 * Records the open heads of the repository's current branch in the graph.
	 */
	private static RepositoryGraph withHeads(RepositoryGraph graph, LocalHgRepository repo) {
		List<CommitId> heads = new ArrayList<>();
		// A missing repository, or no current branch, leaves the heads empty.
		BookmarkRequest branch = repo.exists() ? repo.getBranch() : null;
		if (branch != null) {
			for (BranchEntry entry : (List<BranchEntry>) repo.getDirState().getBranches()) {
				// Only branch entries named like the current branch contribute. If several entries
				// match, they all add their open heads.
				if (!entry.getName().equals(branch.getName())) {
					continue;
				}
				for (BranchHead head : (List<BranchHead>) entry.getHeads()) {
					// Closed heads are no merge partners.
					if (!head.isClosed()) {
						heads.add(head.getCommitId());
					}
				}
			}
		}
		// The field is set after construction, so a graph has empty heads until this runs. The
		// wrapper keeps callers of getHeads from changing the list.
		graph.heads = Collections.unmodifiableList(heads);
		return graph;
	}

	private RepositoryGraph(@NotNull Path path, @NotNull RepoPath key, @Nullable CommitId commitId,
			@Nullable RevisionTree headCommit, int headRevision, @Nullable RootValidity validity,
			@NotNull RepositoryState state, @NotNull LocalRepository repository, boolean loaded,
			@Nullable BookmarkRequest headTree, @Nullable BookmarkRequest headBranch, @NotNull List<Ref> refs,
			@Nullable DirSettings settings, @NotNull RootFilters filters, @NotNull RootFlags flags) {
		super(path, commitId, headCommit, headRevision, validity, state, loaded, headTree, headBranch, refs, settings,
				filters, flags);

		this.key = key;
		this.repositoryRef = new WeakReference<>(repository);
	}

	public @NotNull RepoPath getKey() {
		return key;
	}

	/**
	 * The open heads of the current branch, as read when the graph was loaded.
	 */
	public @NotNull Collection<CommitId> getHeads() {
		return heads;
	}

	public @Nullable LocalRepository getRepository() {
		return (LocalRepository) repositoryRef.get();
	}

	@Override
	public RepoPath resolveKey(RepoPath entry) {
		return RepoPath.resolve(key, entry);
	}

	public @NotNull RepositoryGraphNode createNode() {
		return new RepositoryGraphNode(this, RepoPath.ROOT);
	}

	@Override
	public @Nullable RefreshableRepositoryModel getModel() {
		return getRepository();
	}

	/**
	 * The remote repositories the repository configures, read anew on each call.
	 */
	public @NotNull RemoteList getRemotes() {
		return RemoteList.load(getPath());
	}
}
