package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The colors of a text or diff view under the current theme.
 */
public interface ColorScheme {
    @NotNull
    Color getBorderColor(@NotNull Control control);

    @NotNull
    Color getBackground();

    @NotNull
    Color getForeground();

    @NotNull
    Color getSelection();

    @NotNull
    Color getAdded();

    @NotNull
    Color getRemoved();

    boolean isDark();

    @NotNull
    Color getModified();

    @NotNull
    Color getConflict();

    @NotNull
    Color getIgnored();

    @NotNull
    Color getTokenColor(@NotNull TokenStyle kind);

    @NotNull
    Color getHeader();

    @NotNull
    Color getAccent();

    @NotNull
    Color getBorder();

    /** Background of the line preview shown over a view; the view's own background. */
    @NotNull
    default Color getPreviewBackground() {
        return getBackground();
    }
}
