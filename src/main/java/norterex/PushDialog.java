/*
 * Modal sheet for a general push. The user picks a remote, one of three choices (current bookmark,
 * current branch or all local branches) and a force flag. createControl builds the controls,
 * preselects the remote remembered by the BranchNameField and picks an initial choice. onOk turns
 * the selection into a push kind and ref that PushTask reads. The all-branches choice is expressed
 * as a null push kind and a null ref.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.eclipse.swt.SWT;

final class PushDialog extends AbstractDialog {

  ////...................................................................fields

  private final RemoteList repo;
  /**
   * Either request may be null; the matching choice is then shown without a name and disabled.
   */
  private final BookmarkRequest currentBranch;
  private final BookmarkRequest currentBookmark;
  /**
   * Holds the last chosen remote's name, read in createControl and written in onOk.
   */
  private final BranchNameField branchName;

  private RemotePanel branchPanel;

  private ChoiceEditor currentBranchButton;
  private ChoiceEditor currentBookmarkButton;

  private AgreementEditor forcePanel;

  private RemoteTarget target;
  private boolean force;
  /**
   * Set only in onOk; both stay null for the all-branches choice and before OK is pressed.
   */
  private TargetKind pushType;
  private BookmarkRequest selectedRef;

  ////.................................................................instance

  public PushDialog(@NotNull BranchNameField branchName, //
      @NotNull RemoteList repo, //
      @Nullable BookmarkRequest currentBranch, //
      @Nullable BookmarkRequest currentBookmark, //
      @NotNull UiContext uiContext, //
      @NotNull DialogParent f) {

    // SWT.RESIZE is added only when more than one remote entry exists.
    super(SWT.SHEET | SWT.DIALOG_TRIM | (hasMultipleHeads(repo) ? SWT.RESIZE : 0), //
        "shPush", //
        "Push local changesets to a remote repository", //
        "Select which local branch(es) should be pushed to the origin repository.", Icons.getDefaultIcon(), f);
    this.branchName = branchName;
    this.repo = repo;
    this.currentBranch = currentBranch;
    this.currentBookmark = currentBookmark;

    setTitle(PushLabels.pushLabel());
    getButtons().setOkLabel(PushLabels.pushActionLabel());
    setHelp("hg.push", uiContext);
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
      // A stored name that matches no current remote is ignored.
      RemoteTarget remote = repo.findRemote(selectedBranch);
      if (remote != null)
        branchPanel.select(remote);
    }


    EditorGroup group = new EditorGroup();

    // The label gets the bookmark's display name in quotes when there is one, for example Current
    // bookmark 'x'.
    currentBookmarkButton = //
        new ChoiceEditor(//
            "Current bookmark" + (currentBookmark != null ? " '" + currentBookmark.getDisplayName() + "'" : ""), //
            group, panel);

    currentBookmarkButton.setEnabled(currentBookmark != null);

    currentBranchButton = //
        new ChoiceEditor(//
            "Current branch" + (currentBranch != null ? " '" + currentBranch.getDisplayName() + "'" : ""), //
            group, panel);

    currentBranchButton.setEnabled(currentBranch != null);

    ChoiceEditor allBranches =
        new ChoiceEditor("All local branches", group, //
            panel);

    // initial selection
    // prefer the current bookmark to the current branch
    if (currentBranchButton.isEnabled()) {
      // When both choices are enabled, both select calls run and the bookmark's comes last.
      currentBranchButton.select();
    }

    if (currentBookmarkButton.isEnabled()) {
      currentBookmarkButton.select();
    } else if (!currentBranchButton.isEnabled()) {
      // neither a current bookmark nor a current branch: select all local branches
      allBranches.select();
    }

    forcePanel = new AgreementEditor(PushLabels.forcePushLabel(), panel);

    branchPanel.addListener(listener);
    currentBranchButton.addListener(listener);
    currentBookmarkButton.addListener(listener);
    allBranches.addListener(listener);
    forcePanel.addListener(listener);

    ComboEditor remoteEditor = branchPanel.getRemoteEditor();

    GridBuilder gb = GridBuilder.create(panel);
    gb.begin();

    gb.configure();

    gb.beginContent();

    // The remote combo is placed only when RemotePanel provides one.
    if (remoteEditor != null) {
      gb.place(remoteEditor, gb.currentRow(), 0);
      gb.endRow();
    }

    // Choices are laid out one per line in the order bookmark, branch, all branches.
    gb.place(currentBookmarkButton, gb.currentRow(), 0, 1, 3);
    gb.newLine();
    gb.place(currentBranchButton, gb.currentRow(), 0, 1, 3);
    gb.newLine();
    gb.place(allBranches, gb.currentRow(), 0, 1, 3);
    gb.endRow();

    gb.place(forcePanel.getControl(), gb.currentRow(), 0, 1, 3, false, true, false, false);
    return panel;
  }

  @Override
  protected void onOk() {
    target = branchPanel.getSelectedTarget();
    force = forcePanel.isChecked();
    // The branch choice is tested first. If neither named choice is selected, the push covers all
    // local branches with a null kind and a null ref.
    if (currentBranchButton.isSelected()) {
      pushType = TargetKind.BRANCH;
      selectedRef = currentBranch;
    } else if (currentBookmarkButton.isSelected()) {
      pushType = TargetKind.BOOKMARK;
      selectedRef = currentBookmark;
    } else {
      pushType = null;
      selectedRef = null;
    }
    // Remembers the remote by name so the next push dialog preselects it.
    branchName.setBranchName(target.getName());
    // The fields are assigned before super.onOk(), so whatever it triggers sees the choices.
    super.onOk();
  }

  ////////////////////////////////////////////////////////////////////////////////
  // public
  ////////////////////////////////////////////////////////////////////////////////

  @Nullable
  public TargetKind getPushType() {
    return pushType;
  }

  @Nullable
  public BookmarkRequest getSelectedRef() {
    return selectedRef;
  }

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

  private static boolean hasMultipleHeads(@NotNull RemoteList repo) {
    // Counts remote entries: resizing is allowed only with two or more remotes.
    return repo.getEntries().size() > 1;
  }

}
