/*
 * Calls Bisect.markBad with a null commit on the single VALID repository root. It is enabled only
 * when a bisect state exists and reports isCandidate for a null argument; the root checks and the
 * execution come from NodeAction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class DeselectNodeAction extends NodeAction
{
    DeselectNodeAction( LogWindowSelectionModel model, RepoView state )
    {
        super( model, state );
    }

    @Override
    protected boolean accepts( BisectState state )
    {
        return state.isCandidate( null );
    }

    @Override
    protected void applyToNode( FileNode root, RepoView state )
    {
        Bisect.markBad( null, root, state );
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
