package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Decides which branches of a repository a view offers, by the repository, the path of the
 * branch's entry and its index state.
 */
@FunctionalInterface
public interface BranchEntryFilter {

    boolean accepts(@NotNull FileNode repository, @NotNull RepoPath path, @NotNull IndexStatus kind);
}
