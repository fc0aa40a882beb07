/*
 * Describes where a repository comes from: a local file, a remote file, or a pair of log ranges
 * with a branch layout and an optional id. Instances are built only through the static factories,
 * and each factory fills one kind. The private constructor asserts that choice.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepoLocation implements RepositoryLocation {
    public static RepoLocation fromLocalPath(@NotNull Path localPath) {
        // Local and remote paths become a RemoteUri in the same way; only the constructor slot
        // differs.
        return new RepoLocation(RemoteUri.fromPath(localPath), null, null, null, null, null);
    }

    public static RepoLocation fromLocalFile(@NotNull RemoteUri localFile) {
        return new RepoLocation(localFile, null, null, null, null, null);
    }

    public static RepoLocation fromRemotePath(@NotNull Path remotePath) {
        return new RepoLocation(null, RemoteUri.fromPath(remotePath), null, null, null, null);
    }

    public static RepoLocation fromRemoteFile(@NotNull RemoteUri remoteFile) {
        return new RepoLocation(null, remoteFile, null, null, null, null);
    }

    public static RepoLocation fromRefs(@NotNull LogRange leftRef, @NotNull LogRange rightRef, @NotNull SvnBranchLayout refSpec, @Nullable Long logId) {
        return new RepoLocation(null, null, leftRef, rightRef, refSpec, logId);
    }

    private final RemoteUri localFile;
    private final RemoteUri remoteFile;
    private final LogRange leftRef;
    private final LogRange rightRef;
    private final SvnBranchLayout refSpec;
    private final Long id;

    private RepoLocation(@Nullable RemoteUri localFile, @Nullable RemoteUri remoteFile, @Nullable LogRange leftRef, @Nullable LogRange rightRef, @Nullable SvnBranchLayout refSpec, @Nullable Long id) {
        // Example: a local file alone gives true^false^false, which is true. Local and remote
        // together give false, so the assertion fails. A left ref without a right ref counts as no
        // ref pair.
        Assertions.assertTrue((localFile != null) ^ (remoteFile != null) ^ ((leftRef != null) && (rightRef != null)));
        this.localFile = localFile;
        this.remoteFile = remoteFile;
        this.leftRef = leftRef;
        this.rightRef = rightRef;
        this.refSpec = refSpec;
        this.id = id;
    }

    @Override
    @Nullable
    public RemoteUri getLocalFile() {
        return localFile;
    }

    @Override
    @Nullable
    public LogRange getLeftRef() {
        return leftRef;
    }

    @Override
    @Nullable
    public LogRange getRightRef() {
        return rightRef;
    }

    @Override
    @Nullable
    public SvnBranchLayout getRefSpec() {
        return refSpec;
    }

    @Override
    @Nullable
    public Long getId() {
        return id;
    }

    /**
     * This getter is not among the overrides. RepoOpener treats a null value here as choosing Git.
     */
    public RemoteUri getRemoteFile() {
        return remoteFile;
    }
}
