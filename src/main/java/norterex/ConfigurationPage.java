package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * A page of a settings dialog: its title in the page tree and its controls.
 */
public interface ConfigurationPage {

    String getTitle();

    @NotNull
    Control createControl(@NotNull Composite parent);

    /**
     * Called once the controls exist, to put them into the dialog's focus order.
     */
    default void setFocusGroup(@NotNull TabOrderGroup focusGroup) {
    }

    /**
     * Called when the dialog is confirmed, for pages that store their state themselves.
     */
    default void performOk(@NotNull TabOrderGroup focusGroup) {
    }
}
