/*
 * Keeps a typed search text and, while the controller is active, selects the first tree row that
 * matches it. create attaches a KeyDown listener to the tree's control, and each keystroke edits
 * the text and then calls apply. apply hands a lower-cased substring predicate to the CanFilter
 * for each row in turn. Switching the controller off empties the text.
 */
package norterex;

import java.util.List;
import java.util.function.Predicate;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Type-to-find for a tree: while active, the typed text selects the first row it matches; Escape
 * or Backspace shorten or clear the text.
 */
public final class FilterController {
    @NotNull
    private final SelectionModel tree;
    @NotNull
    private final CanFilter filter;
    private final StringBuilder text = new StringBuilder();
    private boolean active;

    private FilterController(@NotNull SelectionModel tree, @NotNull CanFilter filter) {
        this.tree = tree;
        this.filter = filter;
    }

    @NotNull
    public static FilterController create(@NotNull SelectionModel tree, @NotNull CanFilter filter) {
        FilterController controller = new FilterController(tree, filter);
        Control control = tree.getControl();
        if (control != null) {
            // With no control, no key listener is attached, so the text changes only through
            // setActive.
            control.addListener(SWT.KeyDown, event -> controller.onKey(event.character));
        }
        return controller;
    }

    public void setActive(boolean active) {
        this.active = active;
        if (!active) {
            text.setLength(0);
        }
    }

    /**
     * Selects the first row that matches the typed text.
     */
    public void apply() {
        // With an empty text the current selection is left alone, so clearing with Escape keeps
        // the last selected row.
        if (!active || text.length() == 0) {
            return;
        }
        String needle = text.toString().toLowerCase();
        // The predicate matches case-insensitively anywhere in the value's string form and never
        // matches null; for example, the needle "ab" matches "xABy".
        Predicate<Object> predicate = value -> value != null && value.toString().toLowerCase().contains(needle);
        // Only the first accepted row in getItems order is selected; if no row is accepted, the
        // selection stays as it was.
        for (Object row : (List<Object>) tree.getItems()) {
            if (filter.matches(row, predicate)) {
                tree.select(true, row);
                return;
            }
        }
    }

    private void onKey(char character) {
        if (!active) {
            return;
        }
        if (character == SWT.ESC) {
            text.setLength(0);
        } else if (character == SWT.BS) {
            if (text.length() > 0) {
                text.setLength(text.length() - 1);
            }
        } else if (character >= ' ') {
            text.append(character);
        } else {
            // Other control characters, such as Enter or Tab, change nothing and skip apply.
            return;
        }
        apply();
    }
}
