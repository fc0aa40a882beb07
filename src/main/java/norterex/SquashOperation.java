/*
 * Squash action that turns a chosen first commit, last commit and message into a Command wrapping
 * a RebaseSquashOperation. createSquashOperation casts both ends to Change and delegates to
 * createSquashAction. createSquashAction also passes the stashes and dialog parent of the
 * repository view.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SquashOperation extends AbstractSquashAction {
    /**
     * Source of the stashes and dialog parent handed to each rebase squash.
     */
    final RepoView repositoryContext;
    final SquashCommitsCommand owner;

    SquashOperation(SquashCommitsCommand owner, CommandContext toolContext, RewriteResultListener options, CommitMessageSectionFactory itemProvider, UiContext viewContext, LastChangedProvider settings, boolean removeSelection, RepoView repoView) {
        super(toolContext, options, itemProvider, viewContext, settings, removeSelection);
        this.owner = owner;
        this.repositoryContext = repoView;
    }

    protected Command createSquashAction(@NotNull Change firstCommit, @NotNull Change lastCommit, @NotNull String message, @Nullable EditableCommit parent, @NotNull RewriteResultListener options) {
        // The author is taken from the parent only when it is a Change; otherwise null is passed
        // on.
        PersonInfo person = parent instanceof Change ? ((Change) parent).getAuthor() : null;
        // The squashed range runs from the first change to the last one, both included, in the
        // first change's repository.
        return Command.of(new RebaseSquashOperation(firstCommit.getRepository(), firstCommit.getCommitId(), lastCommit.getCommitId(), message, options, person, this.repositoryContext.getStashes(), this.repositoryContext.getDialogParent()));
    }

    @Override
    protected Command createSquashOperation(@NotNull EditableCommit firstCommit, @NotNull EditableCommit lastCommit, @NotNull String message, @Nullable EditableCommit parent, @NotNull RewriteResultListener options) {
        // The commits of a log selection are Changes (see LogCommitSelection.getChildren).
        return createSquashAction((Change) firstCommit, (Change) lastCommit, message, parent, options);
    }
}
