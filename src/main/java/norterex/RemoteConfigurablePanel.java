package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The settings panel of a hosting service whose settings are of type T.
 */
public interface RemoteConfigurablePanel<T> {
    @NotNull
    Control createControl(@NotNull LayoutParent context, @NotNull Composite parent);

    void layoutControls(@NotNull FocusGroup2 focusGroup);

    void registerEditors(@NotNull EditorRegistry registry);

    void loadSettings(@NotNull T settings);

    /**
     * Checks the entered values and saves them; invalid values name their field.
     */
    void validateAndSave(@NotNull T settings) throws InvalidSettingsException;

    void saveSettings(@NotNull T settings);

    /**
     * Runs the action once the service's token is known to be valid.
     */
    void runIfTokenValid(@NotNull T settings, ClientCertificate certificate, @NotNull Runnable onSuccess);
}
