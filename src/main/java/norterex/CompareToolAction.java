package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Task that runs one already-configured ToolRunner. It accepts a node only while the runner stays
 * valid, and execute uses the node for nothing but its null check. runWith casts its argument to
 * GenericNode and calls execute, so any other type fails with a ClassCastException.
 */
class CompareToolAction extends ItemTask
{
    final ToolRunner runner;
    final CompareActionBuilder owner;
    
    CompareToolAction(final CompareActionBuilder owner, final GenericNode context, final ToolRunner runner) {
        super(context);
        this.owner = owner;
        this.runner = runner;
        this.setMode(FilterMode.off);
    }
    
    @Override
    protected boolean accepts(@NotNull final GenericNode node) {
        if (node == null) {
            throwNullArgument(0);
        }
        return this.runner.isValid();
    }
    
    protected void execute(@NotNull final GenericNode node) {
        if (node == null) {
            throwNullArgument(1);
        }
        this.runner.execute();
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
