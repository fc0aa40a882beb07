package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Action on the selection of its owner context. It is enabled while canPerform holds for the
 * owner; running it dispatches to the owner.
 */
public abstract class BaseFileAction<T extends ActionContext> extends ActionBase {
    @NotNull
    protected final T owner;
    @NotNull
    protected final ActionSettings settings;

    protected BaseFileAction(@NotNull T owner, @NotNull ActionSettings settings) {
        this.owner = owner;
        this.settings = settings;
        // The state follows the changes of the owner's selection.
        ((GenericNode) (Object) owner).addListener(this::initialize);
    }

    protected abstract boolean canPerform(@NotNull T context);

    protected abstract void dispatch(@NotNull T context);

    /**
     * Sets the enabled state from the owner's current selection; subclasses call it once they are
     * set up, and it runs again on each change of the owner.
     */
    protected final void initialize() {
        setEnabled(canPerform(owner));
    }

    @Override
    protected void execute() {
        if (canPerform(owner)) {
            dispatch(owner);
        }
    }

    /**
     * Runs the body on the display thread, where its dialogs open; it schedules its own operation. All
     * given history operations must be enabled for the repository; otherwise the user is told which
     * one is missing and nothing runs.
     */
    protected final void runOperation(@NotNull RepositoryGraph graph, @NotNull Set operations, @NotNull String title,
                                      @NotNull T context, @NotNull Runnable body) {
        for (Object operation : operations) {
            final HistoryOperation required = (HistoryOperation) operation;
            if (!graph.getFlags().contains(required)) {
                Dialogs.showMessage("shHistoryOperationDisabled", title,
                                    "The " + required.getLabel() + " extension is not enabled for this repository.",
                                    "Enable it in the repository settings to use this operation.", false,
                                    context.getDialogParent());
                return;
            }
        }

        body.run();
    }
}
