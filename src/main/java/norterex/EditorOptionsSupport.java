/*
 * Copies one EditorOptions into a StyledText, clamping values the widget cannot take.
 */
package norterex;

import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

/**
 * Applies {@link EditorOptions} to a text widget.
 */
final class EditorOptionsSupport {

    private EditorOptionsSupport() {
    }

    static void apply(@NotNull StyledText widget, @NotNull EditorOptions options) {
        // A tab width below one becomes one, e.g. 0 gives 1.
        widget.setTabs(Math.max(1, options.getTabWidth()));
        widget.setWordWrap(options.isWordWrap());
        // Negative spacing becomes zero, e.g. -3 gives 0.
        widget.setLineSpacing(Math.max(0, options.getLineSpacing()));
    }
}
