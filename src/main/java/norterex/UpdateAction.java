/*
 * Accepts only a view state with a selected revision. Processing returns early when the root is
 * excluded for this host. Otherwise it runs an update to the revision, or, if the revision carries
 * bookmarks, first opens a dialog whose answer picks between checking out the chosen bookmark and
 * updating to the revision.
 */
package norterex;

import java.util.List;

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

    /** A commit with bookmarks asks first whether to update its branch or one of its bookmarks. */
    @Override
    protected void process(@NotNull Object node) {
        final ViewState state = (ViewState) node;
        // accepts has already checked that a revision is selected, so this is expected to be
        // non-null.
        final HgChangeset entry = Assertions.requireNonNull(state.getSelectedRevision());
        final RepositoryRoot root = state.getRoot();
        if (OperationApplicability.isExcluded(root, context)) {
            return;
        }
        final List bookmarks = state.getBookmarks(entry.getRevision());
        if (bookmarks.isEmpty()) {
            // With no bookmarks the update starts at once, and false keeps local changes.
            context.getOperationHost().run(new UpdateOperation(root, entry.getRevision(), false), new TaskName("Update"));
            return;
        }
        final UpdateBranchDialog dialog = new UpdateBranchDialog(entry.getTag(), bookmarks, state.getCommitTree(), context.getDialogParent());
        dialog.open(new Task() {
            @Override
            protected void perform() {
                final BookmarkRequest bookmark = dialog.getSelectedRef();
                // A null selected ref means no bookmark was chosen, so the revision itself is
                // updated to. In both branches the dialog's discard choice is passed on.
                context.getOperationHost().run(bookmark != null ? new CheckRefOperation(root, bookmark, dialog.isDiscardLocalChanges())
                        : new UpdateOperation(root, entry.getRevision(), dialog.isDiscardLocalChanges()), new TaskName("Update"));
            }
        });
    }
}
