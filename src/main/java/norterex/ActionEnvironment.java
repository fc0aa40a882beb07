package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What an action of a repository window runs with: the host that schedules its operations and the
 * parent for its dialogs.
 */
public interface ActionEnvironment {

    @NotNull
    OperationHost getHost();

    @NotNull
    DialogParent getDialogParent();
}
