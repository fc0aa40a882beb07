/*
 * A modal sheet for pushing one remote's branches to another remote. It offers a combo of target
 * remotes, an optional force-push box and a remove-branches box. Ticking either box opens a
 * confirmation that unticks it again unless the confirm dialog returns 2. createControl must build
 * the widgets before storeSelection copies their state into fields. The getters read only those
 * copied fields, so they are meaningful once the selection has been stored.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.eclipse.swt.SWT;

final class PushToRemoteAction extends AbstractDialog
{
  /**
   * Candidate target remotes shown in the combo; the constructor asserts the list holds at least
   * one entry.
   */
  private final List branches;
  private final boolean allowForcePush;

  private ComboBase targetRemoteChooser;
  private AgreementEditor forcePushButton;
  /**
   * Snapshot fields written by storeSelection, so the choices stay readable after the widgets are
   * gone.
   */
  private LocalBranchData targetRemote;
  private boolean forcePushSelected;
  private AgreementEditor removeBranchesButton;
  private boolean removeBranchesSelected;

  /**
   * Static so the force checkbox can be built for any composite. Selecting it asks for
   * confirmation, and any result other than 2 unticks it. Unticking never asks.
   */
  @NotNull
  public static AgreementEditor createForcePushButton(Composite composite, DialogParent parent)
  {
    AgreementEditor button = new AgreementEditor(PushTexts.getForcePushLabel(), composite);
    button.addListener(event ->
    {
      if (!button.isSelected()) return;

      new ConfirmDialog("sgPushToRemoteResetTargetBranches", PushTexts.getPushToName(), "Do you really want to reset the target remote branches?",
          "Forcing push will overwrite branches and their commits in the target remote which will be lost afterwards.", "Force Push", true, parent)
          .open(result ->
          {
            if (result != 2)
              button.setSelected(false);
          });
    });
    return button;
  }

  public PushToRemoteAction(@NotNull RemoteRefName remote, @NotNull List branches, boolean allowForcePush, @NotNull DialogParent parent)
  {
    super(SWT.SHEET | SWT.DIALOG_TRIM, "sgPushToRemote", "Push '" + remote.getName() + "' branches to another remote",
        "All branches of '" + remote.getName() + "' (as locally represented by the corresponding remote branches) will be pushed to the target repository."
        , Icons.getPushIcon(), parent);

    this.allowForcePush = allowForcePush;
    // The list precondition is checked before the field is set, so the combo never starts empty.
    Assertions.assertTrue(branches.size() >= 1);
    this.branches = branches;

    this.setTitle(PushTexts.getPushToName());
    this.getOkButton().setText(PushTexts.getPushActionName());
  }

  @Override
  @NotNull
  protected Control createControl(@NotNull Composite composite)
  {
    Composite panel = Widgets.createPanel(composite);

    targetRemoteChooser = RemoteSupport.createRemoteCombo(PushTexts.getTargetRepositoryLabel(), panel);
    targetRemoteChooser.setItems(branches);

    // Without force permission the button is never created and forcePushButton stays null. Later
    // code tests for null instead of rereading allowForcePush.
    if (allowForcePush)
      forcePushButton = createForcePushButton(panel, getParentDialog());

    removeBranchesButton = new AgreementEditor(PushTexts.getPruneRemoteLabel(), panel);
    // Same confirm-or-untick pattern as the force box, so removal stays selected only after the
    // user confirms.
    removeBranchesButton.addListener(event ->
    {
      if (!removeBranchesButton.isSelected()) return;

      new ConfirmDialog("sgPushToRemoteRemoveTargetBranches", PushTexts.getPushToName(), "Do you really want to remove target remote branches?",
          "Removed branches and their commits in the target remote which will be lost afterwards.", "Remove", true, getParentDialog())
          .open(result ->
          {
            if (result != 2)
              removeBranchesButton.setSelected(false);
          });
    });

    // Each input also notifies the inherited listener, so the base dialog hears every change to
    // the combo and both boxes.
    targetRemoteChooser.addListener(listener);
    if (forcePushButton != null)
      forcePushButton.addListener(listener);

    removeBranchesButton.addListener(listener);

    GridBuilder grid = GridBuilder.create(panel);
    grid.reset();
    grid.expandColumns();
    grid.fillRows();

    grid.add(targetRemoteChooser.getControl(), grid.currentRow(), 0);
    grid.nextRow();

    // The force row is added only when the button exists. The prune box then takes the next row,
    // spanning one row and three columns.
    if (forcePushButton != null)
    {
      grid.add(forcePushButton, grid.currentRow(), 0, 1, 3);
      grid.endRow();
    }

    grid.add(removeBranchesButton, grid.currentRow(), 0, 1, 3);

    return panel;
  }

  @Override
  protected void storeSelection()
  {
    // The combo was filled with a raw list of LocalBranchData, hence the cast.
    targetRemote = (LocalBranchData) targetRemoteChooser.getSelectedItem();

    // A missing force button counts as not selected, so force can only be true when it was offered
    // and confirmed.
    forcePushSelected = forcePushButton != null && forcePushButton.isSelected();
    removeBranchesSelected = removeBranchesButton.isSelected();

    // Fields are stored before the base class finishes its own selection handling.
    super.storeSelection();
  }

  @NotNull
  public LocalBranchData getTargetRemote()
  {
    // Returns the combo selection captured by storeSelection; read it only after that call.
    return targetRemote;
  }

  public boolean isForcePushSelected()
  {
    return forcePushSelected;
  }

  public boolean isRemoveBranchesSelected()
  {
    return removeBranchesSelected;
  }
}
