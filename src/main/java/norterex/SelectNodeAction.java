/*
 * Calls Bisect.start on the single VALID repository root. It is enabled when Bisect.canStart
 * allows it, rather than when a bisect state already exists.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SelectNodeAction extends NodeAction
{
    SelectNodeAction( LogWindowSelectionModel model, RepoView state )
    {
        super( model, state );
    }

    @Override
    protected boolean isApplicable( @NotNull LogWindowSelectionModel model )
    {
        // Replaces the base check, so neither an existing bisect state nor accepts() is consulted.
        if ( model.hasRootNode( true ) )
        {
            return Bisect.canStart( model.requireRootNode( true ) );
        }
        else
        {
            return false;
        }
    }

    @Override
    protected void applyToNode( FileNode root, RepoView state )
    {
        Bisect.start( root, state );
    }

    @Override
    protected boolean isEnabledFor( @NotNull GenericNode item )
    {
        return this.isApplicable( (LogWindowSelectionModel) item );
    }

    @Override
    protected void execute( @NotNull Object item )
    {
        super.applyTo( (LogWindowSelectionModel) item );
    }

}
