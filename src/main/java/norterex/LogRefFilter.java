package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tells which refs a log shows: those the repository view resolves to a commit.
 */
final class LogRefFilter {

    @NotNull
    private final RepositoryView2 view;

    private LogRefFilter(@NotNull RepositoryView2 view) {
        this.view = view;
    }

    @NotNull
    static LogRefFilter of(@NotNull RepositoryView2 view) {
        return new LogRefFilter(view);
    }

    boolean accepts(@NotNull RefName3 ref) {
        return view.commitOf(ref) != null;
    }
}
