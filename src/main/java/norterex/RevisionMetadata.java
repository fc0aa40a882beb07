package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where a commit came from in Subversion: the URL, revision and repository UUID recorded when it
 * was sent or fetched.
 */
public final class RevisionMetadata {
    @NotNull
    private final RepositoryUrl url;
    private final long revision;
    @Nullable
    private final String uuid;

    public RevisionMetadata(@NotNull RepositoryUrl url, long revision, @Nullable String uuid) {
        this.url = url;
        this.revision = revision;
        this.uuid = uuid;
    }

    @NotNull
    public RepositoryUrl getUrl() {
        return url;
    }

    public long getRevision() {
        return revision;
    }

    @Nullable
    public String getUuid() {
        return uuid;
    }
}
