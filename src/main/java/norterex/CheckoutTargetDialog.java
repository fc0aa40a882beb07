/*
 * Builds a checkout dialog with three mutually grouped choices: check out an existing local
 * branch, create a new local branch (optionally tracking a chosen remote branch), or create no
 * branch and work read-only. createContents builds the widgets, ties each choice checkbox to the
 * controls under it, registers the editors for checking and lays everything out in a grid.
 * checkEditor validates the new-branch name and warns when the chosen local branch is diverged
 * from or behind its target, using the two maps passed in. okPressed stores the outcome in fields
 * that the getters return once the dialog closes. When the new name already exists, okPressed
 * instead opens a confirmation whose OverwriteConfirmAction sets overwriteConfirmed and calls
 * finishOkPressed.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.eclipse.swt.SWT;

final class CheckoutTargetDialog extends AbstractDialog implements CheckingEditor {
   
   /**
    * When empty, the "Checkout local branch" option is never built, so checkoutLocalCheckBox and
    * localBranchCombo stay null and every later use checks for that.
    */
   private final Set localBranches;
   /**
    * A non-empty set selects the "Check out remote branch" title and adds the tracking row; when
    * empty, the default name comes from a plain "branch" ref.
    */
   private final Set remoteBranches;
   /**
    * Keyed by local branch ref; the value is the target it has diverged from. It is looked up
    * before behindTargets, so diverged wins when a branch is in both maps.
    */
   private final Map divergedTargets;
   private final Map behindTargets;
   /**
    * Supplies default branch names, the list of existing refs for the name field, and the lookup
    * that tells okPressed whether a typed name already exists.
    */
   private final RefStore branchModel;
   
   /**
    * These two stay null when localBranches is empty; they are always created together.
    */
   private ChoiceEditor checkoutLocalCheckBox;
   private ComboBase localBranchCombo;
   private ChoiceEditor createLocalCheckBox;
   private FileListPanel localBranchNameField;
   private ChoiceEditor noLocalBranchCheckBox;
   
   /**
    * These two stay null when remoteBranches is empty.
    */
   private AgreementEditor trackRemoteCheckBox;
   private ComboBase remoteBranchCombo;
   
   /**
    * Set by okPressed to the selected local branch, else to the selected remote branch when
    * tracking, else null.
    */
   @Nullable private GitRef checkoutTarget;
   /**
    * Package-visible so OverwriteConfirmAction can set it; okPressed resets it to false on every
    * press.
    */
   boolean overwriteConfirmed;
   private boolean trackingRemote;
   /**
    * Null unless "Create local branch" was selected when OK was pressed.
    */
   @Nullable private String newBranchName;


   public CheckoutTargetDialog(@NotNull Set remoteBranches, @NotNull Set localBranches, @NotNull Map divergedTargets, @NotNull Map behindTargets,
                               @NotNull RefStore branchModel, @NotNull DialogParent parent) {
      // The sheet title depends only on whether any remote branches were passed: one or more gives
      // "Check out remote branch", none gives "Check out commit".
      super(SWT.SHEET | SWT.DIALOG_TRIM | SWT.RESIZE, "sgCheckoutTarget",
            remoteBranches.size() > 0 ? "Check out remote branch" : "Check out commit",
            "Be careful when checking out a commit instead of a local branch: commits on top of a commit can get lost easily.",
            Icons.getCheckoutIcon(), parent);

      setHeaderStyle(FontStyle.dialogHeadline, HeaderOption.remove);

      this.remoteBranches = remoteBranches;
      this.localBranches = localBranches;
      this.divergedTargets = divergedTargets;
      this.behindTargets = behindTargets;
      this.branchModel = branchModel;

      setShellTitle(BranchLabels.getCheckOutLabel());
      getOkAction().setLabel("Checkout");
   }

   @Override
   protected @NotNull Control createContents(@NotNull Composite parent) {
      Composite panel = Widgets.createComposite(parent);

      EditorGroup group = new EditorGroup();

      // The local-checkout option is offered only when there is at least one local branch.
      if (this.localBranches.size() > 0) {
         this.checkoutLocalCheckBox = new ChoiceEditor(LabelUtils.withMnemonic("Checkout local branch"), group, panel);

         this.localBranchCombo = createBranchCombo(this.localBranches, panel);

         // The local branch combo is attached as the checkbox's enablement target, so its state
         // follows that checkbox.
         Editors.attach(this.checkoutLocalCheckBox, new EnablementTarget[]{Editors.wrap(this.localBranchCombo.getEditor())});
      }

      // Always created and placed in the same group as the other choices, so it can be offered
      // even when no local or remote branches exist.
      this.createLocalCheckBox = new ChoiceEditor(LabelUtils.withMnemonic("Create local branch"), group, panel);

      this.localBranchNameField = new FileListPanel(null, panel);
      this.localBranchNameField.setVisibleItemCount(25);

      String defaultLocalBranchName;
      GridBuilder trackOptionsBuilder = null;

      // The tracking row is built only when there are remote branches; otherwise
      // trackRemoteCheckBox and remoteBranchCombo stay null.
      if (this.remoteBranches.size() > 0) {
         this.trackRemoteCheckBox = new AgreementEditor(LabelUtils.withMnemonic("Track remote branch"), panel);

         this.trackRemoteCheckBox.setSelected(true);

         this.remoteBranchCombo = createBranchCombo(this.remoteBranches, panel);

         // Index 0 is safe here because the combo holds every remote branch and this branch runs
         // only when there is at least one; the first item is the first in label-sorted order.
         GitRef firstBranch = (GitRef)this.remoteBranchCombo.getItems().get(0);
         this.remoteBranchCombo.setSelectedItem(firstBranch);
         defaultLocalBranchName = this.branchModel.getRefName(firstBranch);

         // Each time a different remote is picked, the name field is overwritten with the name
         // derived from it, replacing anything the user typed.
         this.remoteBranchCombo.addSelectionListener(editor -> {
            GitRef remoteBranch = (GitRef)this.remoteBranchCombo.getSelectedItem();
            String newLocalBranchName = this.branchModel.getRefName(remoteBranch);
            this.localBranchNameField.setText(newLocalBranchName);
         });

         Editors.attach(this.trackRemoteCheckBox, new EnablementTarget[]{Editors.wrap(this.remoteBranchCombo.getEditor())});

         // A nested grid keeps the tracking checkbox and the remote combo on one row, which is
         // then placed in the field column under the name field.
         trackOptionsBuilder = new GridBuilder(panel);
         trackOptionsBuilder.addRow();
         trackOptionsBuilder.add(this.trackRemoteCheckBox.getControl(), 0, trackOptionsBuilder.addFitColumn(), false, true, false, true);
         trackOptionsBuilder.addColumnGap();

         trackOptionsBuilder.add(this.remoteBranchCombo.getControl(), 0, trackOptionsBuilder.addFillColumn(), false, true, false, true);
      }
      else {
         // With no remote branch to derive from, the default name is built from a placeholder ref
         // called "branch".
         defaultLocalBranchName = this.branchModel.getRefName(GitRef.of("branch"));
      }

      // The field offers all existing refs and starts with the derived default name.
      this.localBranchNameField.setItems(this.branchModel.listRefs(), defaultLocalBranchName);

      // Every typed or pasted text passes through RefNameInputFilter before it reaches the field,
      // so the field only ever holds filtered text.
      this.localBranchNameField.getInputWidget().addVerifyListener(event -> event.text = RefNameInputFilter.filter(event.text));

      // Selecting the default name lets the first keystroke replace it.
      this.localBranchNameField.selectAll();

      this.noLocalBranchCheckBox = new ChoiceEditor("Don't create local branch (just work read-only)", group, panel);

      // Only the child widgets that exist are collected, because the tracking checkbox and remote
      // combo are null when there are no remote branches.
      List childEditors = new ArrayList();
      childEditors.add(Editors.wrap(this.localBranchNameField));
      if (this.trackRemoteCheckBox != null) {
         childEditors.add(Editors.wrap(this.trackRemoteCheckBox));
      }
      if (this.remoteBranchCombo != null) {
         childEditors.add(Editors.wrap(this.remoteBranchCombo.getEditor()));
      }

      // The remote combo is attached both here and to the tracking checkbox, so it is listed under
      // both options.
      Editors.attach(this.createLocalCheckBox, (EnablementTarget[])childEditors.toArray(new EnablementTarget[0]));

      // This must run after every editor above is created, because registerEditors reads the
      // fields and skips those still null.
      registerEditors(getEditorRegistry());

      if (this.checkoutLocalCheckBox != null) {
         this.checkoutLocalCheckBox.addListener(this.changeListener);
      }
      this.createLocalCheckBox.addListener(this.changeListener);
      this.noLocalBranchCheckBox.addListener(this.changeListener);
      if (this.trackRemoteCheckBox != null) {
         this.trackRemoteCheckBox.addListener(this.changeListener);
      }

      GridBuilder builder = GridBuilder.create(panel);

      builder.addFitColumn();
      builder.addColumnGap();
      builder.addFillColumn();

      // Column 0 holds the option checkboxes, column 1 is the gap, and column 2 is the fill column
      // for their fields.
      int fieldColumn = 2;

      if (this.checkoutLocalCheckBox != null && this.localBranchCombo != null) {
         builder.add(this.checkoutLocalCheckBox.getControl(), builder.addRow(), 0, false, true, false, true);

         builder.add(this.localBranchCombo.getControl(), builder.currentRow(), fieldColumn);

         builder.addRowGap();
      }

      builder.add(this.createLocalCheckBox.getControl(), builder.addRow(), 0, false, true, false, true);

      builder.add(this.localBranchNameField.getControl(), builder.currentRow(), fieldColumn);

      if (trackOptionsBuilder != null) {
         builder.addSmallRowGap();

         // The tracking row sits in the field column directly under the branch-name field.
         builder.add(trackOptionsBuilder, builder.addRow(), fieldColumn);
      }

      builder.addRowGap();

      // The read-only option gets its own row at the bottom, starting in column 0.
      builder.add(this.noLocalBranchCheckBox.getControl(), builder.addRow(), 0, 1, 3, false, true, false, false);

      return panel;
   }

   @Override
   public void checkEditor(@NotNull Editor editor) throws ValidationException {
      // A null name from the field is rejected with the message shown to the user.
      if (editor == this.localBranchNameField) {
         String newLocalBranchName = this.localBranchNameField.getValue();
         if (newLocalBranchName == null) {
            throw new ValidationException("Enter the name for the local branch.");
         }
         this.branchModel.deleteRef(newLocalBranchName);
      }
      else if (
         editor == this.checkoutLocalCheckBox ||
         editor == this.createLocalCheckBox ||
         editor == this.noLocalBranchCheckBox ||
         this.localBranchCombo != null && editor == this.localBranchCombo.getEditor()
      ) {
         // Recomputed on every change of a choice or the local combo; it stays null unless local
         // checkout is selected and the branch appears in one of the maps.
         String warning = null;

         if (this.checkoutLocalCheckBox != null && this.checkoutLocalCheckBox.isSelected()) {
            // The combo cannot be null here, because it is created together with
            // checkoutLocalCheckBox. For example, if the selected branch is in both maps, only the
            // "diverged" warning is built, since that map is checked first.
            GitRef local = (GitRef)this.localBranchCombo.getSelectedItem();
            GitRef remote = (GitRef)this.divergedTargets.get(local);
            if (remote != null) {
               warning = "Local branch '" + local.getBranchName() + "' is diverged from checkout target '" + remote.getNameWithoutRemote() + "'.";
            } else {
               remote = (GitRef)this.behindTargets.get(local);
               if (remote != null) {
                  warning = "Local branch '" + local.getBranchName() + "' is behind checkout target '" + remote.getNameWithoutRemote() + "'.";
               }
            }
         }

         // Passing null clears any warning left from an earlier selection.
         this.setWarningMessage(warning);
      }
   }

   @Override
   protected void setInitialFocus() {
      // Focus goes to the local branch combo when that option exists, otherwise to the branch-name
      // field.
      if (this.localBranchCombo != null) {
         this.localBranchCombo.setFocus();
      }
      else {
         this.localBranchNameField.setFocus();
      }
   }

   @Override
   protected void okPressed() {
      // Cleared first so that no target from an earlier press carries over into this one.
      this.checkoutTarget = null;

      this.newBranchName = this.createLocalCheckBox.isSelected() ? this.localBranchNameField.getValue() : null;

      if (this.trackRemoteCheckBox != null) {
         // Tracking counts only when the checkbox is both enabled and ticked; when tracking
         // applies, the selected remote becomes the provisional target.
         this.trackingRemote = this.trackRemoteCheckBox.isEnabled() && this.trackRemoteCheckBox.isSelected();
         if (this.trackingRemote) {
            this.checkoutTarget = (GitRef)this.remoteBranchCombo.getSelectedItem();
         }
      }

      this.overwriteConfirmed = false;

      // Checking out a local branch replaces any remote target set above and closes the dialog at
      // once, without an overwrite check.
      if (this.checkoutLocalCheckBox != null && this.checkoutLocalCheckBox.isSelected() && this.localBranchCombo != null) {
         this.checkoutTarget = (GitRef)this.localBranchCombo.getSelectedItem();
         super.okPressed();
      }
      else if (this.newBranchName != null && this.branchModel.resolveRef(this.newBranchName) != null) {
         ConfirmDialog dialog = new ConfirmDialog(DialogBase.QUESTION,
            "sgCheckoutTargetAlreadyExistsOverwrite", BranchLabels.getCheckOutLabel(), CheckoutMessages.getBranchExistsMessage(this.newBranchName), null,
            CheckoutMessages.getOverwriteButton(), CheckoutMessages.getCancelButton(), true, getParentWindow());
         dialog.open(new OverwriteConfirmAction(this));
      }
      else {
         // No existing ref would be overwritten (or no branch is being created), so the dialog
         // closes directly.
         super.okPressed();
      }
   }

   // Closes the dialog without asking again whether an existing branch may be overwritten.
   void finishOkPressed() {
      super.okPressed();
   }


   @Nullable
   public GitRef getCheckoutTarget() {
      return this.checkoutTarget;
   }

   @Nullable
   public GitRef getLocalBranch() {
      // Wraps the stored name as a branch ref, or returns null when no local branch is being
      // created.
      return this.newBranchName != null ? GitRef.branch(this.newBranchName) : null;
   }

   public boolean isOverwriteConfirmed() {
      return this.overwriteConfirmed;
   }

   public boolean isTrackingRemote() {
      return this.trackingRemote;
   }


   /**
    * Makes this dialog the checker for each existing choice editor, the local combo and the name
    * field; the tracking checkbox and remote combo are not registered.
    */
   private void registerEditors(EditorRegistry registry) {
      if (this.checkoutLocalCheckBox != null) {
         registry.registerCheckingEditor(this.checkoutLocalCheckBox, this);
      }
      if (this.localBranchCombo != null) {
         registry.registerCheckingEditor(this.localBranchCombo.getEditor(), this);
      }
      registry.registerCheckingEditor(this.createLocalCheckBox, this);
      registry.registerCheckingEditor(this.noLocalBranchCheckBox, this);
      registry.registerCheckingEditor(this.localBranchNameField, this);
   }


   /**
    * Sorting uses BranchLabelProvider labels, so the order, and with it the first remote branch
    * used as the default, follows the names without the remote.
    */
   private static ComboBase createBranchCombo(Collection branches, Composite parent) {
      List branchList = CollectionUtils.sortByLabel(branches, new BranchLabelProvider());

      ComboBase branchCombo = new ShortBranchNameCombo(null, parent);
      branchCombo.setItems(branchList);

      return branchCombo;
   }
}
