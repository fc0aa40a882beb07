/*
 * Calls Bisect.reset on the single VALID root. The default accepts() lets any existing bisect
 * state enable it, and without one it stays disabled.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ToggleNodeAction extends NodeAction
{
    ToggleNodeAction( LogWindowSelectionModel model, RepoView state )
    {
        super( model, state );
    }

    @Override
    protected void applyToNode( FileNode root, RepoView state )
    {
        Bisect.reset( root, state );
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
