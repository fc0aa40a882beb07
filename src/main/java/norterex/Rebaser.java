/*
 * Moves a branch onto an upstream branch. rebase walks back from the branch tip until it meets a
 * commit of the upstream history. It turns the commits it passed and the upstream-only commits
 * into a plan of replacements, finished commits and links, then hands that plan to
 * HistoryRewriter. When no local commit is left to replay, the branch is simply pointed at the
 * upstream commit. A PushFailure on that path switches to rebaseWithGit, which passes the job to
 * the rewrite hooks.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Rebases a branch onto an upstream branch by planning commit replacements in memory and running
 * them with a HistoryRewriter.
 */
public class Rebaser {
    private final GitSvnRepository repository;
    private final GitSvnRewriteHooks updater;

    public Rebaser(GitSvnRepository repository, GitSvnRewriteHooks updater) {
        this.repository = repository;
        this.updater = updater;
    }

    /**
     * Rebases the branch onto the upstream branch by replacing commits.
     * Falls back to "git rebase" if that fails.
     *
     * @param branch   branch to rebase, or {@code null} for HEAD
     * @param upstream branch to rebase onto
     */
    public void rebase(@Nullable Branch branch, @NotNull Branch upstream) throws CommitWalkException {
        Branch currentBranch = branch == null ? Branch.HEAD : branch;

        try {
            rebaseCommits(currentBranch, upstream);
        } catch (PushFailure failure) {
            Checks.getLog().warn("Rebase with replace-commit failed: " + failure.getMessage() + "; trying to perform \"git rebase\"", failure);
            this.rebaseWithGit(currentBranch, upstream);
        }
    }

    private void rebaseWithGit(@NotNull Branch currentBranch, @NotNull Branch upstream) throws CommitWalkException {
        try {
            // When the branch's root commit is absent from the upstream history, the onto commit
            // stays null; otherwise it is the upstream commit. The upstream id is passed
            // separately in both cases.
            GitObjectId ontoCommit = this.needsReplacement(currentBranch, upstream) ? null : this.repository.resolveCommitId(upstream);
            RefName currentRef = this.repository.getRefMapper().toRefName(currentBranch);
            this.updater.updateTarget(this.repository, new CommitTarget(currentRef), ontoCommit, this.repository.resolveCommitId(upstream));
        } catch (IOException e) {
            throw CommitWalkException.fromIOException(e);
        }
    }

    private void rebaseCommits(@NotNull Branch currentBranch, @NotNull Branch upstream) {
        RebasePlan plan = this.planRebase(GitUtil.getCommitFor(this.repository, currentBranch), GitUtil.getCommitFor(this.repository, upstream));
        // A null plan means there is nothing to replay, so the branch is just moved to the
        // upstream commit.
        if (plan != null) {
            this.executePlan(plan);
        } else {
            this.resetOnto(currentBranch, upstream);
        }
    }

    private void executePlan(@NotNull RebasePlan plan) {
        // The plan is the CommitQueue made by newState.
        HistoryRewriter operation = new HistoryRewriter(this.repository, (CommitQueue) plan, this.updater);
        operation.setRewriteStrategy(new TagAdjuster(this.repository, this.updater, null));
        operation.setValidating(true);
        operation.start(SvnProgressMonitor.NONE);
    }

    private void resetOnto(@NotNull Branch currentBranch, @NotNull Branch upstream) {
        GitObjectId upstreamRef = this.repository.resolveCommitId(upstream);
        // The hooks are told before the ref moves.
        this.updater.beforeChange(this.repository);
        RefChangeOperation.changeRef(this.repository, currentBranch, new CommitTarget(upstreamRef), this.updater);
    }

    @Nullable
    private RebasePlan planRebase(@NotNull RevCommit currentCommit, @NotNull RevCommit upstream) {
        RevWalk walk = new RevWalk(this.repository.getRepository());

        RebasePlan plan;
        try {
            plan = this.collectPlan(currentCommit, upstream, walk);
        } finally {
            // Disposed in finally so the walk's resources are released even when planning throws.
            walk.dispose();
        }

        return plan;
    }

