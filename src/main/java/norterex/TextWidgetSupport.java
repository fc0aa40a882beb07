package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;

/**
 * Prepares a text widget for a text editor: a content whose line delimiter can be set, and the
 * Select All key binding.
 */
final class TextWidgetSupport {

    private TextWidgetSupport() {
    }

    static void install(@NotNull StyledText widget) {
        widget.setContent(new DelimiterTextContent(widget.getContent()));
        widget.setKeyBinding('a' | SWT.MOD1, ST.SELECT_ALL);
    }
}
