/*
 * Moves, deletes and links Git refs for branches, mapping each Branch to a ref name through the
 * repository's ref mapper before calling JGit's RefUpdate. setRefWithLog is the single path for
 * value changes: a null target deletes the ref, and any other target force-updates it. Any result
 * other than fast-forward, forced, new or no-change becomes an exception wrapped by
 * GitSvnException. changeRef first resolves a symbolic ref to its leaf branch. If HEAD sits on
 * that leaf and the trees differ, it runs the rewrite hooks with HEAD temporarily pointed at its
 * commit, then applies the change. Instances wrap one setRef call as an operation run with a
 * progress monitor.
 */
package norterex;

import java.io.IOException;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.Ref;
import org.eclipse.jgit.lib.RefUpdate;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefChangeOperation extends AbstractOperation {
	/**
	 * Branch whose ref run sets; prepare asserts it is non-null.
	 */
	private final Branch ref;
	/**
	 * Commit that run points the ref at; a null value makes run delete the ref.
	 */
	private final GitObjectId target;

	@Nullable
	public static GitObjectId deleteRef(GitSvnRepository ctx, Branch branch) {
		return setRef(ctx, branch, null, true);
	}

	@Nullable
	public static GitObjectId setRef(GitSvnRepository ctx, Branch branch, GitObjectId newValue, boolean force) {
		return setRefWithLog(ctx, branch, newValue, force, null, null);
	}

	@Nullable
	public static GitObjectId setRefWithLog(GitSvnRepository ctx, Branch ref, GitObjectId newValue, boolean force, PersonIdent ident, String message) {
		try {
			RefName refName = ctx.getRefMapper().toRefName(ref);
			String refPath = refName.getName();

			Repository repo = ctx.getRepository();
			RefUpdate update = repo.updateRef(refPath, force);
			// Null selects deletion below, otherwise this is the id to write.
			ObjectId expected = newValue != null ? newValue.getObjectId() : null;

			if (ident != null) {
				update.setRefLogIdent(ident);
				update.setRefLogMessage(message, true);
			}

			RefUpdate.Result result;
			if (expected == null) {
				// Deletion is forced, like the update in the other branch.
				update.setForceUpdate(true);
				result = update.delete();
			} else {
				update.setNewObjectId(expected);

				result = update.forceUpdate();
			}

			// Only these four outcomes count as success; a LOCK_FAILURE or REJECTED result, for
			// example, becomes an IOException and then a GitSvnException.
			if (result != RefUpdate.Result.FAST_FORWARD &&
					result != RefUpdate.Result.FORCED &&
					result != RefUpdate.Result.NEW &&
					result != RefUpdate.Result.NO_CHANGE) {

				throw new IOException("Could not update '" + ref + "' to " + newValue);
			}

			return GitObjectId.fromObjectId(update.getOldObjectId());

		} catch (IOException e) {
			throw GitSvnException.wrap(e);
		}
	}

	/**
	 * Makes HEAD a symbolic ref to the given branch's ref.
	 */
	public static void linkHeadTo(GitSvnRepository ctx, Branch head) {
		linkRefs(ctx, Branch.HEAD, head);
	}

	/**
	 * A commit target sets the ref through setRef with force false, and a symbolic target links
	 * the ref to the target ref name. Any other kind throws UnsupportedOperationException.
	 */
	public static void applyRefChange(GitSvnRepository ctx, Branch ref, CommitTarget change) {
		RefName refName = ctx.getRefMapper().toRefName(ref);

		if (change.isCommit()) {
			GitObjectId commitId = change.getCommitId();
			setRef(ctx, ref, commitId, false);

		} else if (change.isSymbolicRef()) {
			// The target ref name is used as given and is not passed through the ref mapper.
			linkRefsResolved(ctx, refName, change.getTargetRef());

		} else {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Acts on the leaf branch the ref resolves to, so a symbolic ref pointing at another branch
	 * moves that branch rather than turning into a plain ref.
	 */
	public static void changeRef(@NotNull GitSvnRepository ctx, @NotNull Branch ref, @NotNull CommitTarget target, final @NotNull GitSvnRewriteHooks listener) {
		// resolve symbolic ref
		Branch resolved = resolveTarget(ctx, ref);

		changeRefInternal(ctx, resolved, target, listener);
	}

	public RefChangeOperation(GitSvnRepository repo, Branch ref, GitObjectId target) {
		// Records the change only; nothing is written until run.
		super(repo);
		this.ref = ref;
		this.target = target;
	}

	// === AbstractOperation ===

	@Override
	public void run(SvnProgressMonitor progress) {
		// Writes target into ref, deleting the ref when target is null.
		setRef(repo, ref, target, false);
	}

	@Override
	protected void prepare() {
		// Refuses to run without a branch.
		Diagnostics.assertTrue(ref != null);
	}

	// === Internals ===

	private static void changeRefInternal(@NotNull GitSvnRepository ctx, @NotNull Branch resolved, @NotNull CommitTarget target, final @NotNull GitSvnRewriteHooks listener) {
		// The hooks run before the ref moves, and HEAD is restored to its saved value before the
		// ref itself changes.
		updateIfChanged(ctx, resolved, target, listener);
		applyRefChange(ctx, resolved, target);
	}

	/**
	 * Follows a symbolic ref chain to its leaf and maps that name back to a Branch; when no ref is
	 * found, the original name is mapped back unchanged.
	 */
	private static Branch resolveTarget(GitSvnRepository ctx, Branch ref) {
		RefMapper refMapper = ctx.getRefMapper();
		RefName refName = refMapper.toRefName(ref);

		Repository repo = ctx.getRepository();
		Ref resolved = findLeafRef(repo, refName);
		if (resolved != null)
			refName = RefName.fromName(resolved.getName());

		return refMapper.toBranchName(refName);
	}

	private static void updateIfChanged(@NotNull GitSvnRepository ctx, @NotNull Branch resolved, @NotNull CommitTarget target, final @NotNull GitSvnRewriteHooks listener) {
		// Hooks run only when HEAD and the branch resolve to the same leaf ref and HEAD's tree
		// differs from the target's tree.
		if (!isHeadOnRef(ctx, resolved))
			return;

		final GitObjectId head = ctx.resolveCommitId(Branch.HEAD);

		if (isSameChange(ctx, new CommitTarget(head), target))
			return;

		// beforeCommit is called only after both checks pass.
		listener.beforeCommit(ctx);

		// Saves HEAD as it is, possibly symbolic, so the finally block can restore it.
		final CommitTarget oldHead = ctx.resolveRef(Branch.HEAD);
		// Points HEAD directly at the commit it already resolved to while the hook commits.
		setHead(ctx, head);
		try {
			commitChange(ctx, target, listener);
		} finally {
			// Restores the saved HEAD even when the hook throws: a symbolic saved HEAD is relinked
			// and a commit one is set again.
			applyToHead(ctx, oldHead);
		}
	}

	/**
	 * Compares the trees the two targets resolve to with equals, so two commits with identical
	 * content count as the same change.
	 */
	private static boolean isSameChange(@NotNull GitSvnRepository ctx, @NotNull CommitTarget a, @NotNull CommitTarget b) {
		Object first = GitUtil.resolveTree(ctx, a);
		Object second = GitUtil.resolveTree(ctx, b);

		return first.equals(second);
	}

	private static void setHead(@NotNull GitSvnRepository ctx, @NotNull GitObjectId head) {
		setRef(ctx, Branch.HEAD, head, true);
	}

	private static void applyToHead(@NotNull GitSvnRepository ctx, @NotNull CommitTarget target) {
		applyRefChange(ctx, Branch.HEAD, target);
	}

	/**
	 * Calls the hook's commit with true as its third argument and rethrows an IOException wrapped
	 * in GitSvnException.
	 */
	private static void commitChange(@NotNull GitSvnRepository ctx, @NotNull CommitTarget target, final @NotNull GitSvnRewriteHooks listener) {
		try {
			listener.commit(ctx, target, true);
		} catch (IOException e) {
			throw GitSvnException.wrap(e);
		}
	}

	/**
	 * Compares the leaf refs of HEAD and the branch with Ref.equals.
	 */
	private static boolean isHeadOnRef(@NotNull GitSvnRepository ctx, @NotNull Branch ref) {
		RefName refName = ctx.getRefMapper().toRefName(ref);

		Repository repo = ctx.getRepository();
		Ref refRef = findLeafRef(repo, refName);
		Ref headRef = findLeafRef(repo, RefName.HEAD);

		return headRef.equals(refRef);
	}

	/**
	 * Looks up a ref by name and follows symbolic links to the ref holding the object id; an
	 * IOException becomes a GitSvnException.
	 */
	private static Ref findLeafRef(Repository repo, RefName name) {
		Ref ref;
		try {
			ref = repo.findRef(name.getName());
		} catch (IOException e) {
			throw GitSvnException.wrap(e);
		}

		// findRef returns null for a missing ref, and null is then returned here.
		return ref != null ? ref.getLeaf() : null;
	}

	/**
	 * Maps both branches to ref names and makes the first a symbolic ref to the second.
	 */
	public static void linkRefs(GitSvnRepository ctx, Branch a, Branch b) {
		RefMapper mapper = ctx.getRefMapper();

		linkRefsResolved(ctx, mapper.toRefName(a), mapper.toRefName(b));
	}

	/**
	 * Writes from as a symbolic ref pointing at to. The early return compares with ==, so it skips
	 * only when both arguments are the same object.
	 */
	private static void linkRefsResolved(GitSvnRepository ctx, RefName from, RefName to) {
		try {
			if (to == from)
				return;

			RefUpdate linkedRef = ctx.getRepository().updateRef(from.getName());
			RefUpdate.Result result = linkedRef.link(to.getName());

			// The same four results count as success as in setRefWithLog; anything else throws.
			if (result != RefUpdate.Result.FAST_FORWARD &&
					result != RefUpdate.Result.FORCED &&
					result != RefUpdate.Result.NEW &&
					result != RefUpdate.Result.NO_CHANGE)
				throw new IOException("Could not update HEAD to " + to);

		} catch (IOException e) {
			throw GitSvnException.wrap(e);
		}
	}
}
