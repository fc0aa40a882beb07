/*
 * Asks which untracked files a clean should remove, using two checkboxes prefilled from
 * preferences. On OK it reads both choices, saves them as the next defaults and then closes.
 * Callers read the choices afterwards through the CleanOptions getters.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.eclipse.swt.SWT;

final class CleanWorkingTreeDialog extends SettingsDialog implements CleanOptions {
   /**
    * Holds the "clean.onlyIgnored" and "clean.untrackedDirectories" keys; createContents reads
    * them and okPressed writes them back.
    */
   private final Preferences settings;

   private AgreementEditor onlyIgnoredCheckBox;
   private AgreementEditor untrackedDirsCheckBox;

   /**
    * Set only by okPressed, so both getters return false if the dialog was never confirmed.
    */
   private boolean removeOnlyIgnored;
   private boolean removeUntrackedDirs;


   public CleanWorkingTreeDialog( Preferences settings, @NotNull DialogParent dialogParent) {
      super(SWT.SHEET | SWT.DIALOG_TRIM, "sgClean", "Remove untracked files", "Select which untracked files should be removed.", dialogParent);

      this.settings = settings;

      setShellTitle("Clean Working Tree");
      getOkAction().setLabel("Clean Working Tree");
   }

   @Override
   protected @NotNull Control createContents( @NotNull Composite parent) {
      Composite panel = Widgets.createComposite(parent);

      this.onlyIgnoredCheckBox = new AgreementEditor("Remove only ignored files", panel);
      // When nothing is saved yet, "only ignored" starts ticked and "untracked directories" starts
      // unticked.
      this.onlyIgnoredCheckBox.setSelected(this.settings.getBoolean("clean.onlyIgnored", true));

      this.untrackedDirsCheckBox = new AgreementEditor("Remove untracked directories", panel);
      this.untrackedDirsCheckBox.setSelected(this.settings.getBoolean("clean.untrackedDirectories", false));

      this.onlyIgnoredCheckBox.addListener(this.changeListener);
      this.untrackedDirsCheckBox.addListener(this.changeListener);

      GridBuilder builder = GridBuilder.create(panel);
      builder.addFillColumn();
      builder.add(this.onlyIgnoredCheckBox, builder.addRow(), 0);
      builder.addSmallRowGap();
      builder.add(this.untrackedDirsCheckBox, builder.addRow(), 0);

      return panel;
   }

   @Override
   protected void okPressed() {
      // The values are copied out before super.okPressed closes the dialog, so the getters still
      // work after the widgets are gone.
      this.removeOnlyIgnored = this.onlyIgnoredCheckBox.isSelected();
      this.removeUntrackedDirs = this.untrackedDirsCheckBox.isSelected();

      this.settings.setBoolean("clean.onlyIgnored", this.removeOnlyIgnored);
      this.settings.setBoolean("clean.untrackedDirectories", this.removeUntrackedDirs);

      super.okPressed();
   }


   public boolean isRemoveOnlyIgnored() {
      return this.removeOnlyIgnored;
   }

   public boolean isRemoveUntrackedDirs() {
      return this.removeUntrackedDirs;
   }
}
