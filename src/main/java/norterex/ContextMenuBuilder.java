package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Fills a context or drop-down menu each time it is shown.
 */
@FunctionalInterface
public interface ContextMenuBuilder {

    void fillMenu(@NotNull ActionMenuBuilder menu);
}
