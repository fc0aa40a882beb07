package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds connections between sets of revisions in a repository graph.
 */
public class RevisionGraphWalker {
	private final Set sourceRevisions;
	private final Set targetRevisions;
	private final Set excludedRevisions;
	private final GitRepository repository;
	private final RefUpdater graph;

	public static void addAllRefs(RevisionGraphWalker walker, LocalGitRepository repo) {
		List<CommitRefPair> refs = new RefLister(repo).getRefs();

		for (CommitRefPair ref : refs)
			walker.addSource(ref.getCommitId());
	}

	public static boolean isAncestor(@NotNull GitRevision first, @NotNull GitRevision second, @NotNull LocalGitRepository repo, @NotNull ProgressMonitor monitor) throws GitException {
		if (first == null) {
			   failNotNull(0);
			}
		if (second == null) {
			   failNotNull(1);
			}
		if (repo == null) {
			   failNotNull(2);
			}
		if (monitor == null) {
			   failNotNull(3);
			}
		RevisionGraphWalker walker = forContext(repo);
		walker.addSource(repo.resolveCommit(first));
		walker.addTarget(repo.resolveCommit(second));

		return walker.hasReachableTarget(monitor);
	}

	public static boolean isAncestorRevision(@NotNull CommitId first, @NotNull CommitId second, @NotNull LocalGitRepository repo, @NotNull ProgressMonitor monitor) throws GitException {
		if (first == null) {
			   failNotNull(4);
			}
		if (second == null) {
			   failNotNull(5);
			}
		if (repo == null) {
			   failNotNull(6);
			}
		if (monitor == null) {
			   failNotNull(7);
			}
		return isAncestorOrSelf(new CommitIdView(first), new CommitIdView(second), repo, monitor);
	}

	public static boolean isAncestorOrSelf(@NotNull GitRevision first, @NotNull GitRevision second, @NotNull LocalGitRepository repo, @NotNull ProgressMonitor monitor) throws GitException {
		if (first == null) {
			   failNotNull(8);
			}
		if (second == null) {
			   failNotNull(9);
			}
		if (repo == null) {
			   failNotNull(10);
			}
		if (monitor == null) {
			   failNotNull(11);
			}
		RevisionGraphWalker walker = forContext(repo);
		walker.addSource(repo.resolveCommit(first));
		walker.addTarget(repo.resolveCommit(second));

		return walker.searchTargets(true, monitor);
	}

	@Nullable
	public static CommitId findMergeBase(@NotNull GitRevision first, @NotNull GitRevision second, @NotNull LocalGitRepository repo, @NotNull ProgressMonitor monitor) throws GitException {
		if (first == null) {
			   failNotNull(12);
			}
		if (second == null) {
			   failNotNull(13);
			}
		if (repo == null) {
			   failNotNull(14);
			}
		if (monitor == null) {
			   failNotNull(15);
			}
		return findMergeBaseIn(repo.resolveCommit(first), repo.resolveCommit(second), repo.getGitRepo(), monitor);
	}

	@Nullable
	public static CommitId findMergeBaseIn(@NotNull CommitId first, @NotNull CommitId second, @NotNull GitRepository repo, @NotNull ProgressMonitor monitor) throws GitException {
		if (first == null) {
			   failNotNull(16);
			}
		if (second == null) {
			   failNotNull(17);
			}
		if (repo == null) {
			   failNotNull(18);
			}
		if (monitor == null) {
			   failNotNull(19);
			}
		RevisionGraphWalker walker = forView(repo);
		walker.addSource(first);
		walker.addTarget(second);

		List buffer = new ArrayList();
		// Only source-side commits are gathered, and parent edges are followed only as far as
		// ignoreParents allows.
		walker.collectRevisions(buffer, null, null, true, monitor);

		// Every commit reachable from the first one is reachable from the second one as well.
		if (buffer.isEmpty())
			return first;

		// The last collected commit is taken as the boundary: its first parent is returned as the
		// merge base, or null when it has no parents.
		CommitId base = (CommitId) buffer.get(buffer.size() - 1);
		List parents = GitRepository.getCommitOrFail(repo.newDefaultWalk(), base).getParents();
		return parents.size() >= 1 ? (CommitId) parents.get(0) : null;
	}

	public static RevisionGraphWalker forContext(@NotNull LocalGitRepository repo) {
		if (repo == null) {
			   failNotNull(20);
			}
		return new RevisionGraphWalker(LocalGitRepository.getRefStore(repo), repo.getGitRepo());
	}

	public static RevisionGraphWalker forView(@NotNull GitRepository repo) {
		if (repo == null) {
			   failNotNull(21);
			}
		return new RevisionGraphWalker(GitRepository.openCache(repo), repo);
	}

