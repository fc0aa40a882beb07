package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A view that shows content of a repository's head and is refreshed when the head moves.
 */
public interface RefreshContext {

    @NotNull
    RepositoryRoot getRepository();

    /**
     * The head commit the view shows, or null.
     */
    @Nullable
    Object getCurrentCommit();

    void requestMode(@NotNull Mode mode);

    boolean isDisposed();
}
