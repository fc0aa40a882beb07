package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Source of a merge: the repository root it merges into.
 */
public interface MergeSourceView {
    @NotNull
    RepoRoot getRoot();
}