	public static RevisionGraphWalker forGraph(@NotNull RefUpdater graph) {
		if (graph == null) {
			   failNotNull(22);
			}
		return new RevisionGraphWalker(graph, null);
	}

	private RevisionGraphWalker(@NotNull RefUpdater graph, @Nullable GitRepository repository) {
		if (graph == null) {
			   failNotNull(23);
			}
		sourceRevisions = new HashSet();
		targetRevisions = new HashSet();
		excludedRevisions = new HashSet();

		this.graph = graph;
		this.repository = repository;
	}

	/**
	 * Adds a revision from where revision graph is to be explored.
	 * This is one of a set of revisions whose commit relationship is to be calculated.
	 */
	public void addSource(@NotNull CommitId commit) {
		if (commit == null) {
			   failNotNull(24);
			}
		if (sourceRevisions.contains(commit)) {
			return;
		}
		sourceRevisions.add(commit);
	}

	/**
	 * Adds a revision, reachability of which is to be checked in revision graph.
	 * This is one of a set of revisions whose commit relationship is to be calculated.
	 */
	public void addTarget(@NotNull CommitId commit) {
		if (commit == null) {
			   failNotNull(25);
			}
		if (targetRevisions.contains(commit)) {
			return;
		}
		targetRevisions.add(commit);
	}

	/**
	 * Adds a revision whose descendants are left out of the collected source-only commits.
	 */
	public void addExcluded(@NotNull CommitId commit) {
		if (commit == null) {
			   failNotNull(26);
			}
		if (excludedRevisions.contains(commit))
			return;
		excludedRevisions.add(commit);
	}

	public boolean hasReachableTarget(@NotNull ProgressMonitor monitor) throws GitException {
		if (monitor == null) {
			   failNotNull(27);
			}
		return searchTargets(false, monitor);
	}

	public boolean searchTargets(boolean ignoreParents, @NotNull ProgressMonitor monitor) throws GitException {
		if (monitor == null) {
			   failNotNull(28);
			}
		// The walk may stop once every target and excluded revision has been met; each visit
		// removes one entry from this set.
		final Set queue = CollectionUtils.union(new Collection[]{targetRevisions, excludedRevisions});

		final boolean[] found = new boolean[]{false};
		// Sources count as reached from the start; reachability spreads only through commits
		// already in this set.
		final HashSet seen = new HashSet(sourceRevisions);

		walkGraph(sourceRevisions, (node, visitor) -> {
			final CommitId commit = node.getCommitId();

			// Commits visited from a commit reachable from the sources are reachable as well.
			if (seen.contains(commit))
				visitor.visit(node, (child, depth, index) -> {
					seen.add(child.getCommitId());
					return !ignoreParents;
				});

			// This is overwritten on every visit, so it holds the result for the last commit
			// visited; the walk stops on the first hit, so a true value is never replaced.
			found[0] = seen.contains(commit) && targetRevisions.contains(commit) && queue.contains(commit);
			queue.remove(commit);

			// Returning false ends the walk, either after a hit or when no target or excluded
			// revision is left to meet.
			return !found[0] && queue.size() > 0;
		}, monitor);

		return found[0];
	}

	/**
	 * Fills up buffers based on how following revisions are related to each other.
	 * Commits that are reachable from both sources and targets are not collected.
	 * @param targets Commits reachable from targets and not from sources
	 * @param sources Commits reachable from sources, but neither from targets nor from excluded revisions
	 * @param reached Commits reachable from sources and not from targets
	 */
	public int collect(@Nullable List sources, @Nullable List targets, @Nullable List reached, @NotNull ProgressMonitor monitor) throws GitException {
		if (monitor == null) {
			   failNotNull(29);
			}
		return collectRevisions(sources, targets, reached, false, monitor);
	}

