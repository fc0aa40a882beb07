package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Updates the working copy to the revision selected in the log (hg update).
 */
final class UpdateAction extends HistoryAction {
    @NotNull
    private final ViewHost context;

    UpdateAction(@NotNull ViewState viewState, @NotNull ViewHost context) {
        super(viewState);
        this.context = context;
        initialize();
    }

    @Override
    protected boolean accepts(@NotNull GenericNode node) {
        final ViewState state = (ViewState) node;
        return state.getSelectedRevision() != null;
    }

    @Override
    protected void process(@NotNull Object node) {
        final ViewState state = (ViewState) node;
        final LogEntry2 entry = Assertions.requireNonNull(state.getSelectedRevision());
        final RepositoryRoot root = state.getRoot();
        if (!OperationApplicability.isExcluded(root, context)) {
            context.getOperationHost().run(new UpdateOperation(root, entry.getRevision(), false), new TaskName("Update"));
        }
    }
}
