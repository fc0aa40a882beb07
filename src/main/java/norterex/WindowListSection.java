package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Fills a menu section with one item per open window.
 */
public final class WindowListSection {
    public WindowListSection(@NotNull MenuSection section, @NotNull WindowSelection windows) {
        for (Object window : windows.getItems()) {
            section.add(String.valueOf(window));
        }
        section.refreshEmptyState();
    }
}
