package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A view that shows content of a repository's head and is refreshed when the head moves.
 */
public interface RefreshContext {

    /**
     * Where the head the view should show is read from, e.g. the selection of the view's table.
     */
    @NotNull
    HeadSource getRepository();

    /**
     * The head commit the view shows, or null.
     */
    @Nullable
    Object getCurrentCommit();

    void requestMode(@NotNull Mode mode);

    boolean isDisposed();

    /**
     * Gives the head the view should show now; the view refreshes when it differs from the shown
     * one.
     */
    interface HeadSource {
        @Nullable
        Object getHeadCommit();
    }
}
