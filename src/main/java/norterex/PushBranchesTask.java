package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the push action on a repository: the branches of one remote alone are offered to be pushed
 * to another remote; any other selection is pushed to its remotes.
 */
final class PushBranchesTask {
    @NotNull
    private final PushToRemoteHandler handler;
    @Nullable
    private final FileNode repository;
    @NotNull
    private final BranchSelection selection;

    /**
     * @param view the window the action runs in
     */
    PushBranchesTask(@NotNull PushToRemoteHandler handler, @Nullable FileNode repository, @NotNull RepoView view,
                     @NotNull BranchSelection selection) {
        this.handler = handler;
        this.repository = repository;
        this.selection = selection;
    }

    void execute() {
        final FileNode repository = this.repository;
        if (repository == null) {
            return;
        }
        if (!selection.hasLocalBranches() && selection.hasRemoteBranches()) {
            final LocalBranchData remote = findSingleRemote(repository);
            if (remote != null) {
                handler.pushToOtherRemote(repository, remote);
                return;
            }
        }
        handler.pushSelection(repository, selection);
    }

    /** The remote all selected remote branches belong to, null for branches of several remotes. */
    @Nullable
    private LocalBranchData findSingleRemote(@NotNull FileNode repository) {
        String remoteName = null;
        for (GitRef ref : (List<GitRef>) RefLists.collectRefs(selection.getRemoteBranches())) {
            final GitRemoteName remote = ref.getRemote();
            if (remote == null || (remoteName != null && !remoteName.equals(remote.getName()))) {
                return null;
            }
            remoteName = remote.getName();
        }
        for (LocalBranchData candidate : RemoteSupport.findRemotes(repository.getRemoteConfig(), false)) {
            if (candidate.getName().equals(remoteName)) {
                return candidate;
            }
        }
        return null;
    }
}
