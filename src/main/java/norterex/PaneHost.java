package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the page that shows a details panel: it draws the panel's content with
 * {@link AbstractDetailsPanel#render} whenever the panel reports a change.
 */
public interface PaneHost {
    @NotNull
    FocusablePane createPane(@NotNull String id, @NotNull String label, @NotNull AbstractDetailsPanel<?> panel,
                             @NotNull PaneCallbacks callbacks);
}
