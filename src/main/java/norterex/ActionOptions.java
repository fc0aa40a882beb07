package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the actions of a repository window are created with: the hosts that run their operations
 * and tasks, the parent of their dialogs, and the host that runs operations asking the user first.
 */
public interface ActionOptions extends OperationOptions, ActionServices, ActionSettings, CommandContext, ActionCallback, OperationSite {

    /** The host that runs the operations which prompt the user before they start. */
    @NotNull
    OperationHost getPrompts();

    /** The host that runs the actions' operations; the same as {@link #getHost()}. */
    default OperationHost getExecutor() {
        return getHost();
    }
}
