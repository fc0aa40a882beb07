package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where actions run their operations and show their dialogs.
 */
public interface ActionSettings {
    @NotNull
    OperationHost getHost();

    @NotNull
    DialogParent getDialogParent();

    /** The remembered "Don't ask again" answers of the confirmations, kept in the stored confirmations. */
    @NotNull
    DialogOptions getDialogOptions();
}
