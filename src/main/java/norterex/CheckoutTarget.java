/*
 * Describes what a checkout will do, namely the revision, an optional local branch, whether to
 * create that branch and whether to end detached, and builds such descriptions. checkoutBranch and
 * checkoutCommit gather candidate refs in a background step on a short-lived client environment.
 * They then return a UI step that opens a CheckoutTargetDialog, whose task calls apply to turn the
 * user's choices into a target for the consumer. checkoutStatus chooses between the two paths from
 * a log row's refs, and createConsumer yields a consumer that queues a CheckoutTargetCommand.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Data object containing details about checkout process.
 *
 */
public final class CheckoutTarget {
	private final GitRevision revision;
	private final GitRef branch;
	private final boolean createBranch;
	/**
	 * Set by apply only when the dialog yields neither a chosen ref nor a new local branch.
	 */
	private final boolean detached;

	public static void checkoutBranch(GitRef branch, RootedRepository repository, CommandQueue commandQueue, @NotNull Consumer consumer) {
		// Callers must pass a ref for which isRemoteOrBranch(true) holds; checkoutStatus and
		// CheckoutCommands route only such refs here.
		Assertions.assertTrue(branch.isRemoteOrBranch(true));

		commandQueue.runInBackground((clientEnv, options, monitor, dialogParent) -> {
			// targets starts as just the branch and loses it as soon as a config entry's symbolic
			// ref matches. startRefs collects those entries' primary refs, except the current
			// branch. toFF and nonFF split the ones that need moving.
			Set startRefs = new HashSet();
			Map nonFF = new HashMap();
			Map toFF = new HashMap();
			Set targets = new HashSet();
			targets.add(branch);
			RefStore refUpdateState;
			try (RepositoryClientEnvironment env = clientEnv.createClientEnvironment(repository)) {
				LocalGitRepository conn = env.getRepositoryHandle();
				// If the branch does not resolve to a commit, the config is not scanned, and the
				// dialog opens with the branch as its only target and empty ref sets.
				CommitId commit = conn.resolveRevision(branch);
				if (commit != null) {
					GitRef currentBranch = conn.getCurrentBranch();
					RepositoryConfig config = RepositoryConfig.loadFromRepository(conn, env.getConnection());
					Iterator scopes = CollectionUtils.concat(new Collection[]{config.getRemotes(), config.getRefEntries()}).iterator();
					while (scopes.hasNext()) {
						for (RefInfo solution : (List<RefInfo>) config.findTargetsFor((RefTarget) scopes.next())) {
							if (!Objects.equals(solution.getSymbolicRef(), branch)) {
								continue;
							}

							targets.remove(branch);
							GitRef other = solution.getPrimaryRef();
							if (Objects.equals(currentBranch, other)) {
								continue;
							}

							startRefs.add(other);
							CommitId otherCommit = conn.resolveRevision(other);
							// A primary ref that does not resolve, or for which the first ancestry
							// test holds, is left out of both maps. Otherwise the reverse test
							// decides between fast-forward (toFF) and diverged (nonFF).
							if (otherCommit == null || RevisionGraphWalker.isAncestorRevision(otherCommit, commit, conn, monitor)) {
								continue;
							}

							if (RevisionGraphWalker.isAncestorRevision(commit, otherCommit, conn, monitor)) {
								toFF.put(other, branch);
							} else {
								nonFF.put(other, branch);
							}
						}
					}
				}

				// Ref state is captured before the environment closes, so the dialog later works
				// on this snapshot.
				refUpdateState = RefStates.capture(conn);
			}

			// The returned function runs later with f, which is passed on to the dialog; the
			// dialog's task applies the choice with the branch as fallback revision.
			return (f) -> {
				CheckoutTargetDialog resolution = new CheckoutTargetDialog(targets, startRefs, nonFF, toFF, refUpdateState, f);
				resolution.open(new ResolveBranchTask(branch, resolution, consumer));
			};
		});
	}

