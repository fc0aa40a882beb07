package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface StatusService {

    /**
     * Refreshes with no observer and waits for the result, because synchronous is true.
     */
    static void refreshAll(@NotNull StatusService service, @Nullable RepositoryViewKind filter) {
        if (service == null) {
            throwNullViolation(0);
        }
        service.getStatus(filter, null, true);
    }

    /**
     * Returns status of repository.
     *
     * @param filter      Filter for status (or null if default is okay)
     */
    @NotNull
    RepositoryFrame getStatus(
            @Nullable RepositoryViewKind filter,
            @Nullable Boolean observer,
            boolean synchronous
    );

    void setFilter(@Nullable String filter);

    void refreshSet(
            @NotNull Set paths,
            @Nullable RepositoryFrame handle,
            RepositoryViewKind filter,
            boolean clearAll,
            boolean observer
    );

    @NotNull
    RepositoryFrame resolveFile(
            @NotNull StoredRepository filter,
            @Nullable RepositoryFrame observer,
            boolean create,
            boolean synchronous
    );

    /**
     * Opens the repository, in the given window or, if forced or none is given, in a window of its
     * own; the same as resolveFile without asking for the window.
     */
    default void openRepository(@NotNull StoredRepository repository, @Nullable RepositoryFrame window, boolean forceNewWindow, boolean immediate) {
        resolveFile(repository, window, forceNewWindow, immediate);
    }

    void refreshFile(
            @NotNull StoredRepository file,
            @Nullable RepositoryFrame handle,
            RepositoryViewKind filter
    );

    /**
     * The message quotes the index unchanged, so 0 means the service argument.
     */
    private static void throwNullViolation(final int index) {
        final String message = String.format("Argument %s for @NotNull parameter must not be null", "" + index);
        throw new IllegalArgumentException(message);
    }
}
