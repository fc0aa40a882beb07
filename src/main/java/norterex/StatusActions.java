/*
 * Wraps an ApplicationContext, a fixed RepositoryViewKind and an optional RepositoryFrame, so
 * callers refresh and open repositories with the same view options. Refresh calls go to the
 * context's git service together with the frame and options. getState and getChangeList return the
 * context's hg and history services and throw IllegalStateException if either is null.
 * closeRepositories and addFiles act on the frame directly, so they need one.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class StatusActions {
    @Nullable
    private final RepositoryFrame handle;
    @NotNull
    private final ApplicationContext repository;
    @NotNull
    private final RepositoryViewKind options;

    /**
     * The frame may be null. The context and view kind are required and are checked here.
     */
    public StatusActions(@Nullable RepositoryFrame handle, @NotNull ApplicationContext repository, @NotNull RepositoryViewKind options) {
        if (repository == null) {
            throwNullViolation(0);
        }
        if (options == null) {
            throwNullViolation(1);
        }

        this.handle = handle;
        this.repository = repository;
        this.options = options;
    }

    @NotNull
    public RepositoryGrouping getState() {
        // A null service from the context throws IllegalStateException instead of returning null.
        final RepositoryGrouping state = repository.getHgService();
        if (state == null) {
            throwNullViolation(2);
        }
        return state;
    }

    public void refreshFiles(@NotNull StoredRepository file) {
        if (file == null) {
            throwNullViolation(3);
        }

        repository.getGitService().refreshFile(file, handle, options);
    }

    public void refreshSet(@NotNull Set files, boolean clearAll) {
        if (files == null) {
            throwNullViolation(4);
        }

        // Same as refreshSetWithOptions with rebuildTree false.
        repository.getGitService().refreshSet(files, handle, options, clearAll, false);
    }

    public void refreshSetWithOptions(@NotNull Set files, boolean clearAll, boolean rebuildTree) {
        if (files == null) {
            throwNullViolation(5);
        }

        repository.getGitService().refreshSet(files, handle, options, clearAll, rebuildTree);
    }

    /** Closes the repositories in the frame, e.g. before they are removed from the list. */
    public void closeRepositories(@NotNull Set files) {
        // Without a frame, the frame operations throw WrappedException instead of failing on null.
        if (handle == null) {
            throw new WrappedException();
        }
        handle.closeRepositories(files, false, false);
    }

    @NotNull
    public SearchPathFilter getChangeList() {
        final SearchPathFilter changeList = repository.getHistoryService();
        if (changeList == null) {
            throwNullViolation(6);
        }
        return changeList;
    }

    public void addFiles(@NotNull Set files) {
        if (files == null) {
            throwNullViolation(7);
        }

        if (handle == null) {
            throw new WrappedException();
        }

        // Every added file must already be among the frame's repositories, or this assertion
        // trips.
        Assertions.check(handle.getRepositories().containsAll(files));
        handle.addRepositories(files, true, true);
    }

    /**
     * Indices 0 and 1 are constructor positions 1 and 2. Indices 3, 4, 5 and 7 are each the first
     * argument of their method, position 0.
     */
    private static void throwNullViolation(final int index) {
        // Indices 2 and 6 stand for null return values
        if (index == 2 || index == 6) {
            throw new IllegalStateException("@NotNull method must not return null");
        }
        final String parameter;
        switch (index) {
            case 0:
                parameter = "1";
                break;
            case 1:
                parameter = "2";
                break;
            default:
                parameter = "0";
                break;
        }
        final String message = String.format("Argument %s for @NotNull parameter must not be null", parameter);
        throw new IllegalArgumentException(message);
    }
}
