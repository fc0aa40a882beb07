/*
 * Asks for reset options for one commit. The dialog shows a ResetModePanel built from the
 * preferences. When settings are saved, it copies the chosen mode and the panel's advanced flag
 * into fields that the reset task reads afterwards.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.eclipse.swt.SWT;

public final class ResetAdvancedDialog extends SettingsDialog {
  
  private final ResetModePanel optionsPanel;
  
  private ResetMode resetMode;
  private boolean updateIndex;

  public ResetAdvancedDialog(@NotNull CommitId commit, @NotNull Preferences preferences, @NotNull DialogParent parent) {
    // The title names the target by its shortened commit id.
    super(SWT.SHEET | SWT.DIALOG_TRIM, "sgResetAdv", "Reset to commit " + CommitIds.shorten(commit),
            "Reset the current branch head to the selected commit and optionally update Index and working tree.",
            Icons.getResetIcon(), parent);

    optionsPanel = new ResetModePanel(preferences);
    
    setHelpContext(ResetMessages.getHelpKey());

    Header header2 = getHeader();
    header2.setTitle(ResetMessages.getResetTitle());
  }

  @NotNull
  @Override
  protected Control createControl(@NotNull Composite parent2) {
    Composite panel = SwtUtils.createComposite(parent2);

    optionsPanel.createPanel(panel, focusGroup).build();

    return panel;
  }

  @Override
  protected void saveSettings() {
    resetMode = optionsPanel.getResetMode();
    updateIndex = optionsPanel.isAdvanced();
    super.saveSettings();
  }

  @NotNull
  public ResetMode getResetMode() {
    return resetMode;
  }

  public boolean getUpdateIndex() {
    return updateIndex;
  }
}
