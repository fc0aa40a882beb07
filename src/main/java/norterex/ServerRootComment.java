/*
 * A top-level server comment: it passes null as the parent to the base class, so its parent
 * comment is always null.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * A comment on a commit as a whole.
 */
public final class ServerRootComment extends ServerComment {
    public ServerRootComment(@NotNull RepoTag id, @NotNull CommitId commit, @NotNull Date date, @NotNull String authorName,
                             @NotNull String body, @NotNull ComparableName ref) {
        super(id, commit, date, authorName, body, ref, null);
    }
}
