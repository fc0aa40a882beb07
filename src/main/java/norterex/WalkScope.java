package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Commit cache of one repository; it is dropped when applied to another repository or after tags
 * were added.
 */
public class WalkScope extends CommitCache {

    @NotNull
    public static WalkScope of(@NotNull GitRepository repository) {
        return new WalkScope(repository);
    }

    @NotNull
    private GitRepository repository;

    private WalkScope(@NotNull GitRepository repository) {
        this.repository = repository;
    }

    public void applyTo(@NotNull GitRepository repository, boolean isTagsAdded) {
        if (repository != this.repository || isTagsAdded) {
            clear();
        }
        this.repository = repository;
    }
}
