/*
 * Base for actions that work on the bisect state of the log window's single repository root.
 * isEnabledFor checks the selection through isApplicable, which needs a VALID root and an existing
 * bisect state that accepts() approves. execute passes that root and the stored RepoView to the
 * subclass's applyToNode. The static factories create the concrete subclasses, so callers only see
 * ActionBase.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

abstract class NodeAction extends ModelAction
{
    /**
     * Handed unchanged to every applyToNode call.
     */
    private final RepoView state;

    protected abstract void applyToNode( FileNode fileNode, RepoView repoView );

    public static ActionBase newSelectAction( LogWindowSelectionModel model, RepoView state )
    {
        return new SelectNodeAction( model, state );
    }

    public static ActionBase newSelectStateAction( LogWindowSelectionModel model, RepoView state )
    {
        return new SelectStateNodeAction( model, state );
    }

    public static ActionBase newDeselectAction( LogWindowSelectionModel model, RepoView state )
    {
        return new DeselectNodeAction( model, state );
    }

    public static ActionBase newToggleAction( LogWindowSelectionModel model, RepoView state )
    {
        return new ToggleNodeAction( model, state );
    }

    public static ActionBase newSingleAction( @NotNull CommitId commit, LogWindowSelectionModel model,
                                              RepoView state, List list )
    {
        // Passes the commit and the list on together with the model.
        return new MarkGoodAction( model, state, list, commit );
    }

    public static ActionBase newBatchAction( @NotNull CommitId commit, LogWindowSelectionModel model,
                                             RepoView state, List list )
    {
        return new MarkBadAction( model, state, list, commit );
    }

    NodeAction( @NotNull LogWindowSelectionModel model, RepoView state )
    {
        super( model );
        this.state = state;
        // state is assigned first, so code reached from updateState() already finds the RepoView.
        this.updateState();
    }

    protected boolean isApplicable( @NotNull LogWindowSelectionModel model )
    {
        // hasRootNode(true) accepts only a VALID root, so a bare repository disables the action.
        if ( !model.hasRootNode( true ) )
        {
            return false;
        }
        else
        {
            BisectState state = Bisect.getState( model.requireRootNode( true ) );
            // A null bisect state disables the action before accepts() is asked.
            return state != null && this.accepts( state );
        }
    }

    protected final void applyTo( @NotNull LogWindowSelectionModel model )
    {
        // Relies on isApplicable having passed: requireRootNode fails through Checks.notNull
        // without a VALID root.
        this.applyToNode( model.requireRootNode( true ), this.state );
    }

    protected boolean accepts( BisectState state )
    {
        // By default, any existing bisect state qualifies.
        return true;
    }

    @Override
    protected boolean isEnabledFor( @NotNull GenericNode item )
    {
        return this.isApplicable( (LogWindowSelectionModel) item );
    }

    @Override
    protected void execute( @NotNull Object item )
    {
        this.applyTo( (LogWindowSelectionModel) item );
    }

}
