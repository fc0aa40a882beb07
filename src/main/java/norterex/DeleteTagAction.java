/*
 * Deletes either the single selected tag or the single selected bookmark. For a tag it prepares a
 * DeleteTagOperation and shows a confirm dialog whose DeleteTagHandler schedules that operation.
 * For a bookmark it registers a DeleteBookmarkDialog, which shows its own confirmation. The
 * generic overrides at the end cast their argument to ActionContext and forward to the typed
 * methods.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class DeleteTagAction extends SelectionAction {
  private final BranchNameFieldFactory refStore;

  public DeleteTagAction(@NotNull BranchNameFieldFactory refStore, @NotNull ActionContext node, @NotNull ActionOptions options) {
    super(node, options);
    this.refStore = refStore;
    // Computes the initial enabled and visible state once refStore is set.
    this.updateState();
  }

  protected boolean isEnabled(@NotNull ActionContext node) {
    BrowserState selection = node.getBrowserState();
    // either a single tag or a single bookmark, not both
    return (selection.getSingleTag() != null) != (selection.getSingleBookmark() != null);
  }

  protected boolean isVisible(@NotNull ActionContext node) {
    return super.isVisibleForNode(node);
  }

  protected void deleteSelected(@NotNull ActionContext node) {
    BrowserState selection = node.getBrowserState();
    RepositoryHandle repository = (RepositoryHandle) selection.getRepository();
    // With no repository in the selection, nothing happens.
    if(repository == null) {
      return;
    }

    TagItem tag = selection.getSingleTag();
    if(tag != null) {
      TagEntry tagEntry = tag.getTag();
      BookmarkRequest tagRef = tagEntry.getRevision();
      // The operation is built before confirmation and is scheduled only if the user confirms.
      DeleteTagOperation operation = new DeleteTagOperation(this, repository, tagRef, tagEntry);
      (new ConfirmDialog("shTagDeleteConfirm", Messages.delete(), "Do you want to delete tag \'" + tagRef.getDisplayName() + "\'?", "You will not be able to restore it.", Messages.delete(), true, this.context.getDialogParent())).show(new DeleteTagHandler(this, operation));
    } else {
      BookmarkItem bookmark = selection.getSingleBookmark();
      if(bookmark != null) {
        // Besides the bookmark name, refStore is passed in the ActionHost position, and this
        // action serves both as the DeleteTagAction and as the ActionBase.
        BookmarkRequest bookmarkRef = bookmark.getBookmark().getName();
        (new DeleteBookmarkDialog(this, node, this.context, this.refStore, this, bookmarkRef, repository)).register();
      }

    }
  }

  @Override
  protected boolean isEnabledFor(@NotNull GenericNode genericNode) {
    return this.isEnabled((ActionContext)genericNode);
  }

  @Override
  protected boolean isVisibleFor(@NotNull Object object) {
    return this.isVisible((ActionContext)object);
  }

  @Override
  protected void execute(@NotNull Object object) {
    this.deleteSelected((ActionContext)object);
  }
}
