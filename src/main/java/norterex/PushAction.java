/*
 * Starts a push for the first selected repository. It reports when no remote exists; otherwise it
 * opens a dialog whose task schedules the push. A single selected branch, branch head or bookmark
 * leads to PushBranchDialog with PushBranchTask. Any other selection leads to PushDialog with
 * PushTask. Both dialogs get the same BranchNameField, which remembers the last chosen remote.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

class PushAction extends RefreshableOperation {

  ////...................................................................fields

  final BrowserState selection;
  /**
   * Its branch-name factory, site and UI context are used here, and the tasks reach its site to
   * schedule the push.
   */
  final PushHost host2;

  ////.................................................................instance

  PushAction(PushHost host, GraphSelection graphSelection, OperationSite site, OperationContext context, ActionBase ab, BrowserState selection) {
    super(graphSelection, site, context, ab);
    this.host2 = host;
    this.selection = selection;
  }

  @Override
  protected boolean handleSelected(@NotNull final Set repositories, @NotNull final RepoState resultTarget) {
    // Only the first element is used and it must be a RepositoryGraph; an empty set makes next()
    // throw.
    final RepositoryGraph graph = (RepositoryGraph) repositories.iterator().next();

    BranchNameField branchName = host2.branchNameFactory.createBranchName(graph);
    RemoteList list = graph.getRemotes();

    DialogParent f = host2.site.getDialogParent();

    if (list.getEntries().isEmpty()) {
      Dialogs.showMessage("shPushNoRemoteRepository", ErrorTexts.getTitle(), //
                          "No remote repository has been found.", //
                          "You first need to add a remote repository to push to.", false, f);
      // Stops here after the message; no dialog is opened.
      return true;
    }

    BranchNode selectedBranch = selection.getSingleBranch();
    RefNode selectedBranchHead = selection.getSingleBranchHead();
    RefNode selectedBookmark = selection.getSingleBookmark();

    // The XOR chain is true when one, or all three, of the selections are set; with all three, the
    // bookmark case below wins.
    if (selectedBranch != null ^ selectedBookmark != null ^ selectedBranchHead != null) {
      TargetKind pushType = null;
      GitRevision ref = null;
      if (selectedBookmark != null) {
        pushType = TargetKind.BOOKMARK;
        ref = selectedBookmark.getRef();
      } else if (selectedBranchHead != null) {
        pushType = TargetKind.REVISION;
        ref = selectedBranchHead.getRef();
      } else {
        ref = selectedBranch.getRef();
        // A branch whose ref is a commit id is pushed as a revision rather than by branch name.
        pushType = ref instanceof CommitIdView ?
            TargetKind.REVISION :
            TargetKind.BRANCH;
      }

      // The bookmark flag only changes the dialog's title and description.
      PushBranchDialog dialog = new PushBranchDialog(branchName, list, ref, selectedBookmark != null, host2.uiContext, f);
      dialog.open(new PushBranchTask(this, dialog, repositories, pushType, ref));
      return true;
    }

    BookmarkRequest currentBranchNode = graph.getCurrentBranch();
    BookmarkInfo bookmarkInfo = graph.getBookmarkInfo();

    PushDialog dialog = new PushDialog(branchName, list, currentBranchNode, bookmarkInfo != null ? bookmarkInfo.getNode() : null, host2.uiContext, f);
    dialog.open(new PushTask(this, dialog, repositories));
    return true;
  }

}
