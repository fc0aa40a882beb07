package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sets and removes the upstream of a local branch.
 */
public final class TrackingHelper {

    /** Only local branches track another branch. */
    public boolean supportsTracking(@Nullable BranchItem branch) {
        return branch != null && branch.getRef().isBranch();
    }

    /**
     * A local branch can track the selected remote branch, or, selected alone, the branch of its
     * name on the repository's remote.
     */
    public boolean canSet(@Nullable BranchItem branch, @Nullable GitRef ref) {
        return supportsTracking(branch) && ref != null
               && (ref.isBranchOrRemote() && !ref.isBranch() || ref.equals(branch.getRef()) && remoteOf(branch.getRepository()) != null);
    }

    /** Stopping needs a branch that tracks something. */
    public boolean canStop(@Nullable BranchItem branch, @Nullable GitRef ref) {
        if (!supportsTracking(branch)) {
            return false;
        }
        final TrackingInfo tracking = branch.getTracking();
        return tracking != null && !tracking.isEmpty();
    }

    /**
     * Lets the branch track the selected remote branch, or, selected alone, the branch of the same
     * name on the repository's remote.
     */
    public void set(@NotNull BranchItem branch, @NotNull GitRef selected, @NotNull RepoView view) {
        final FileNode repository = branch.getRepository();
        final GitRef ref = branch.getRef();
        final GitRef upstream = selected.equals(ref) ? GitRef.remote(remoteOf(repository), ref.getShortName()) : selected;
        view.getFileTree().schedule(new SetTrackingOperation(repository, ref, upstream), new TaskName("Set Tracked Branch"));
    }

    /**
     * The repository's remote: the one the current branch tracks, else origin, else the only
     * configured one; null when there is none (or no one of several).
     */
    @Nullable
    private static String remoteOf(@NotNull FileNode repository) {
        final List remotes = repository.getRemoteConfig().getRemotes();
        final ExcludedRef origin = repository.getRemoteConfig().getOriginRemote();
        return repository.getRemoteName() != null ? repository.getRemoteName() : origin != null ? origin.getName()
               : remotes.size() == 1 ? ((ExcludedRef) remotes.get(0)).getName() : null;
    }

    public void stop(@NotNull BranchItem branch, @NotNull RepoView view) {
        view.getFileTree().schedule(new ResetTrackingOperation(branch.getRepository(), branch.getRef()), new TaskName("Stop Tracking"));
    }

}
