/*
 * Installs listeners on the SWT Table behind a selection model, each only when the options enable
 * it. On mouse hover the tooltip becomes the painter's text for the row under the pointer. On
 * MOD1+C the texts of the selected rows are joined with newlines and put on the clipboard as plain
 * text.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jetbrains.annotations.NotNull;

/**
 * Adds row tooltips and copying of the selected rows' text to a table.
 */
public final class TableSupport {

    private TableSupport() {
    }

    public static void install(@NotNull SelectionModel table, @NotNull TextProvider texts, @NotNull CommitTextPainter painter,
                               @NotNull BusyCursors repository, @NotNull TableOptions options) {
        // Models whose control is not an SWT Table get no listeners, and the method returns
        // without any change.
        if (!(table.getControl() instanceof Table)) {
            return;
        }
        final Table control = (Table) table.getControl();
        if (options.isTooltips()) {
            control.addListener(SWT.MouseHover, event -> {
                final TableItem item = control.getItem(new Point(event.x, event.y));
                // Hovering over empty space below the last row finds no item, which clears the
                // tooltip.
                control.setToolTipText(item != null ? painter.getText(item.getData()) : null);
            });
        }
        if (options.isCopy()) {
            control.addListener(SWT.KeyDown, event -> {
                // MOD1 is Ctrl, or Command on macOS. A press without it, or of any other key, is
                // ignored.
                if ((event.stateMask & SWT.MOD1) == 0 || event.keyCode != 'c') {
                    return;
                }
                final StringBuilder text = new StringBuilder();
                for (TableItem item : control.getSelection()) {
                    if (text.length() > 0) {
                        text.append('\n');
                    }
                    text.append(texts.getText(item.getData()));
                }
                // An empty selection builds no text, so no clipboard is opened.
                if (text.length() > 0) {
                    final Clipboard clipboard = new Clipboard(control.getDisplay());
                    clipboard.setContents(new Object[]{text.toString()}, new Transfer[]{TextTransfer.getInstance()});
                    // The Clipboard holds a native resource, so it is disposed as soon as the
                    // contents are set.
                    clipboard.dispose();
                }
            });
        }
    }
}
