/*
 * Records and reads which remote and remote branch a local branch tracks, building a
 * BranchTrackInfo over the repository metadata on every call to do the storage. Queries on a
 * branch that is not local return null. Changes to such a branch are rejected with
 * CommitWalkException by checkLocalBranch. link first resolves the remote branch path to a binding
 * in that remote's ref spec, then hands the binding to linkEntry.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchTrackingManager implements EntryStore {

    public BranchTrackingManager(GitSvnRepository context) {
        this.context = context;
    }

    @Override
    public Branch getParent(Branch branch) {
        if (!branch.isBranch()) {
            return null;
        }
        return getConfig().getTrackedBranch(branch);
    }

    @Override
    public RemoteName getTarget(Branch branch) {
        if (!branch.isBranch()) {
            return null;
        }
        return getConfig().getTrackedRemote(branch);
    }

    @Override
    public void link(@NotNull final Branch branch, @NotNull RemoteName remote, @NotNull Branch remoteBranch) throws CommitWalkException {
        // The remote must already be present in the remote config, and the remote branch is
        // matched by path against its ref spec bindings; only the matched binding's git reference
        // is stored, not remoteBranch itself.
        BranchBinding matchedBinding = context.getRemoteConfig().getExistingRemote(remote).getRefSpec().findBranchByPath(remoteBranch);
        if (matchedBinding == null) {
            throw new CommitWalkException("Ref " + remoteBranch + " doesn't match any binding for remote " + remote);
        }
        linkEntry(branch, remote, matchedBinding);
    }

    @Override
    public void linkEntry(@NotNull final Branch branch, @NotNull RemoteName remote, @NotNull BranchBinding binding) throws CommitWalkException {
        checkLocalBranch(branch, binding);
        BranchTrackInfo trackInfo = getConfig();
        trackInfo.setTracking(branch, remote, binding.getGitReference());
    }

    @Override
    public void unlink(@NotNull Branch branch) {
        // Unlike linkEntry and delete, unlink does not run checkLocalBranch first.
        BranchTrackInfo trackInfo = getConfig();
        trackInfo.unlink(branch);
    }

    @Override
    public void delete(@NotNull Branch branch) throws CommitWalkException {
        checkLocalBranch(branch, null);
        BranchTrackInfo trackInfo = getConfig();
        trackInfo.delete(branch);
    }

    /**
     * The binding only selects which error message is thrown; delete passes null to get the
     * generic one.
     */
    private void checkLocalBranch(@NotNull Branch branch, @Nullable BranchBinding tracking) throws CommitWalkException {
        if (!branch.isBranch()) {
            if (tracking != null) {
                throw new CommitWalkException("Branch " + branch + " cannot be set to track " + tracking.getGitReference() + " because it is not local");
            } else {
                throw new CommitWalkException("Branch " + branch + " tracking configuration cannot be changed because it is not local");
            }
        }
    }

    /**
     * A fresh BranchTrackInfo is built on each call, so this manager caches no tracking state
     * between calls.
     */
    private BranchTrackInfo getConfig() {
        return new BranchTrackInfo(context.getMetadata());
    }

    private final GitSvnRepository context;
}