    @Nullable
    private RebasePlan collectPlan(@NotNull RevCommit currentCommit, @NotNull RevCommit upstream, @NotNull RevWalk walk) {
        List upstreamCommits = GitUtil.collectCommits(this.repository, upstream);
        RevCommit baseCommit = null;
        List commitsToRebase = new ArrayList();
        CommitIterator it = GitUtil.newCommitIterator(walk, currentCommit);

        // walk back from the current commit until a commit of the upstream history is reached
        while(it.hasNext()) {
            RevCommit pick = (RevCommit)it.next();
            // containsCommit scans the whole upstream list for each walked commit, so the cost
            // grows with local times upstream commits.
            if (this.containsCommit(upstreamCommits, pick)) {
                baseCommit = pick;
                break;
            }

            commitsToRebase.add(pick);
        }

        // Only the upstream commits listed before the base are kept, the ones the branch lacks. If
        // no base was found, the whole upstream list is used.
        return this.createPlan(commitsToRebase, this.sublistBefore(upstreamCommits, baseCommit), baseCommit);
    }

    @Nullable
    private RebasePlan createPlan(@NotNull List commitsToRebase, @NotNull List upstreamCommits, RevCommit baseCommit) {
        RebasePlan state = this.newState();
        // No collected commits means the branch tip is already part of the upstream history.
        if (this.isEmpty(commitsToRebase)) {
            return null;
        } else {
            // This is the last commit the walk collected, the one just above the base. It is
            // chosen before matchUnchanged and is still passed to mapCommit even if matching
            // removes it from the list.
            RevCommit currentHead = Checks.requireNonNull((RevCommit)this.lastOrNull(commitsToRebase));
            if (!this.isRoot(currentHead)) {
                // Root commits skip tree matching and are recorded through putOriginal in
                // mapCommit.
                this.matchUnchanged(commitsToRebase, upstreamCommits, state);
                // Every local commit matched an upstream commit by tree, so nothing is left to
                // replay.
                if (this.isEmpty(commitsToRebase)) {
                    return null;
                }
            }

            RevCommit head = (RevCommit)commitsToRebase.get(0);
            // The first remaining upstream commit becomes the new base. If none remain, the shared
            // base commit is used instead.
            RevCommit upstreamHead = Checks.requireNonNull(upstreamCommits.size() == 0 ? baseCommit : (RevCommit)upstreamCommits.get(0));
            this.setupState(state, upstreamCommits, head);
            this.mapCommit(currentHead, upstreamHead, state);
            this.linkCommits(state, commitsToRebase, upstreamCommits);
            return state;
        }
    }

    private void linkCommits(@NotNull RebasePlan state, @NotNull List commitsToRebase, @NotNull List upstreamCommits) {
        Iterator localIterator = commitsToRebase.iterator();

        // Every remaining local commit id is linked to every remaining upstream commit id. With 2
        // local and 3 upstream commits this adds 6 links.
        while(localIterator.hasNext()) {
            RevCommit localCommit = (RevCommit)localIterator.next();
            GitObjectId parent = GitObjectId.fromNonNullId(localCommit.getId());
            Iterator upstreamIterator = upstreamCommits.iterator();

            while(upstreamIterator.hasNext()) {
                RevCommit upstream = (RevCommit)upstreamIterator.next();
                state.addLink(parent, GitObjectId.fromNonNullId(upstream.getId()));
            }
        }
    }

    private boolean isEmpty(@NotNull List commits) {
        return commits.size() == 0;
    }

    @NotNull
    private RebasePlan newState() {
        // executePlan casts the plan to CommitQueue, so this must keep returning one.
        return new CommitQueue(false);
    }

    private void setupState(@NotNull RebasePlan state, @NotNull List upstreamCommits, @NotNull RevCommit head) {
        // The remaining upstream-only commits are marked done so they are not replayed.
        this.markSkipped(state, upstreamCommits);
        state.setHead(this.repository.lookupRef(Branch.HEAD));
        state.pushTodo(GitObjectId.fromObjectId(head));
    }

    private void mapCommit(@NotNull RevCommit currentHead, @NotNull RevCommit upstreamHead, @NotNull RebasePlan state) {
        // A non-root commit has its first parent mapped to the upstream commit. A root commit has
        // no parent, so the commit itself is recorded against the upstream commit as an original.
        if (!this.isRoot(currentHead)) {
            this.addReplacement(state, currentHead.getParent(0), upstreamHead);
        } else {
            this.addOriginal(state, currentHead, upstreamHead);
        }
    }

