/*
 * Modal sheet that asks for the remote and a force flag when pushing one branch, branch head or
 * bookmark. The title and description are built from the revision and the bookmark flag before the
 * superclass is constructed. createControl preselects the remote whose name the BranchNameField
 * holds. onOk copies the chosen remote and force flag into fields that PushBranchTask reads after
 * confirmation, and writes the remote name back for the next dialog.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.eclipse.swt.SWT;

final class PushBranchDialog extends AbstractDialog {

  ////...................................................................fields

  private final RemoteList repo;
  /**
   * Stores a remote's name, not a branch: read to preselect the remote, written in onOk.
   */
  private final BranchNameField branchName;

  private RemotePanel branchPanel;

  private AgreementEditor forcePanel;

  /**
   * Both are set only in onOk; before OK is pressed, target is null and force is false.
   */
  private RemoteTarget target;
  private boolean force;

  ////.................................................................instance

  public PushBranchDialog(@NotNull BranchNameField branchName, //
      @NotNull RemoteList repo, //
      @NotNull GitRevision revision, //
      boolean isBookmark, //
      @NotNull UiContext uiContext, //
      @NotNull DialogParent f) {
    // SWT.RESIZE is added only when more than one remote entry exists.
    super(SWT.SHEET | SWT.DIALOG_TRIM | (hasMultipleHeads(repo) ? SWT.RESIZE : 0), //
        "shPushBranch", //
        buildTitle(revision, isBookmark), //
        buildDescription(isBookmark), Icons.getDefaultIcon(), f);

    this.branchName = branchName;
    this.repo = repo;

    setTitle(PushLabels.pushLabel());
    getButtons().setOkLabel(PushLabels.pushActionLabel());
    setHelp("hg.pushBranch", uiContext);
  }

  //////////////////////////////////////////////////////////////////////////////
  // AbstractDialog
  //////////////////////////////////////////////////////////////////////////////

  @Override
  @NotNull
  protected Control createControl(@NotNull Composite parent) {
    Composite panel = Widgets.createPanel(parent);

    branchPanel = new RemotePanel(RemoteTexts.getRemoteLabel(), repo, panel, true);
    // preselect the remote whose name was stored last
    String selectedBranch = branchName.getBranchName();
    if (selectedBranch != null) {
      // A stored name that matches no current remote is ignored, leaving the selection to
      // RemotePanel.
      RemoteTarget remote = repo.findRemote(selectedBranch);
      if (remote != null)
        branchPanel.select(remote);
    }
    ComboEditor remoteEditor = branchPanel.getRemoteEditor();


    forcePanel = new AgreementEditor(PushLabels.forcePushLabel(), panel);

    branchPanel.addListener(listener);
    forcePanel.addListener(listener);

    GridBuilder gb = GridBuilder.create(panel);
    gb.begin();

    gb.configure();

    gb.beginContent();

    // The remote combo is placed only when RemotePanel provides one.
    if (remoteEditor != null) {
      gb.place(remoteEditor, gb.currentRow(), 0);
      gb.endRow();
    }

    gb.place(forcePanel.getControl(), gb.currentRow(), 0, 1, 3, false, true, false, false);
    return panel;
  }

  @Override
  protected void onOk() {
    target = branchPanel.getSelectedTarget();
    force = forcePanel.isChecked();
    // Saving the remote name lets the next push dialog preselect the same remote.
    branchName.setBranchName(target.getName());
    // The fields are assigned before super.onOk(), so whatever it triggers reads the chosen
    // values.
    super.onOk();
  }

  ////////////////////////////////////////////////////////////////////////////////
  // public
  ////////////////////////////////////////////////////////////////////////////////

  @NotNull
  public RemoteTarget getTarget() {
    return target;
  }

  public boolean isForce() {
    return force;
  }

  ////////////////////////////////////////////////////////////////////////////////
  // private
  ////////////////////////////////////////////////////////////////////////////////

  private static String buildTitle(GitRevision revision, boolean bookmark) {
    // revision.describe() supplies the quoted name; a bookmark described as x gives "Push bookmark
    // 'x' to remote repository".
    String revisionDescription = revision.describe();
    if (bookmark) {
      return "Push bookmark '" + revisionDescription + "' to remote repository";
    } else {
      return "Push branch '" + revisionDescription + "' to remote repository";
    }
  }

  private static String buildDescription(boolean bookmark) {
    String description;
    if (bookmark) {
      description = "Push all changesets from the selected bookmark to a remote repository.";
    } else {
      description = "Push all changesets from the selected branch to a remote repository.";
    }
    return description;
  }

  private static boolean hasMultipleHeads(@NotNull RemoteList repo) {
    // Counts remote entries, not heads: two or more remotes make the dialog resizable.
    return repo.getEntries().size() > 1;
  }

}
