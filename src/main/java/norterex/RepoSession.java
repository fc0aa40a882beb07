package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * An opened repository for reading the contents of changes: its commits' files, its HEAD and its
 * working tree. It must be closed afterwards.
 */
public interface RepoSession extends RepositoryAccess {

    /** What HEAD points to. */
    @NotNull
    HeadInfo getInfo();

    /** Finds the working tree files of the repository. */
    @NotNull
    Locator getLocator();

    default void close() {
        release();
    }

    /**
     * Maps repository paths to the working tree.
     */
    @FunctionalInterface
    interface Locator {
        @NotNull
        Path locate(@NotNull RepoPath path);
    }
}