    private boolean needsReplacement(Branch currentBranch, Branch upstream) {
        RevCommit currentHead = GitUtil.getCommitFor(this.repository, currentBranch);
        // The last commit collected from the branch tip is taken as the branch's root.
        RevCommit currentRoot = Checks.requireNonNull((RevCommit)this.lastOrNull(GitUtil.collectCommits(this.repository, currentHead)));
        RevCommit upstreamHead = GitUtil.getCommitFor(this.repository, upstream);
        List upstreamCommits = GitUtil.collectCommits(this.repository, upstreamHead);
        // True when that root is not part of the upstream history.
        return !this.containsCommit(upstreamCommits, currentRoot);
    }

    private boolean isRoot(@NotNull RevCommit commit) {
        return commit.getParentCount() == 0;
    }

    private void matchUnchanged(@NotNull List commitsToRebase, @NotNull List upstreamCommits, RebasePlan state) {
        while(true) {
            RevCommit localTail = (RevCommit)this.lastOrNull(commitsToRebase);
            RevCommit upstreamTail = (RevCommit)this.lastOrNull(upstreamCommits);
            // Pairs are taken from the list ends while their trees are equal. Example: local [L2,
            // L1] and upstream [U3, U2, U1]; if L1 and U1 have the same tree, L1 maps to U1, the
            // lists become [L2] and [U3, U2], and L2 is then compared with U2.
            if (localTail == null || upstreamTail == null || !this.sameTree(localTail, upstreamTail)) {
                return;
            }

            this.addReplacement(state, localTail, upstreamTail);
            commitsToRebase.remove(localTail);
            upstreamCommits.remove(upstreamTail);
        }
    }

    private void markSkipped(@NotNull RebasePlan state, @NotNull List upstreamCommits) {
        Iterator iterator = upstreamCommits.iterator();

        while(iterator.hasNext()) {
            RevCommit commit = (RevCommit)iterator.next();
            state.markDone(GitObjectId.fromObjectId(commit));
        }
    }

    private void addReplacement(@NotNull RebasePlan plan, @NotNull RevCommit currentHead, @NotNull RevCommit upstreamHead) {
        plan.putReplacement(GitObjectId.fromObjectId(currentHead.getId()), GitObjectId.fromObjectId(upstreamHead.getId()));
    }

    private void addOriginal(@NotNull RebasePlan plan, @NotNull RevCommit currentHead, @NotNull RevCommit upstreamHead) {
        plan.putOriginal(GitObjectId.fromObjectId(currentHead.getId()), GitObjectId.fromObjectId(upstreamHead.getId()));
    }

    @NotNull
    private List sublistBefore(@NotNull List commits, @Nullable RevCommit tail) {
        if (tail == null) {
            return commits;
        } else {
            int index = this.indexOfCommit(commits, tail);
            if (index == -1) {
                return commits;
            } else {
                // Example: with the base at index 2, the commits at indexes 0 and 1 are returned.
                // The result is a view, and matchUnchanged later removes entries through it.
                return commits.subList(0, index);
            }
        }
    }

    private int indexOfCommit(@NotNull List commits, @NotNull RevCommit tail) {
        for(int i = 0; i < commits.size(); ++i) {
            RevCommit commit = (RevCommit)commits.get(i);
            if (this.sameId(commit, tail)) {
                return i;
            }
        }

        return -1;
    }

    private boolean containsCommit(@NotNull List commits, @NotNull RevCommit tail) {
        Iterator iterator = commits.iterator();

        while(iterator.hasNext()) {
            RevCommit commit = (RevCommit)iterator.next();
            if (this.sameId(commit, tail)) {
                return true;
            }
        }

        return false;
    }

    private boolean sameId(@NotNull RevCommit left, @NotNull RevCommit right) {
        // Commits are compared by object id.
        return left.getId().equals(right.getId());
    }

    private boolean sameTree(@NotNull RevCommit left, @NotNull RevCommit right) {
        // Equal tree ids mean the two commits record identical file content, whatever their
        // parents or messages.
        return left.getTree().getId().equals(right.getTree().getId());
    }

    @Nullable
    private Object lastOrNull(@NotNull List list) {
        return list.size() == 0 ? null : list.get(list.size() - 1);
    }
}