	public static void checkoutCommit(CommitId commitId, RootedRepository repository, CommandQueue commandQueue, @NotNull Consumer consumer) {
		commandQueue.runInBackground((clientEnv, options, monitor, dialogParent) -> {
			Set startRefs = new HashSet();
			Set targets = new HashSet();
			RefStore refUpdateState;
			try (RepositoryClientEnvironment env = clientEnv.createClientEnvironment(repository)) {
				LocalGitRepository conn = env.getRepositoryHandle();
				List currentRefs = new ArrayList();
				GitRef currentBranch = conn.getCurrentBranch();
				// The same list receives all three outputs of collectRefs, so one loop examines
				// every collected ref.
				RefLister.collectRefs(currentRefs, currentRefs, currentRefs, conn.getGitRepo());

				GitRef branch;
				for (CommitRefPair commitRef : (List<CommitRefPair>) currentRefs) {
					branch = commitRef.getCommitRef();
					if (Objects.equals(commitId, commitRef.getCommitId())) {
						// Refs pointing at the commit are split. Local branches other than the
						// current one become start refs. Refs for which isRemoteOrBranch(false)
						// holds and that are not remote heads become target candidates.
						if (branch.isBranch() && !Objects.equals(branch, currentBranch)) {
							startRefs.add(branch);
						} else if (branch.isRemoteOrBranch(false) && !branch.isRemoteHead()) {
							targets.add(branch);
						}
					}
				}

				refUpdateState = RefStates.fromRefs(ObjectRefPair.refsOf(currentRefs), currentBranch);
				RepositoryConfig config = RepositoryConfig.loadFromRepository(conn, env.getConnection());
				Iterator scopes = CollectionUtils.concat(new Collection[]{config.getRemotes(), config.getRefEntries()}).iterator();
				while (scopes.hasNext()) {
					// Any ref that some config entry already names as its symbolic ref is dropped
					// from the candidates.
					for (RefInfo solution : (List<RefInfo>) config.findTargetsFor((RefTarget) scopes.next())) {
						branch = solution.getSymbolicRef();
						if (branch != null) {
							targets.remove(branch);
						}
					}
				}
				// A ref of no configured remote (e.g. an svn branch or tag) can't be tracked.
				targets.removeIf(target -> config.findRemote(((GitRef) target).getRemote()) == null);
			}

			return (f) -> {
				// Both update maps are empty, so a commit checkout never proposes moving existing
				// branches.
				CheckoutTargetDialog resolution = new CheckoutTargetDialog(targets, startRefs, Collections.emptyMap(), Collections.emptyMap(), refUpdateState, f);
				resolution.open(new ResolveTagTask(commitId, resolution, consumer));
			};
		});
	}

	public static void checkoutStatus(LogGraphCommit subtreeStatus, RepoRoot repoContext, CommandQueue commandQueue, @NotNull Consumer consumer) {
		List remotes = new ArrayList();
		List branches = new ArrayList();

		for (CommitRowRef ref : subtreeStatus.getRefs()) {
			if (ref.hasRef()) {
				GitRef rn = ref.getRef();
				if (rn.isRemoteOrBranch(false)) {
					remotes.add(rn);
				} else if (rn.isBranch() && !Objects.equals(repoContext.getCurrentBranch(), rn)) {
					branches.add(rn);
				}
			}
		}

		// Example: a row with one ref for which isRemoteOrBranch(false) holds and no other local
		// branch goes to checkoutBranch. A row with two such refs, or with any local branch that
		// is not the current one, falls back to checkoutCommit with the row's commit.
		if (remotes.size() == 1 && branches.isEmpty()) {
			checkoutBranch((GitRef)remotes.get(0), repoContext, commandQueue, consumer);
		} else {
			checkoutCommit(subtreeStatus.getCommitId(), repoContext, commandQueue, consumer);
		}
	}

	public static Consumer createConsumer(@NotNull RootedRepository repository, CommandQueue commandQueue, @NotNull StashHolder progressContext, @NotNull RepoContext lockSource, ActionSettings confirmFlag, @Nullable PostCheckoutHook hook, @NotNull DialogParent window) {
		// Each accepted target becomes its own queued command, named with confirmFlag.
		return (Consumer<CheckoutTarget>) (holder) -> {
			commandQueue.submit(new CheckoutTargetCommand(repository, holder, progressContext, lockSource, window, hook), CheckoutTargetCommand.createTaskName("Check Out", confirmFlag));
		};
	}

	public static CheckoutTarget create(@NotNull GitRevision revision, @Nullable GitRef branch, boolean createBranch, boolean detached) {
		return new CheckoutTarget(revision, branch, createBranch, detached);
	}

	private CheckoutTarget(@NotNull GitRevision revision, @Nullable GitRef branch, boolean createBranch, boolean detached) {
		this.revision = revision;
		this.branch = branch;
		this.createBranch = createBranch;
		this.detached = detached;
	}

	@NotNull
	public GitRevision getRevision() {
		return this.revision;
	}

	@Nullable
	public GitRef getBranch() {
		return this.branch;
	}

	public boolean isCreateBranch() {
		return this.createBranch;
	}

	public boolean isDetached() {
		return this.detached;
	}

	/**
	 * Called from the resolve tasks. commit serves as the revision only when the dialog has no
	 * chosen ref.
	 */
	static void apply(@NotNull GitRevision commit, @NotNull CheckoutTargetDialog state, @NotNull Consumer consumer) {
		GitRef selected = state.getCheckoutTarget();
		GitRef targetBranch = state.getLocalBranch();
		// A new local branch is created (replacing one of that name once overwriting was
		// confirmed); with neither a chosen ref nor a new branch the commit is checked out detached.
		boolean createBranch = targetBranch != null;
		boolean detached = selected == null && targetBranch == null;
		// Example: no chosen ref and local branch x gives revision commit, branch x, created, not
		// detached; no chosen ref and no branch gives commit, null, false, true.
		consumer.accept(new CheckoutTarget(selected != null ? selected : commit, targetBranch, createBranch, detached));
	}
}
