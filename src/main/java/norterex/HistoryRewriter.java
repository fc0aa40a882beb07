/*
 * Rewrites a queue of commits so each one gets remapped parent ids and, unless skipTree is set, a
 * tree built by the tree writer, then moves HEAD to the queue's target. In selection mode run
 * rewrites only the queue's current commit from the index tree; otherwise it loads the queue from
 * HEAD, backs up the HEAD reflog and loops until the queue is empty. A commit is rewritten only on
 * a pass where all its parents are already queued, and the queue's old-to-new mapping supplies
 * each child's new parents. Failures and pending resets go through abort, which restores the
 * reflog backup.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jgit.dircache.DirCache;
import org.eclipse.jgit.lib.CommitBuilder;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.ObjectInserter;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevCommit;
import org.jetbrains.annotations.NotNull;

public class HistoryRewriter extends AbstractOperation {

	/**
	 * Shared work queue and old-to-new commit map; processQueue, the rewrite methods and the
	 * strategy callbacks all read and change it.
	 */
	private final CommitQueue commits;
	/**
	 * When true, the original tree is reused and the tree writer, the reflog backup and the
	 * gc-protection entries are all skipped.
	 */
	private boolean skipTree;
	/**
	 * When false, the queue is checkpointed after each step and locked during each rewrite, and a
	 * PushFailure does not trigger abort.
	 */
	private boolean retainLock;
	/**
	 * If true, run does nothing but abort.
	 */
	private boolean resetPending;
	/**
	 * Result of the reflog copy, handed back to syncCachedFile when the reflog is restored.
	 */
	private boolean reflogBackup;
	private RewriteStrategy rewriteStrategy;
	private final GitSvnRewriteHooks treeWriter;

	public HistoryRewriter(@NotNull GitSvnRepository repo, @NotNull CommitQueue commits, @NotNull GitSvnRewriteHooks treeWriter) {
		super(repo);
		this.treeWriter = treeWriter;
		this.commits = commits;
		rewriteStrategy = RewriteStrategy.DEFAULT;
	}

	protected void run(SvnProgressMonitor progress) {
		if (resetPending) {
			abort();
			return;
		}
		repo.resolveCommitId(Branch.HEAD);

		try {
			if (commits.isSelectionOnly()) {
				rewriteSelected();
			} else {
				CommitTarget target = repo.resolveRef(Branch.HEAD);
				commits.load(target);
				if (!skipTree) {
					treeWriter.begin(repo);
				}
				// The backup is taken before protectCommits and preventGc append their artificial
				// entries to the HEAD reflog.
				backupReflog();
				protectCommits();
				if (target.hasCommit()) {
					preventGc(target.getCommit());
				}
			}

			// Order matters: HEAD is moved by commitIndex only after every queued commit is
			// rewritten, and the reflog is restored after that.
			rewriteStrategy.onStart(commits);
			processQueue();
			commitIndex();
			rewriteStrategy.onFinish(commits);
			restoreReflog();
			commits.clear();
		} finally {
			// Selection mode without a retained lock is the only case that skips reopening the
			// repository.
			if (retainLock || !commits.isSelectionOnly()) {
				repo.reopenRepository();
			}
		}
	}

	protected void prepare() {
	}

	public @NotNull
	CommitQueue getCommits() {
		return commits;
	}

	public void setSkipTree(boolean skipTree) {
		this.skipTree = skipTree;
	}

	public void setRetainLock(boolean retainLock) {
		this.retainLock = retainLock;
	}

	public void setRewriteStrategy(@NotNull RewriteStrategy rewriteStrategy) {
		this.rewriteStrategy = rewriteStrategy;
	}

	private void backupReflog() {
		if (skipTree) return;
		reflogBackup = GitUtil.copyCachedFile(repo, Branch.HEAD, "reflog.HEAD.backup");
	}

	private void restoreReflog() {
		if (skipTree) return;
		GitUtil.syncCachedFile(repo, Branch.HEAD, "reflog.HEAD.backup", reflogBackup);
		repo.reopenRepository();
	}

	private void commitIndex() {
		CommitTarget target = commits.pollTarget();
		// A null target means there is nothing to apply, so HEAD is left as it is.
		if (target == null) {
			return;
		}
		try {
			if (!skipTree) {
				treeWriter.update(repo, target, true);
			}
			RefChangeOperation.applyRefChange(repo, Branch.HEAD, target);
			repo.reopenRepository();
		} catch (IOException e) {
			throw CommitWalkException.wrap(e);
		}
	}

	private void abort() {
		restoreReflog();
		rewriteStrategy.onAbort(commits);
		commits.clear();
		commitIndex();
	}

	/**
	 * Rebuilds the current commit with the index tree as its tree. Each parent is swapped for its
	 * mapped id if one exists, for example parents [P, Q] with only P mapped to P2 become [P2, Q].
	 */
	private void rewriteSelected() {
		GitObjectId treeId;
		try {
			treeId = writeIndexTree();
		} catch (IOException e) {
			throw CommitWalkException.wrap(e);
		}
		GitObjectId headId = commits.current();

		RevCommit commit = repo.getCommit(headId);
		ObjectId[] parentIds = new ObjectId[commit.getParentCount()];

		RevCommit[] parents = commit.getParents();
		for (int i = 0; i < parents.length; i++) {
			GitObjectId objectRef2 = commits.getMapped(GitObjectId.fromObjectId(parents[i]));
			parentIds[i] = objectRef2 != null ? objectRef2.getObjectId() : parents[i];
		}

		replaceCommit(headId, commit, parentIds, treeId);

		if (!retainLock) {
			commits.checkpoint();
		}
	}

	private @NotNull
	GitObjectId writeIndexTree() throws IOException {
		Repository r = repo.getRepository();
		DirCache cache = new DirCache(r.getIndexFile(), r.getFS());
		cache.read();
		// The check runs before any tree object is written, so a conflicted index stops the
		// rewrite early.
		if (cache.hasUnmergedPaths()) {
			throw new CommitWalkException("Unable to proceed: you should resolve conflict first");
		}

		ObjectId id;
		ObjectInserter inserter = r.newObjectInserter();
		try {
			id = cache.writeTree(inserter);
		} finally {
			// Closed even if writeTree throws.
			ResourceCloser.close(inserter);
		}
		return GitObjectId.fromObjectId(id);
	}

	/**
	 * Defaults: trees are rewritten, the lock is retained and no reset is pending.
	 */
	protected void init() {
		setSkipTree(false);
		setRetainLock(true);
		resetPending = false;

		setRewriteStrategy(RewriteStrategy.DEFAULT);
	}

	/**
	 * Example: current C has parent B, which is not queued. The first pass adds B and leaves C. On
	 * a later pass where C is current and B is already queued, C is rewritten and removed.
	 */
	private void processQueue() {
		while (commits.hasNext()) {
			GitObjectId cid = commits.current();
			preventGc(cid);
			RevCommit commit = repo.getCommit(cid);
			RevCommit[] parents = commit.getParents();

			boolean added = false;
			for (RevCommit rp : parents) {
				GitObjectId oid = GitObjectId.fromObjectId(rp);
				if (!commits.contains(oid)) {
					commits.add(oid);
					added = true;
				}
			}
			// Rewrite only when this pass queued no new parents; otherwise the commit stays for a
			// later pass.
			if (!added) {
				if (parents.length > 0) {
					rewriteCommitWithParents(commit, parents);
				} else {
					rewriteCommitSingle(commit);
				}
				commits.remove(cid);
			}

			if (!retainLock) {
				commits.checkpoint();
			}
		}
	}

	/**
	 * Keeps the commit unchanged, with no mapping recorded, when none of its filtered parents has
	 * been rewritten.
	 */
	private void rewriteCommitWithParents(@NotNull RevCommit commit, @NotNull RevCommit[] parents) {
		RevCommit[] filteredParents = filterParents(commit, parents);
		ObjectId[] parentIds = new ObjectId[filteredParents.length];

		boolean changed = false;

		for (int i = 0; i < filteredParents.length; i++) {
			RevCommit r = filteredParents[i];
			GitObjectId id = GitObjectId.fromObjectId(r);
			GitObjectId objectRef2 = commits.getMapped(id);
			if (objectRef2 != null) {
				parentIds[i] = objectRef2.getObjectId();
				changed = true;
			} else {
				parentIds[i] = r;
			}
		}

		if (!changed) return;

		rewriteCommit(commit, filteredParents, parentIds);
	}

	/**
	 * A root commit is rewritten only when the queue returns an id for it. That id becomes its new
	 * parent, and a parentless copy stands in as the old parent for the merge step.
	 */
	private void rewriteCommitSingle(@NotNull RevCommit commit) {
		GitObjectId commitId = GitObjectId.fromObjectId(commit);
		GitObjectId newParentId = commits.findRewritten(commitId);
		if (newParentId == null) {
			return;
		}
		Checks.checkEquals(0, commit.getParentCount());

		RevCommit newParent = createEmptyRootCommit(commit);
		rewriteCommit(commit, new RevCommit[]{newParent}, new ObjectId[]{newParentId.getObjectId()});
	}

	/**
	 * IOException and CommitWalkException always abort before the exception propagates;
	 * PushFailure aborts only when the lock is retained.
	 */
	private void rewriteCommit(@NotNull RevCommit commit, @NotNull RevCommit[] parents, @NotNull ObjectId[] parentIds) {
		if (!retainLock) {
			commits.setLocked(true);
			commits.checkpoint();
		}

		GitObjectId commitTreeId;
		try {
			commitTreeId = skipTree
				? GitObjectId.fromNonNullId(commit.getTree())
				: createMergedCommit(commit, parents, parentIds);
			Checks.checkNotNull(commitTreeId);
		} catch (PushFailure x) {
			if (retainLock) {
				abort();
			}
			throw x;
		} catch (IOException e) {
			abort();
			throw CommitWalkException.wrap(e);
		} catch (CommitWalkException x) {
			abort();
			throw x;
		}
		replaceCommit(GitObjectId.fromNonNullId(commit), commit, parentIds, commitTreeId);
	}

	/**
	 * Records key to new id, then removes both from the queue and unlocks it. The new commit is
	 * already logged by createCommit.
	 */
	private void replaceCommit(@NotNull GitObjectId key, @NotNull RevCommit commit, @NotNull ObjectId[] parentIds, @NotNull GitObjectId commitTreeId) {
		GitObjectId newCid = createCommit(commit, parentIds, commitTreeId);

		commits.replace(key, newCid);
		commits.remove(key);
		commits.remove(newCid);

		commits.setLocked(false);
	}

	/**
	 * Example: parents [A, B, C] where the queue reports B as the same commit as this one give [A,
	 * C]. With one or no parents the array is returned as is.
	 */
	private @NotNull
	RevCommit[] filterParents(@NotNull RevCommit commit, @NotNull RevCommit[] parents) {
		if (parents.length <= 1) return parents;

		List<RevCommit> filteredParents = new ArrayList<RevCommit>(1);
		// the first parent is always kept
		filteredParents.add(parents[0]);
		for (int i = 1; i < parents.length; i++) {
			RevCommit p = parents[i];
			if (commits.isSameCommit(GitObjectId.fromObjectId(commit.getId()), GitObjectId.fromNonNullId(p))) {
				continue;
			}
			filteredParents.add(p);
		}
		return filteredParents.toArray(new RevCommit[0]);
	}


	/**
	 * Old and new parent lists keep the same order, so index i of one pairs with index i of the
	 * other.
	 */
	private GitObjectId createMergedCommit(@NotNull RevCommit commit, @NotNull ObjectId[] parents, @NotNull ObjectId[] parentIds) throws IOException {
		List<GitObjectId> oldParents = new ArrayList<GitObjectId>();
		for (ObjectId oldParent : parents) {
			oldParents.add(GitObjectId.fromObjectId(oldParent));
		}
		List<GitObjectId> newParents = new ArrayList<GitObjectId>();
		for (ObjectId newParent : parentIds) {
			newParents.add(GitObjectId.fromObjectId(newParent));
		}
		return MergeCommitCreator.createMergeCommit(repo, commit, oldParents, newParents, treeWriter);
	}

	/**
	 * Copies the original commit's metadata and replaces only its tree and parents.
	 */
	private GitObjectId createCommit(@NotNull RevCommit commit, @NotNull ObjectId[] parentIds, @NotNull GitObjectId commitTreeId) {
		CommitBuilder commitBuilder = GitUtil.toCommitBuilder(commit);
		commitBuilder.setTreeId(commitTreeId.getObjectId());
		commitBuilder.setParentIds(parentIds);

		GitObjectId newCid = repo.insertCommit(commitBuilder);
		preventGc(newCid);
		return newCid;
	}

	/**
	 * Appends a reflog line on HEAD from the zero id to commitId, so the commit stays referenced
	 * by the reflog. With skipTree nothing is written.
	 */
	public void preventGc(@NotNull GitObjectId commitId) {
		if (skipTree) return;

		ReflogLine _logEntry = new ReflogLine(
			GitObjectId.zeroRef(), commitId,
			new PersonIdent("prevent", "from@gc"),
			"Artificial commit to prevent from gc");

		repo.appendLogEntry(Branch.HEAD, _logEntry);
	}

	/**
	 * Logs every queued commit and, where one exists, its rewritten id.
	 */
	private void protectCommits() {
		if (skipTree) return;
		for (GitObjectId id : (Collection<GitObjectId>) commits.getIds()) {
			preventGc(id);
			GitObjectId rewrited = commits.getMapped(id);
			if (rewrited != null) {
				preventGc(rewrited);
			}
		}
	}

	/**
	 * Builds a parentless copy of commit whose tree id comes from GitUtil.resolveHeadId, and
	 * returns it read back from the repository.
	 */
	private RevCommit createEmptyRootCommit(@NotNull RevCommit commit) {
		GitObjectId emptyTreeId = GitUtil.resolveHeadId(repo);

		CommitBuilder commitBuilder = GitUtil.toCommitBuilder(commit);
		commitBuilder.setTreeId(emptyTreeId.getObjectId());
		commitBuilder.setParentIds(new ObjectId[0]);

		GitObjectId newCid = repo.insertCommit(commitBuilder);
		return repo.getCommit(newCid);
	}
}
