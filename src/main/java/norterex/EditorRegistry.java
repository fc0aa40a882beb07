package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The editors of a dialog or wizard, each with the checker of its value. Validating runs the
 * checkers of the enabled editors in the order they were registered; the first failure stops it.
 */
public final class EditorRegistry {
    private final List<Editor> editors = new ArrayList<>();
    private final List<CheckingEditor> checkers = new ArrayList<>();

    public void registerCheckingEditor(@NotNull Editor editor, @NotNull CheckingEditor checker) {
        editors.add(editor);
        checkers.add(checker);
    }

    public void validate() throws ValidationException {
        for (int i = 0; i < editors.size(); i++) {
            final Editor editor = editors.get(i);
            final Control control = editor.getControl();
            if (control.isDisposed() || !control.isEnabled()) {
                continue;
            }
            checkers.get(i).checkEditor(editor);
        }
    }
}
