package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Ties the enabled state of controls to a checkbox.
 */
public final class Checkboxes {

    private Checkboxes() {
    }

    /**
     * The items are enabled while the checkbox is selected, or, with inverse, while it is not.
     */
    public static void bind(@NotNull AgreementEditor checkbox, boolean inverse, @NotNull CheckGroupItem[] items) {
        final EditorListener listener = editor -> {
            final boolean enabled = checkbox.isEnabled() && checkbox.isSelected() != inverse;
            for (CheckGroupItem item : items) {
                item.setEnabled(enabled);
            }
        };
        checkbox.addListener(listener);
        listener.editorChanged(checkbox);
    }

    @NotNull
    public static CheckGroupItem item(@NotNull AgreementEditor checkbox) {
        return checkbox::setEnabled;
    }
}
