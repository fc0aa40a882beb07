package norterex;

import java.util.List;
import java.util.concurrent.Executor;

import org.jetbrains.annotations.NotNull;

/**
 * The model behind a window's views: the views shown, and the executor their background work runs
 * on.
 */
public interface ViewModel {

    @NotNull
    Executor getExecutor();

    /**
     * The repository views currently shown.
     */
    @NotNull
    List<RepositoryEntryView> getViews();

    /**
     * The syntax languages the views highlight with.
     */
    @NotNull
    SyntaxHighlightSettings getLanguages();

    /**
     * Stops telling the view about model changes, e.g. before it is disposed.
     */
    void detach(@NotNull FileViewBase view);
}
