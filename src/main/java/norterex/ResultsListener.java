/*
 * Annotates loaded results: it passes them, with their actions, to the review annotator together
 * with the file table's single selection and the toolbar context's current state. The remaining
 * constructor arguments go to the base class.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ResultsListener extends ResultsListenerBase {
    ResultsListener( RepositoryTab owner,
                     boolean a,
                     boolean b,
                     BranchPanelModel branchPanelModel,
                     ToolConfig constraintConfig,
                     RepoView commandContext,
                     EventLog commandDispatcher,
                     ReviewAnnotator reviewAnnotator ) {
        super(a, b, branchPanelModel, constraintConfig, commandContext, commandDispatcher);
        this.owner = owner;
        listener = reviewAnnotator;
    }

    @Override
    protected void onResultsLoaded( @Nullable List results, @NotNull ActionSet actions ) {
        // The selection is read only when there are results. Null results, or no single selection,
        // skip annotation entirely.
        ModelNode currentNode = results != null ? owner.fileTableController.getSingleSelection() : null;
        if (results != null && currentNode != null)
            listener.annotate(results,
                              actions,
                              currentNode,
                              owner.toolbarContext.getState());
    }

    //----------------------------------------------------------------------------------------------
    // Members
    //

    final ReviewAnnotator listener;
    final RepositoryTab owner;
}
