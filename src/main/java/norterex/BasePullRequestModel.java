package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pull request state shared by the review models: the pull request item of each known version
 * commit and the file revision the user looked at last.
 */
public abstract class BasePullRequestModel {
    private final Map<CommitId, PullRequestItem> versions = new HashMap<>();
    @Nullable
    private FileRevision revision;

    public final synchronized void putVersion(@NotNull CommitId commitId, @NotNull PullRequestItem item) {
        versions.put(commitId, item);
    }

    @NotNull
    public final synchronized Map<CommitId, PullRequestItem> getVersions() {
        return Collections.unmodifiableMap(new HashMap<>(versions));
    }

    public final synchronized void applyRevision(@NotNull FileRevision revision) {
        this.revision = revision;
    }

    @Nullable
    public final synchronized FileRevision getRevision() {
        return revision;
    }
}
