/*
 * Builds the ref pairs for a graph row node by delegating to the view's computeRows, passing the
 * stored matcher, the view's current commit and its showAllRefs flag. createRefPairs casts a
 * generic tree node and forwards it to collectRefPairs.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class RefPairsSource
        implements RefPairsProvider
{
    private final AbstractCommitLogView context;
    private final RootRefMatcher refLookup;

    protected RefPairsSource(AbstractCommitLogView context, RootRefMatcher refLookup) {
        this.context = context;
        this.refLookup = refLookup;
    }

    @NotNull
    public List collectRefPairs(@NotNull GraphRowNode file) {
        if (file == null) {
            this.throwArgumentNull(0);
        }

        // assertNotNull requires the view to have a current commit; a null result from computeRows
        // is then raised as IllegalStateException.
        List pairs = this.context.computeRows(file, this.refLookup, Assertions.assertNotNull(this.context.currentCommit), this.context.showAllRefs);
        if (pairs == null) {
            this.throwArgumentNull(1);
        }

        return pairs;
    }

    @Override
    @NotNull
    public List createRefPairs(@NotNull TreeNodeBase node) {
        // The node must be a GraphRowNode; other types fail with ClassCastException.
        return this.collectRefPairs((GraphRowNode)node);
    }

    private static void throwArgumentNull(int index) {
        // Index 1 means a null return value and gives IllegalStateException; any other index
        // reports argument 0 with IllegalArgumentException.
        String format = index == 1 ? "@NotNull method must not return null" : "Argument %s for @NotNull parameter must not be null";
        Object[] args = index == 1 ? new Object[0] : new Object[]{"0"};
        String message = String.format(format, args);
        throw index == 1 ? new IllegalStateException(message) : new IllegalArgumentException(message);
    }
}
