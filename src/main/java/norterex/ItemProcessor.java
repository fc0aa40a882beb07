package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Renders the rows of a result list one after another until it is cancelled.
 */
public interface ItemProcessor<T> {
    void process(@NotNull T item, boolean selected, @NotNull Renderer renderer);

    boolean isCancelled();
}
