package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the branch comparison for a pull request ref in the repository's window.
 */
final class CompareAction {

    static void run(@NotNull RootedRepository repository, @NotNull GitRef ref, @NotNull RepoView services, @NotNull ReviewHost host) {
        // Only repositories shown in the file tree can be compared.
        if (repository instanceof FileNode) {
            BranchCompareAction.startCheckout((GitRevision) ref, RepoPath.ROOT, (FileNode) repository, services);
        }
    }

    private CompareAction() {
    }
}
