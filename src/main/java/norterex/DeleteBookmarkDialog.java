/*
 * Confirms a bookmark deletion. handleSelected reads the remotes of the first selected repository
 * node and shows a warning dialog whose checkbox offers deletion from those remotes. It then hands
 * the remote list to DeleteBookmarkHandler. The bookmark, repository and action fields are read
 * back by that handler and by the operation it schedules.
 */
package norterex;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class DeleteBookmarkDialog extends RefreshableOperation {
  final BookmarkRequest bookmark;
  final RepositoryHandle repository;
  final DeleteTagAction action;

  DeleteBookmarkDialog(DeleteTagAction action, ActionContext node, ActionHost options, OperationContext operationContext, ActionBase actionBase, BookmarkRequest bookmark, RepositoryHandle repository) {
    super(node, options, operationContext, actionBase);
    this.action = action;
    this.bookmark = bookmark;
    this.repository = repository;
  }

  @Override
  protected boolean handleSelected(@NotNull Set selectedNodes, @NotNull RepoState repoState) {
    // Precondition: selectedNodes is non-empty and its first element is a RepositoryGraph.
    List remotes = ((RepositoryGraph)selectedNodes.iterator().next()).getRemotes().getEntries();
    // Zero or one remote gives "Delete from remote"; two or more give "Delete from remotes".
    String checkboxLabel = remotes.size() > 1 ? "Delete from remotes" : "Delete from remote";
    CheckedConfirmDialog dialog = new CheckedConfirmDialog(DialogBase.WARNING, "shBookmarkDeleteConfirm", Messages.delete(), "Do you want to delete bookmark \'" + this.bookmark.getDisplayName() + "\'?", "You might not be able to restore it.", checkboxLabel, Messages.delete(), Messages.cancel(), false, this.action.context.getDialogParent());
    dialog.show(new DeleteBookmarkHandler(this, dialog, remotes));
    return true;
  }
}
