/*
 * A ChoiceDialog under its own type: the constructor passes every argument, in the same order,
 * straight to ChoiceDialog and adds nothing else.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Two-choice question of the file compare.
 */
public class CompareChoiceDialog extends ChoiceDialog {
    public CompareChoiceDialog(@NotNull String id, @NotNull String title, @NotNull String message, @NotNull String description, @NotNull String firstChoice, @NotNull String secondChoice, boolean firstIsDefault, boolean checkbox, @NotNull DialogParent parent) {
        super(id, title, message, description, firstChoice, secondChoice, firstIsDefault, checkbox, parent);
    }
}
