package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Task for a two-revision tool when both sides are non-empty after filtering and at least one has
 * several candidates. It accepts every non-null node. When executed, it opens a
 * SelectTwoCommitsDialog over both lists and hands it a RunToolAction built from this task and the
 * dialog. runWith casts its argument to GenericNode and calls execute.
 */
class PairDiffTask extends ItemTask
{
    /**
     * The left and right lists come from the two selections in RefComparator order, already
     * filtered by CompareActionBuilder.
     */
    final List leftItems;
    final List rightItems;
    final FileOpenSpec rule;
    final RootedRepository options;
    final CompareActionBuilder owner;
    
    PairDiffTask(final CompareActionBuilder owner, final GenericNode context, final List leftItems, final List rightItems, final FileOpenSpec rule, final RootedRepository options) {
        super(context);
        this.owner = owner;
        this.leftItems = leftItems;
        this.rightItems = rightItems;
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
        final SelectTwoCommitsDialog dialog = new SelectTwoCommitsDialog(this.leftItems, this.rightItems, this.owner.options.getDialogParent());
        dialog.open(new RunToolAction(this, dialog));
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
