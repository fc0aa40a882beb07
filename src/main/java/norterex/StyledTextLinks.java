package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the links of a styled text work: a click hands the link target to the handler, hovering
 * shows the hand cursor and the handler's tooltip for the link.
 */
public final class StyledTextLinks {
    private final StyledText text;
    private final ContextRegistry handler;
    private final Listener mouseUp = this::onMouseUp;
    private final Listener mouseMove = this::onMouseMove;

    private StyledTextLinks(@NotNull StyledText text, @NotNull ContextRegistry handler) {
        this.text = text;
        this.handler = handler;
    }

    @NotNull
    public static StyledTextLinks install(@NotNull StyledText text, @NotNull ContextRegistry handler) {
        final StyledTextLinks links = new StyledTextLinks(text, handler);
        text.addListener(SWT.MouseUp, links.mouseUp);
        text.addListener(SWT.MouseMove, links.mouseMove);
        return links;
    }

    /**
     * Removes the listeners; the text keeps its styles.
     */
    public void dispose() {
        if (text.isDisposed()) {
            return;
        }
        text.removeListener(SWT.MouseUp, mouseUp);
        text.removeListener(SWT.MouseMove, mouseMove);
        text.setCursor(null);
        text.setToolTipText(null);
    }

    private void onMouseUp(Event event) {
        if (event.button != 1) {
            return;
        }
        // A click that ends a text selection is not a link click.
        final Point selection = text.getSelection();
        if (selection.x != selection.y) {
            return;
        }
        final String link = linkAt(event.x, event.y);
        if (link != null) {
            handler.set(link, null);
        }
    }

    private void onMouseMove(Event event) {
        final String link = linkAt(event.x, event.y);
        text.setCursor(link != null ? text.getDisplay().getSystemCursor(SWT.CURSOR_HAND) : null);
        text.setToolTipText(link != null ? handler.get(link) : null);
    }

    @Nullable
    private String linkAt(int x, int y) {
        final int offset = text.getOffsetAtPoint(new Point(x, y));
        if (offset < 0) {
            return null;
        }
        final StyleRange range = text.getStyleRangeAtOffset(offset);
        return range != null && range.data instanceof String ? (String) range.data : null;
    }
}
