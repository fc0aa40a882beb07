package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

/**
 * The account editor of a hosting service in the settings: builds its controls, fills them from
 * an account, checks and writes them back.
 */
public interface RemoteEditor {
    @NotNull
    Control createControl(@NotNull LayoutParent form, @NotNull Composite parent);

    void applyStyle(@NotNull TabOrderGroup group);

    void registerCheckers(@NotNull EditorRegistry registry);

    /** The listener is told whenever an entered value changes. */
    void addModifyListener(@NotNull EditorListener listener);

    void populate(@NotNull RemoteConfigurable configurable);

    /**
     * Checks the entered values; a value that cannot be saved names its editor.
     */
    void validate(@NotNull RemoteConfigurable configurable) throws EditorValidationException;

    void save(@NotNull RemoteConfigurable configurable);

    /**
     * Runs the request once the account's password could be used, asking for it where needed.
     */
    void authenticate(@NotNull RemoteConfigurable configurable, ClientCertificate certificate, @NotNull Runnable request);
}
