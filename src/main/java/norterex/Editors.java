package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Makes editors depend on a check box or choice: they are enabled exactly while it is selected.
 */
public final class Editors {

    private Editors() {
    }

    /** The editor as the target of an enablement rule. */
    @NotNull
    public static EnablementTarget wrap(@NotNull Editor editor) {
        return editor::setEnabled;
    }

    /** The targets are enabled now and whenever the check box changes, while it is checked. */
    public static void attach(@NotNull AgreementEditor checkBox, @NotNull EnablementTarget[] targets) {
        final EditorListener update = editor -> {
            for (EnablementTarget target : targets) {
                target.setEnabled(checkBox.isChecked());
            }
        };
        checkBox.addListener(update);
        update.editorChanged(checkBox);
    }

    /** The targets are enabled now and whenever the choice changes, while it is selected. */
    public static void attach(@NotNull ChoiceEditor choice, @NotNull EnablementTarget[] targets) {
        EnablementRules.enableWhenSelected(choice, targets);
    }
}
