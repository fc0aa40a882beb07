/*
 * Builds RefState snapshots from a tracking snapshot, for HEAD, a local branch or a remote ref.
 * Each path resolves an id, returns null if RepositoryConfig.listBranches does not contain that
 * id, and otherwise reads the remote name, tracking flag and revision from the snapshot.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RefStateFactory {
    @Nullable
    public static RefState forHead(@NotNull SvnTrackingSnapshot snapshot) {
        return create(Branch.HEAD, snapshot);
    }

    @Nullable
    public static RefState forRef(@NotNull GitRef ref, @NotNull SvnTrackingSnapshot snapshot) {
        // Only branches and HEAD are accepted here. Any other kind of ref fails this assertion.
        Assertions.assertTrue(ref.isBranch() || ref.isHead());
        return create(RefObjectIds.findObjectId(ref), snapshot);
    }

    @Nullable
    public static RefState forRefStrict(GitRef ref, SvnTrackingSnapshot snapshot) {
        Assertions.assertTrue(ref.isRemoteOrBranch(true));
        Branch objectId = RefObjectIds.findObjectId(ref);
        if (!RepositoryConfig.listBranches(snapshot).contains(objectId)) {
            return null;
        }
        GitRemoteName remote2 = ref.getRemote();
        RemoteName remote = snapshot.remoteNameOf(objectId);
        // When both are known, the remote parsed from the ref must have the same name as the
        // remote recorded in the snapshot.
        Assertions.assertTrue(remote2 == null || remote == null || GitRemoteName.sameName(remote2, new GitRemoteName(remote.toString())));
        // In this path local is always false, unlike in create.
        return new RefState(remote, false, snapshot.isTracking(objectId), snapshot.revisionOf(objectId));
    }

    @Nullable
    private static RefState create(Branch objectId, SvnTrackingSnapshot snapshot) {
        if (!RepositoryConfig.listBranches(snapshot).contains(objectId)) {
            return null;
        }
        RemoteName remote = snapshot.remoteNameOf(objectId);
        boolean local = false;
        // The local flag is looked up only when there is no upstream or the upstream is not
        // remote. A remote upstream leaves local false.
        if (snapshot.upstreamOf(objectId) == null || !snapshot.isRemoteUpstream(objectId)) {
            local = snapshot.hasLocalBranch(objectId);
        }
        return new RefState(remote, local, snapshot.isTracking(objectId), snapshot.revisionOf(objectId));
    }
}
