package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A path changed by a commit; a renamed or copied path also has its original path.
 */
public interface CommitPath {
    @NotNull
    RepoPath getPath();

    @Nullable
    RepoPath getOriginalPath();
}
