package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Rules that keep controls enabled only while a choice is selected.
 */
public final class EnablementRules {

    private EnablementRules() {
    }

    @NotNull
    public static EnablementTarget target(@NotNull AgreementEditor editor) {
        return editor::setEnabled;
    }

    /**
     * The targets are enabled now and whenever the choice changes, exactly while it is selected.
     */
    public static void enableWhenSelected(@NotNull ChoiceEditor choice, @NotNull EnablementTarget[] targets) {
        EditorListener update = editor -> {
            for (EnablementTarget target : targets) {
                target.setEnabled(choice.isSelected());
            }
        };
        choice.addListener(update);
        update.editorChanged(choice);
    }
}
