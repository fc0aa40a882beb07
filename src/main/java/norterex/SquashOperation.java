package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the squash command for a range of changes from the repository view it holds.
 */
class SquashOperation extends CommitOperation {
    final RepoView repositoryContext;
    final SquashCommitsCommand owner;

    SquashOperation(SquashCommitsCommand owner, CommandContext toolContext, Options3 options, ItemProvider itemProvider, UiContext viewContext, LastChangedProvider settings, boolean removeSelection, RepoView repoView) {
        super(toolContext, options, itemProvider, viewContext, settings, removeSelection);
        this.owner = owner;
        this.repositoryContext = repoView;
    }

    protected Command createSquashAction(@NotNull Change firstCommit, @NotNull Change lastCommit, @NotNull String message, @Nullable Target parent, @NotNull Options3 options) {
        // The author is taken from parent only when parent is a Change; otherwise it is null.
        PersonInfo person = parent instanceof Change ? ((Change) parent).getAuthor() : null;
        // The range runs from the first change's parent to the last change's parent, together with
        // the first change's own id.
        return new SquashCommitsOperation2(firstCommit.getCommitId(), firstCommit.getParentId(), lastCommit.getParentId(), message, options, person, this.repositoryContext.getStashes(), this.repositoryContext.getDialogParent());
    }

    @Override
    protected Command createSquashAction(@NotNull Target firstCommit, @NotNull Target lastCommit, @NotNull String message, @Nullable Target parent, @NotNull Options3 options) {
        // The casts assume that every Target given here is a Change.
        return createSquashAction((Change) firstCommit, (Change) lastCommit, message, parent, options);
    }
}
