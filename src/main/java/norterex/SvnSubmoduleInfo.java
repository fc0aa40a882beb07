package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Subversion external of a repository and the state of its clone.
 */
public final class SvnSubmoduleInfo implements StatusInfo {

    @NotNull
    private final SvnSubmoduleState status;
    @NotNull
    private final SvnExternalDefinition external;
    @Nullable
    private final RepositoryUrl url;
    @Nullable
    private final GitObjectId headCommit;
    @Nullable
    private final GitObjectId externalCommit;
    private final boolean autoResolve;
    private final boolean onRemote;

    /**
     * @param url            the resolved URL of the external, null if it could not be resolved
     * @param headCommit     the HEAD of the clone
     * @param externalCommit the commit of the clone for the external's revision
     * @param onRemote       whether the clone's HEAD is on the external's remote
     */
    public SvnSubmoduleInfo(@NotNull SvnSubmoduleState status, @NotNull SvnExternalDefinition external, @Nullable RepositoryUrl url,
                            @Nullable GitObjectId headCommit, @Nullable GitObjectId externalCommit, boolean autoResolve,
                            boolean onRemote) {
        this.status = status;
        this.external = external;
        this.url = url;
        this.headCommit = headCommit;
        this.externalCommit = externalCommit;
        this.autoResolve = autoResolve;
        this.onRemote = onRemote;
    }

    @NotNull
    public SvnSubmoduleState getStatus() {
        return status;
    }

    @Override
    @NotNull
    public SvnSubmoduleState getKind() {
        return status;
    }

    @NotNull
    public SvnExternalDefinition getExternal() {
        return external;
    }

    @Nullable
    public RepositoryUrl getUrl() {
        return url;
    }

    /** The HEAD of the clone; null if it has none or its state could not be told. */
    @Nullable
    public GitObjectId getHeadCommit() {
        return headCommit;
    }

    /** The commit of the clone for the external's revision; null if it is not known. */
    @Nullable
    public GitObjectId getExternalCommit() {
        return externalCommit;
    }

    public boolean isAutoResolve() {
        return autoResolve;
    }

    /**
     * Whether the external is left out of scans: its state could not be told, e.g. because its URL
     * does not resolve.
     */
    public boolean isIgnored() {
        return status == SvnSubmoduleState.UNKNOWN;
    }

    /** Whether the clone's HEAD is on the external's remote. */
    public boolean isOnRemote() {
        return onRemote;
    }




}
