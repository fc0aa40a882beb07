/*
 * Enables moving a bookmark when a commit tree exists and one graph node without an active item is
 * selected. Running the action opens a force-option dialog for that bookmark and passes the
 * selected revision to a MoveBookmarkRunnable.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class MoveBookmarkAction extends HistoryAction<ViewState> {

  final ViewHost options;

  public MoveBookmarkAction(@NotNull ViewState state, @NotNull ViewHost options) {
    super(state);
    this.options = options;
    updateState();
  }

  @Override
  protected boolean isEnabledFor(@NotNull ViewState state) {
    if (state.getCommitTree() == null) {
      return false;
    }
    GraphRef node = state.getSingleGraphItem(false);
    return node != null && !node.hasActiveItem();
  }

  @Override
  protected void runOn(@NotNull ViewState state) {
    HgChangeset info = Assertions.assertNotNull(state.getSelectedRevision());
    BookmarkRequest tree = state.getCommitTree();
    // The tree is checked again here rather than asserted, and a null tree ends the action without
    // a dialog.
    if (tree == null) {
      return;
    }
    ForceOptionDialog frame = ForceOptionDialog.createMoveBookmark(tree, options.getDialogParent());
    frame.open(new MoveBookmarkRunnable(this, frame, state, tree, info));
  }
}
