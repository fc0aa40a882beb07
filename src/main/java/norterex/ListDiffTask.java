package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Task for a one-revision tool when several candidates remain after filtering. It accepts every
 * non-null node. When executed, it opens a SelectSingleCommitDialog over its items, with a
 * ListDiffCompletion that runs the tool on the chosen ref. runWith casts its argument to
 * GenericNode and calls execute.
 */
class ListDiffTask extends ItemTask
{
    /**
     * Already filtered by CompareActionBuilder, which creates this task only when more than one
     * revision remains.
     */
    final List items;
    final FileOpenSpec rule;
    final RootedRepository options;
    final CompareActionBuilder owner;
    
    ListDiffTask(final CompareActionBuilder owner, final GenericNode context, final List items, final FileOpenSpec rule, final RootedRepository options) {
        super(context);
        this.owner = owner;
        this.items = items;
        this.rule = rule;
        this.options = options;
    }
    
    @Override
    protected boolean accepts(@NotNull final GenericNode node) {
        if (node == null) {
            throwNullArgument(0);
        }
        return true;
    }
    
    protected void execute(@NotNull final GenericNode node) {
        if (node == null) {
            throwNullArgument(1);
        }
        final SelectSingleCommitDialog dialog = new SelectSingleCommitDialog(this.items, this.owner.options.getDialogParent());
        dialog.open(new ListDiffCompletion(this, dialog));
    }
    
    @Override
    protected void runWith(@NotNull final Object o) {
        this.execute((GenericNode)o);
    }
    
    // Reports a violated @NotNull contract.
    private static void throwNullArgument(final int i) {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
}
