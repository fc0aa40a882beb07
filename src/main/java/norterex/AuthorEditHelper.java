package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Date;
import java.util.List;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.RebaseCommand;
import org.eclipse.jgit.api.RebaseResult;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.errors.IllegalTodoFileModification;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.PersonIdent;
import org.eclipse.jgit.lib.RebaseTodoLine;
import org.eclipse.jgit.revwalk.RevCommit;
import org.eclipse.jgit.revwalk.RevWalk;
import org.eclipse.jgit.util.RawParseUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Edits the author of the commit selected in the log: asks for "Name <email>" and rewrites the
 * commit with it.
 */
public final class AuthorEditHelper {
    @NotNull
    private final RepoView view;
    @NotNull
    private final Options3 options;
    @Nullable
    private EditorDialog<?> owner;

    public AuthorEditHelper(@NotNull RepoView view, @NotNull Options3 options) {
        this.view = view;
        this.options = options;
    }

    @NotNull
    public AuthorEditHelper createPanel(@NotNull EditorDialog<?> owner) {
        this.owner = owner;
        return this;
    }

    public boolean canSubmit(@NotNull ViewState2 viewState) {
        return viewState.getChange() != null;
    }

    public void apply(@NotNull ViewState2 viewState) {
        final Change change = viewState.getChange();
        if (change == null) {
            return;
        }
        final PersonInfo author = change.getAuthor();
        final String current = author != null ? PersonInfo.nameOf(author) + " <" + StringUtils2.nullToEmpty(author.getEmail()) + ">" : "";
        final String title = owner != null ? owner.getTitle() : "Edit Author";
        final DialogParent parent = view.getDialogParent();
        final CommitEditor.TextDialog dialog = new CommitEditor.TextDialog(title, "Enter the new author as 'Name <email>'.", current, false, parent);
        dialog.open(option -> {
            if (option != AbstractDialog.OK) {
                return;
            }
            final PersonIdent ident = RawParseUtils.parsePersonIdent(dialog.getText().trim());
            if (ident == null || ident.getName().isEmpty()) {
                Dialogs.showWarning(null, title, "The author is not valid.", "Enter it as 'Name <email>'.", false, parent);
                return;
            }
            final PersonInfo newAuthor = new PersonInfo(ident.getName(), ident.getEmailAddress(),
                    author != null ? author.getWhen() : new Date(), author != null ? author.getTimeZoneOffset() : 0);
            final CommitId commit = change.getCommitId();
            ActionWrapper.schedule(view, change.getRepository(), title, ChangeKind.ALL, (environment, listener, ignored) ->
                    rewriteAuthor(environment.getRepositoryPath(), commit, newAuthor));
        });
    }

    /**
     * Rebases the current branch onto the commit's parent, stops at the commit, amends it with the
     * new author and continues.
     */
    static void rewriteAuthor(@NotNull Path workTree, @NotNull CommitId commit, @NotNull PersonInfo author) throws GitException2 {
        try (Git git = Git.open(workTree.toFile());
             RevWalk walk = new RevWalk(git.getRepository())) {
            final ObjectId id = ObjectId.fromString(commit.getId());
            final RevCommit target = walk.parseCommit(id);
            final String shortId = id.abbreviate(7).name();
            final RebaseCommand.InteractiveHandler handler = new RebaseCommand.InteractiveHandler() {
                @Override
                public void prepareSteps(List<RebaseTodoLine> steps) {
                    for (RebaseTodoLine step : steps) {
                        if (id.name().startsWith(step.getCommit().name())) {
                            try {
                                step.setAction(RebaseTodoLine.Action.EDIT);
                            } catch (IllegalTodoFileModification e) {
                                return;
                            }
                        }
                    }
                }

                @Override
                public String modifyCommitMessage(String message) {
                    return message;
                }
            };
            final RevCommit upstream = target.getParentCount() > 0 ? walk.parseCommit(target.getParent(0)) : null;
            if (upstream == null) {
                throw new GitException2("The author of the root commit " + shortId + " can't be changed.");
            }
            RebaseResult result = git.rebase().setUpstream(upstream).runInteractively(handler).call();
            if (result.getStatus() == RebaseResult.Status.EDIT) {
                git.commit().setAmend(true).setMessage(target.getFullMessage()).setAuthor(author.toPersonIdent()).call();
                result = git.rebase().setOperation(RebaseCommand.Operation.CONTINUE).call();
            }
            if (!result.getStatus().isSuccessful()) {
                git.rebase().setOperation(RebaseCommand.Operation.ABORT).call();
                throw new GitException2("Changing the author of " + shortId + " failed: " + result.getStatus());
            }
        } catch (IOException | GitAPIException e) {
            throw new GitException2(e.getMessage(), e);
        }
    }
}
