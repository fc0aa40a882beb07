package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The settings panel of a hosting service whose settings are of type T; as a {@link RemoteEditor}
 * it hands the account on as its settings.
 */
public interface RemoteConfigurablePanel<T extends RemoteConfigurable> extends RemoteEditor {
    @NotNull
    Control createControl(@NotNull LayoutParent context, @NotNull Composite parent);

    void layoutControls(@NotNull TabOrderGroup focusGroup);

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

    @Override
    default void applyStyle(@NotNull TabOrderGroup group) {
        layoutControls(group);
    }

    @Override
    default void registerCheckers(@NotNull EditorRegistry registry) {
        registerEditors(registry);
    }

    @Override
    @SuppressWarnings("unchecked")
    default void populate(@NotNull RemoteConfigurable configurable) {
        loadSettings((T) configurable);
    }

    @Override
    @SuppressWarnings("unchecked")
    default void validate(@NotNull RemoteConfigurable configurable) throws EditorValidationException {
        validateAndSave((T) configurable);
    }

    @Override
    @SuppressWarnings("unchecked")
    default void save(@NotNull RemoteConfigurable configurable) {
        saveSettings((T) configurable);
    }

    @Override
    @SuppressWarnings("unchecked")
    default void authenticate(@NotNull RemoteConfigurable configurable, ClientCertificate certificate, @NotNull Runnable request) {
        runIfTokenValid((T) configurable, certificate, request);
    }
}
