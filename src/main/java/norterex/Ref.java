package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A ref of a repository root: its name and the commit it points at.
 */
public interface Ref {
    @NotNull
    String getName();

    @Nullable
    CommitId getCommitId();
}
