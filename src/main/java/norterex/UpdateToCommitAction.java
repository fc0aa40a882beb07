/*
 * Action that opens a revision chooser for updating the working copy and hands the dialog an
 * UpdateCommitTask, which queues the update once the user confirms. The action is enabled only
 * while the target has a repository graph. performUpdate also stops early when checkPrerequisites
 * rejects the graph.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class UpdateToCommitAction extends TargetAction {

    public UpdateToCommitAction(@NotNull ActionTarget actionTarget, @NotNull ChooserServices repoOptions,
            @NotNull UiContext updateOptions, @NotNull ActionOptions options) {
        super(actionTarget, options);
        this.repoOptions = repoOptions;
        this.updateOptions = updateOptions;
        initialize();
        // Calls the base setter directly, because this class's own setHelpText override does
        // nothing.
        super.setHelpText(UpdateTexts.getUpdateLabel());
    }

    @Override
    public void setHelpText(String dummyHelpText) {
        // ignored: the fixed help text is set once in the constructor
    }

    protected boolean canUpdate(@NotNull ActionTarget actionTarget) {
        RepositoryGraph graph = actionTarget.getGraph();
        return graph != null;
    }

    protected void performUpdate(@NotNull ActionTarget actionTarget) {
        // The action is enabled only when a graph is present, so this assertion matches the state
        // that isEnabled checked.
        final RepositoryGraph graph = Assertions.notNull(actionTarget.getGraph());
        DialogParent parent = target.getDialogParent();
        if (checkPrerequisites(graph, parent) == false)
            return;
        final OperationHost host = target.getOperationHost();
        RepositoryGraphNode node = graph.createNode();
        final UpdateToRevisionDialog dialog = new UpdateToRevisionDialog(node, repoOptions, updateOptions, parent);
        dialog.open(new UpdateCommitTask(this, dialog, host, graph));
    }

    @Override
    protected boolean isEnabled(@NotNull GenericNode node) {
        return canUpdate((ActionTarget) node);
    }

    @Override
    protected void actionPerformed(@NotNull Object node) {
        performUpdate((ActionTarget) node);
    }

    private final ChooserServices repoOptions;
    private final UiContext updateOptions;

}
