/*
 * Lets the user replace the author of the commit in a log selection. createPanel only records the
 * dialog whose title is reused. apply pre-fills a text dialog with the current "Name <email>" and
 * parses the confirmed text with JGit's person-ident parser. It warns on unparsable or nameless
 * input, and otherwise runs an author-rewrite operation through the view's operation host.
 */
package norterex;

import org.eclipse.jgit.lib.PersonIdent;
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
    private final RewriteResultListener options;
    @Nullable
    private EditorDialog<?> owner;

    public AuthorEditHelper(@NotNull RepoView view, @NotNull RewriteResultListener options) {
        this.view = view;
        this.options = options;
    }

    @NotNull
    public AuthorEditHelper createPanel(@NotNull EditorDialog<?> owner) {
        this.owner = owner;
        return this;
    }

    public boolean canSubmit(@NotNull LogCommitSelection viewState) {
        return viewState.getChange() != null;
    }

    public void apply(@NotNull LogCommitSelection viewState) {
        final Change change = viewState.getChange();
        if (change == null) {
            return;
        }
        final PersonInfo author = change.getAuthor();
        // With no author the field starts empty; a null email becomes "", so the text reads e.g.
        // "Ann <>".
        final String current = author != null ? PersonInfo.nameOf(author) + " <" + StringHelpers.nullToEmpty(author.getEmail()) + ">" : "";
        // Falls back to "Edit Author" when createPanel was never called.
        final String title = owner != null ? owner.getTitle() : "Edit Author";
        final DialogParent parent = view.getDialogParent();
        final CommitEditor.TextDialog dialog = new CommitEditor.TextDialog(title, "Enter the new author as 'Name <email>'.", current, false, parent);
        dialog.open(option -> {
            if (option != AbstractDialog.OK) {
                return;
            }
            // A null ident means the text is not in "Name <email>" form.
            final PersonIdent ident = RawParseUtils.parsePersonIdent(dialog.getText().trim());
            if (ident == null || ident.getName().isEmpty()) {
                Dialogs.showWarning(null, title, "The author is not valid.", "Enter it as 'Name <email>'.", false, parent);
                return;
            }
            // Repository and commit id come from the change captured before the dialog opened, not
            // from the selection at confirm time.
            view.getOperationHost().execute(Command.of(new EditAuthorOperation(change.getRepository(), change.getCommitId(),
                    ident.getName(), ident.getEmailAddress(), options, view.getStashes(), parent)), new TaskName(title));
        });
    }
}
