package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What actions of a repository window need from it: a parent for their dialogs, the queue that
 * runs their tasks and the handler that runs tasks once the window is idle.
 */
public interface ActionHost {
    @NotNull
    DialogParent getDialogParent();

    @NotNull
    TaskQueue getTaskQueue();

    /**
     * The host that runs the window's operations and commands in the background.
     */
    @NotNull
    OperationHost getOperationHost();

    @NotNull
    FileActionHandler getBrowserService();
}