	/**
	 * Fills up buffers based on how following revisions are related to each other.
	 * Commits that are reachable from both sources and targets are not collected.
	 * @param targets Commits reachable from targets and not from sources
	 * @param sources Commits reachable from sources, but neither from targets nor from excluded revisions
	 * @param reached Commits reachable from sources and not from targets
	 */
	public int collectRevisions(@Nullable List sources, @Nullable List targets, @Nullable List reached, boolean ignoreParents, @NotNull ProgressMonitor monitor) throws GitException {
		if (monitor == null) {
			   failNotNull(30);
			}
		// The walk keeps going while any commit still lacks one of the two reachability kinds; a
		// commit reached from both needs no further visits.
		final HashSet pending = new HashSet(CollectionUtils.union(new Collection[]{targetRevisions, sourceRevisions}));
		final List walked = new ArrayList();
		final HashMap flags = new HashMap();

		// Excluded revisions are start points too, so their flags can spread to the commits they
		// reach.
		walkGraph(CollectionUtils.union(new Collection[]{targetRevisions, excludedRevisions, sourceRevisions}), (node, visitor) -> {
			CommitId commit = node.getCommitId();
			VisitFlags commitFlags = flagsFor(commit, flags);

			pending.remove(commit);
			commitFlags.reachedFromSource |= sourceRevisions.contains(commit);
			commitFlags.reachedFromTarget |= targetRevisions.contains(commit);
			commitFlags.reachedFromExcluded |= excludedRevisions.contains(commit);
			walked.add(commit);

			visitor.visit(node, (child, depth, index) -> {
				// The visited commit inherits the reachability of the current one.
				CommitId childId = child.getCommitId();
				VisitFlags childFlags = flagsFor(childId, flags);

				childFlags.reachedFromSource |= commitFlags.reachedFromSource;
				childFlags.reachedFromTarget |= commitFlags.reachedFromTarget;
				childFlags.reachedFromExcluded |= commitFlags.reachedFromExcluded;

				// A child already reached from both sides is not queued again, which limits the
				// walk to the region that can still change.
				if (!childFlags.reachedFromTarget || !childFlags.reachedFromSource)
					pending.add(childId);
				return !ignoreParents;
			});

			return pending.size() > 0 && !monitor.isCancelled();
		}, monitor);

		// Classification happens only after the walk, because flags can still grow after a commit
		// is first visited.
		for (Iterator iterator = walked.iterator(); iterator.hasNext(); ) {
			CommitId commit = (CommitId) iterator.next();
			VisitFlags commitFlags = flagsFor(commit, flags);
			// Commits reached from both sides are shared history and go into no buffer.
			if (commitFlags.reachedFromTarget && commitFlags.reachedFromSource)
				continue;
			if (commitFlags.reachedFromSource) {
				if (!commitFlags.reachedFromExcluded && sources != null)
					sources.add(commit);
				if (reached != null)
					reached.add(commit);
			} else if (commitFlags.reachedFromTarget && targets != null)
				targets.add(commit);
		}

		// Counts every visit, including commits that were put into no buffer.
		return walked.size();
	}

	/**
	 * Cancellation stops the walk early and then becomes a GitException, so a partial result is
	 * never returned.
	 */
	private void walkGraph(Set starts, LegacyWalker walker, ProgressMonitor monitor) throws GitException {
		ensureLoaded();
		graph.walk(starts, (node, visitor) -> walker.process(node, visitor) && !monitor.isCancelled());
		if (monitor.isCancelled())
			throw new GitException();
	}

	/**
	 * With no repository attached (see forGraph), the graph is used as it is and nothing is
	 * loaded.
	 */
	private void ensureLoaded() {
		if (repository == null)
			return;

		final Set needed = CollectionUtils.union(new Collection[]{targetRevisions, excludedRevisions, sourceRevisions});

		final boolean[] loaded = new boolean[]{true};
		// Loading happens only if at least one requested start commit is missing from the graph.
		graph.scan(lookup -> {
			for (Iterator iterator = needed.iterator(); iterator.hasNext(); ) {
				CommitId commit = (CommitId) iterator.next();

				loaded[0] &= lookup.find(commit) != null;
			}
		});
		if (loaded[0])
			return;

		graph.load(needed, () -> repository, UpdateListener.NONE);
	}

	@NotNull
	private static VisitFlags flagsFor(CommitId commit, Map flags) {
		VisitFlags result = (VisitFlags) flags.get(commit);
		if (result == null) {
			result = new VisitFlags();
			flags.put(commit, result);
		}
		if (result == null) {
			   failNotNull(31);
			}
		return result;
	}

	// Reports a violated @NotNull contract of a parameter or of a return value.
	private static void failNotNull(int i) {
		String msg;

		switch (i) {
			case 31:
				msg = "@NotNull method must not return null";
				break;
			default:
				msg = "Argument %s for @NotNull parameter must not be null";
				break;
		}
		Object[] args;

		switch (i) {
			case 31:
				args = new Object[0];
				break;
			default:
				args = new Object[1];
				break;
		}

		switch (i) {
			case 31:
				break;
			default:
				switch (i) {
					case 2:
					case 6:
					case 10:
					case 14:
					case 18:
						args[0] = "2";
						break;
					case 3:
					case 7:
					case 11:
					case 15:
					case 19:
					case 29:
						args[0] = "3";
						break;
					case 30:
						args[0] = "4";
						break;
					case 1:
					case 5:
					case 9:
					case 13:
					case 17:
					case 28:
						args[0] = "1";
						break;
					default:
						args[0] = "0";
						break;
				}
				break;
		}

		msg = String.format(msg, args);
		RuntimeException e;

		switch (i) {
			case 31:
				e = new IllegalStateException(msg);
				break;
			default:
				e = new IllegalArgumentException(msg);
				break;
		}

		throw e;
	}
}
