/*
 * Calls Bisect.markGood with a null commit on the single VALID root. It is enabled only while a
 * bisect state exists and reports isTestable for a null commit id.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SelectStateNodeAction extends NodeAction
{
    SelectStateNodeAction( LogWindowSelectionModel model, RepoView state )
    {
        super( model, state );
    }

    @Override
    protected boolean accepts( BisectState state )
    {
        // The null commit id given here matches the null passed to markGood.
        return state.isTestable( (CommitId) null );
    }

    @Override
    protected void applyToNode( FileNode root, RepoView state )
    {
        Bisect.markGood( null, root, state );
    }

    @Override
    protected boolean isEnabledFor( @NotNull GenericNode item )
    {
        return super.isApplicable( (LogWindowSelectionModel) item );
    }

    @Override
    protected void execute( @NotNull Object item )
    {
        super.applyTo( (LogWindowSelectionModel) item );
    }

}
