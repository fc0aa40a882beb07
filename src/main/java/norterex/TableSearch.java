/*
 * Gives a SWT Table type-ahead search. Typed characters build a lowercase prefix, which is reset
 * after a pause of more than a second. Each key selects the first row the matcher accepts,
 * searching from the selected row onward and wrapping around. A model whose control is not a Table
 * gets no listener.
 */
package norterex;

import java.util.function.BiPredicate;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;

/**
 * Type-ahead search in a journal table: typed characters select the next row whose text the
 * matcher accepts for the typed prefix.
 */
public final class TableSearch {

    private static final long RESET_MILLIS = 1000;

    private TableSearch() {
    }

    /**
     * @param matcher tells whether a row matches; its second argument tests a row's text
     */
    public static void install(@NotNull SelectionModel table, @NotNull BiPredicate<Object, Predicate<String>> matcher) {
        if (!(table.getControl() instanceof Table)) {
            return;
        }
        final Table control = (Table) table.getControl();
        final StringBuilder typed = new StringBuilder();
        // A one-element array so the listener lambda can update the time of the last key.
        final long[] lastKey = new long[1];
        control.addListener(SWT.KeyDown, event -> {
            // Control characters and keys pressed with MOD1 or ALT are skipped, so shortcuts reach
            // the table.
            if (event.character < ' ' || (event.stateMask & (SWT.MOD1 | SWT.ALT)) != 0) {
                return;
            }
            final long now = System.currentTimeMillis();
            // For example, "a" and then "b" 400 ms later give "ab". A "b" typed after a 1.5 s
            // pause starts the prefix over.
            if (now - lastKey[0] > RESET_MILLIS) {
                typed.setLength(0);
            }
            lastKey[0] = now;
            typed.append(event.character);
            final String prefix = typed.toString().toLowerCase();
            final Predicate<String> key = text -> text != null && text.toLowerCase().startsWith(prefix);
            final int count = control.getItemCount();
            // The search starts at the selected row, so a longer prefix keeps the current row if
            // it still matches. With no selection, -1 becomes 0.
            final int start = Math.max(0, control.getSelectionIndex());
            for (int i = 0; i < count; i++) {
                // With count 5 and start 3, the loop visits rows 3, 4, 0, 1 and 2; an empty table
                // skips the loop.
                final int index = (start + i) % count;
                final Object row = control.getItem(index).getData();
                if (row != null && matcher.test(row, key)) {
                    control.setSelection(index);
                    event.doit = false;
                    return;
                }
            }
        });
    }
}
