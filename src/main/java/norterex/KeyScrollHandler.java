package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * Scrolls a text editor by a line with Ctrl+Up and Ctrl+Down, and reports scrolling caused by
 * other keys (page, arrow, home and end keys) to the editor's scroll listeners.
 */
final class KeyScrollHandler implements Listener {

    private final TextEditorBase editor;

    KeyScrollHandler(@NotNull TextEditorBase editor) {
        this.editor = editor;
    }

    @Override
    public void handleEvent(Event event) {
        if (event.type == SWT.KeyDown && (event.stateMask & SWT.MODIFIER_MASK) == SWT.MOD1
            && (event.keyCode == SWT.ARROW_UP || event.keyCode == SWT.ARROW_DOWN)) {
            event.doit = false;
            editor.scrollLines(event.keyCode == SWT.ARROW_UP ? -1 : 1);
            return;
        }

        final int topPixel = editor.getTopPixel();
        if (topPixel != editor.lastTopPixel) {
            editor.lastTopPixel = topPixel;
            editor.fireScrolled();
        }
    }
}
