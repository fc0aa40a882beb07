package norterex;

import org.jetbrains.annotations.NotNull;

class SelectNodeAction extends NodeAction
{
    SelectNodeAction( Commit2 model, RepoView state )
    {
        super( model, state );
    }

    /**
     * Needs no existing bisect state, only a VALID root from which a bisect can start.
     */
    @Override
    protected boolean isApplicable( @NotNull Commit2 model )
    {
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
        return this.isApplicable( (Commit2) item );
    }

    @Override
    protected void execute( @NotNull Object item )
    {
        super.applyTo( (Commit2) item );
    }

}
