package norterex;

import java.util.Arrays;
import java.util.HashSet;

import org.jetbrains.annotations.NotNull;

/**
 * Convenience base class for file actions that check the selection for modifiability and then run as an operation.
 *
 */
public abstract class AbstractFileAction extends BaseFileAction<ActionContext> {
    private final String pattern;

    protected abstract boolean accepts(@NotNull ActionContext context);

    /**
     * Function that actually invokes the operation.
     *
     * Will be called in the context of an operation-execute() method.
     *
     * @param context the action context
     */
    protected abstract void perform(@NotNull ActionContext context);

    protected AbstractFileAction(@NotNull String pattern, @NotNull ActionContext owner, @NotNull ActionSettings settings) {
        super(owner, settings);

        this.pattern = pattern;

        initialize();
    }

    @Override
    protected boolean canPerform(@NotNull ActionContext context) {
        // Without a graph there is no repository history to run the operation on.
        if (context.getGraph() == null) {
            return false;
        }

        return accepts(context);
    }

    @Override
    protected void dispatch(@NotNull ActionContext context) {
        // The operation stops when the selection cannot be modified.
        if (!AbstractJournalPanel.checkModifiable(pattern, context.getCommitSelection(), owner.getDialogParent())) {
            return;
        }

        // The operation is run with MQ and PURGE enabled, the history operations the rewrite
        // relies on.
        runOperation(Assertions.assertNotNull(context.getGraph()), new HashSet(Arrays.asList(HistoryOperation.MQ, HistoryOperation.PURGE)),
                    pattern, owner, () -> perform(context)
        );
    }
}
