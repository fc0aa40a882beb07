package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The editors of a dialog or wizard, each with the checker of its value. Validating runs the
 * checkers of the enabled, shown editors in the order they were registered; the first failure
 * stops it.
 */
public final class EditorRegistry implements EditorListener, TextChangeListener {
    private final List<Editor> editors = new ArrayList<>();
    private final List<CheckingEditor> checkers = new ArrayList<>();
    /** Buttons enabled only while the input is valid. */
    private final List<Button> buttons = new ArrayList<>();
    /** Runs the owner's validation again; set by the dialog. */
    @Nullable
    private Runnable changeHandler;

    public void setChangeHandler(@Nullable Runnable changeHandler) {
        this.changeHandler = changeHandler;
    }

    /** The button is enabled only while the input is valid. */
    public void register(@NotNull Button button) {
        buttons.add(button);
    }

    /** Tells the registered buttons whether the input is valid. */
    public void setButtonsEnabled(boolean enabled) {
        for (Button button : buttons) {
            if (!button.isDisposed()) {
                button.setEnabled(enabled);
            }
        }
    }

    @Override
    public void editorChanged(@NotNull Editor editor) {
        inputChanged();
    }

    @Override
    public void textChanged(@NotNull LabeledTextField field) {
        inputChanged();
    }

    private void inputChanged() {
        if (changeHandler != null) {
            changeHandler.run();
        }
    }

    public void registerCheckingEditor(@NotNull Editor editor, @NotNull CheckingEditor checker) {
        editors.add(editor);
        checkers.add(checker);
        // Typed input is checked again as it changes.
        editor.getControl().addListener(SWT.Modify, e -> inputChanged());
    }

    public void validate() throws ValidationException {
        validate(null);
    }

    /**
     * Validates the editors inside the container only (all with null), e.g. a wizard's page.
     */
    public void validate(@Nullable Control container) throws ValidationException {
        for (int i = 0; i < editors.size(); i++) {
            final Editor editor = editors.get(i);
            final Control control = editor.getControl();
            if (control.isDisposed() || !control.isEnabled() || !isShown(control)) {
                continue;
            }
            Control parent = control;
            while (container != null && parent != null && parent != container) {
                parent = parent.getParent();
            }
            if (container == null || parent != null) {
                checkers.get(i).checkEditor(editor);
            }
        }
    }

    /** False for an editor on a hidden card of a stack (e.g. another provider's panel). */
    private static boolean isShown(@NotNull Control control) {
        for (Control c = control; c != null && !(c instanceof Shell); c = c.getParent()) {
            if (!c.getVisible()) {
                return false;
            }
        }
        return true;
    }
}
