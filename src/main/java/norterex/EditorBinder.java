package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * Binds editors to a check box or choice above them: the rows are enabled only while it is
 * selected.
 */
public final class EditorBinder {
    private EditorBinder() {
    }

    @NotNull
    public static EnablementTarget row(@NotNull Editor editor) {
        return Editors.wrap(editor);
    }

    @NotNull
    public static EnablementTarget row(@NotNull Control control) {
        return control::setEnabled;
    }

    public static void group(@NotNull ChoiceEditor choice, @NotNull EnablementTarget... rows) {
        Editors.attach(choice, rows);
    }

    public static void group(@NotNull AgreementEditor checkBox, @NotNull EnablementTarget... rows) {
        Editors.attach(checkBox, rows);
    }

    /**
     * With inverted rows, they are enabled while the check box is not selected.
     */
    public static void group(@NotNull AgreementEditor checkBox, boolean inverted, @NotNull EnablementTarget... rows) {
        if (!inverted) {
            group(checkBox, rows);
            return;
        }
        final EnablementTarget[] targets = new EnablementTarget[rows.length];
        for (int i = 0; i < rows.length; i++) {
            final EnablementTarget row = rows[i];
            targets[i] = enabled -> row.setEnabled(!enabled);
        }
        Editors.attach(checkBox, targets);
    }
}
