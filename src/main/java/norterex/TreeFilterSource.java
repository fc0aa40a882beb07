package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Decides which items of a tree or list are shown.
 */
@FunctionalInterface
public interface TreeFilterSource {

    boolean isVisible(@NotNull Object item);
}
