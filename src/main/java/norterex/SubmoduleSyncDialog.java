/*
 * SWT dialog for submodule sync that shows a checkable panel and remembers its state.
 * createControl builds the panel. onDialogClosed copies the panel's checked state into confirmed
 * before the base close handling runs, so isConfirmed only reflects the user's choice after the
 * dialog has closed.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.eclipse.swt.SWT;

final class SubmoduleSyncDialog extends SettingsDialog
{
  private final String submodulePath;
  private SubmoduleSyncPanel panel;
  /**
   * Stays false until onDialogClosed runs.
   */
  private boolean confirmed;

  public SubmoduleSyncDialog(String title, String desistence, String submodulePath, @NotNull DialogParent parent)
  {
    super(SWT.DIALOG_TRIM, "sgSubmoduleSync", title, desistence, parent);
    this.submodulePath = submodulePath;
    setWindowTitle(SubmoduleTexts.getSynchronizeSubmodulesName());
    getButtons().setOkLabel(SubmoduleStrings.getSyncButtonName());
  }

  @NotNull
  @Override
  protected Control createControl(@NotNull Composite parent)
  {
    Composite composite = Layouts.createComposite(parent);
    panel = new SubmoduleSyncPanel(submodulePath, composite);
    GridBuilder.apply(panel.getControl());
    panel.setFocusGroup(TabOrderGroup.create());
    return composite;
  }

  @Override
  protected void onDialogClosed()
  {
    // panel is assigned in createControl, so this relies on the control having been created before
    // the dialog closes.
    confirmed = panel.isChecked();
    super.onDialogClosed();
  }

  public boolean isConfirmed()
  {
    return confirmed;
  }
}
