/*
 * Builds a group of five reset-mode buttons plus one checkbox, and remembers the choice as an
 * integer preference under "git.reset". createPanel must run before getResetMode or isAdvanced,
 * because those read the widgets it creates. createPanel restores the last stored choice, and
 * getResetMode writes the new one back.
 */
package norterex;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Creates the panel with reset mode selection options.
 */
final class ResetModePanel {
  /**
   * Preference store that holds the last chosen mode index.
   */
  private final Preferences settings;
  private ChoiceEditor softButton;
  private ChoiceEditor mixedButton;
  private ChoiceEditor hardButton;
  private ChoiceEditor keepButton;
  private ChoiceEditor mergeButton;
  private AgreementEditor advancedCheckBox;

  public ResetModePanel(Preferences settings) {
    this.settings = settings;
  }

  public GridBuilder createPanel(Composite parent, TabOrderGroup group) {
    EditorGroup g = new EditorGroup();
    softButton = new ChoiceEditor(ResetMessages.getMixedDescription(), g, parent);
    mixedButton = new ChoiceEditor(ResetMessages.getSoftDescription(), g, parent);
    hardButton = new ChoiceEditor(ResetMessages.getHardDescription(), g, parent);
    keepButton = new ChoiceEditor(ResetMessages.getKeepDescription(), g, parent);
    mergeButton = new ChoiceEditor(ResetMessages.getMergeDescription(), g, parent);

    // select the last used mode
    int resetMode = settings.getInt("git.reset", 0);
    if (resetMode == 0) {
      softButton.select();
    } else if (resetMode == 2) {
      hardButton.select();
    } else if (resetMode == 3) {
      keepButton.select();
    } else if (resetMode == 4) {
      mergeButton.select();
    } else { // default
      mixedButton.select();
    }

    advancedCheckBox = new AgreementEditor(ResetMessages.getLineEndingsDescription(), parent);
    // The checkbox is enabled only while hardButton is selected.
    EnablementRules.enableWhenSelected(hardButton, new EnablementTarget[] {EnablementRules.target(advancedCheckBox)});

    softButton.setFocusGroup(group);
    mixedButton.setFocusGroup(group);
    hardButton.setFocusGroup(group);
    keepButton.setFocusGroup(group);
    mergeButton.setFocusGroup(group);
    advancedCheckBox.addToFocusGroup(group);

    // Two columns, an indent column and a fill column: each button spans both, and its description
    // sits in column 1 under the button text.
    GridBuilder layout = new GridBuilder(parent);
    layout.addIndentColumn();
    layout.addFillColumn();

    layout.addSpanning(softButton, layout.fillHorizontal(), 0, 1, 2);
    layout.addRow();
    layout.add(FieldFactory.create(ResetMessages.getStagedChangesWarning(), ResourceManager.getInstance().getSmallFont(), parent),
      layout.fillHorizontal(), 1);

    layout.addSeparatorRow();

    layout.addSpanning(mixedButton, layout.fillHorizontal(), 0, 1, 2);
    layout.addRow();
    layout.add(FieldFactory.create(ResetMessages.getIndexChangesDescription(), ResourceManager.getInstance().getSmallFont(), parent),
      layout.fillHorizontal(), 1);

    layout.addSeparatorRow();

    layout.addSpanning(hardButton, layout.fillHorizontal(), 0, 1, 2);
    layout.addRow();
    layout.add(FieldFactory.create(ResetMessages.getLocalLossWarning(), ResourceManager.getInstance().getSmallFont(), parent),
      layout.fillHorizontal(), 1);

    // The checkbox sits in the indented column under the hard-reset warning, next to the option
    // that enables it.
    layout.addRow();
    layout.add(advancedCheckBox.getControl(), layout.fillHorizontal(), 1);

    layout.addSeparatorRow();

    layout.addSpanning(keepButton, layout.fillHorizontal(), 0, 1, 2);
    layout.addRow();
    layout.add(FieldFactory.create(ResetMessages.getKeepHardDescription(), ResourceManager.getInstance().getSmallFont(), parent),
      layout.fillHorizontal(), 1);

    layout.addSeparatorRow();

    layout.addSpanning(mergeButton, layout.fillHorizontal(), 0, 1, 2);
    layout.addRow();
    layout.add(FieldFactory.create(ResetMessages.getHardMergeDescription(), ResourceManager.getInstance().getSmallFont(), parent),
      layout.fillHorizontal(), 1);

    return layout;
  }

  @NotNull
  public ResetMode getResetMode() {
    ResetMode resetMode;

    // Buttons map to modes and stored indices as follows: softButton gives MIXED and 0,
    // mixedButton SOFT and 1, hardButton HARD and 2, keepButton KEEP and 3, mergeButton MERGE and
    // 4. Each call writes the preference, so reading the mode also changes the remembered choice.
    if (softButton.isSelected()) {
      resetMode = ResetMode.MIXED;
      settings.putInt("git.reset", 0);
    } else if (mixedButton.isSelected()) {
      resetMode = ResetMode.SOFT;
      settings.putInt("git.reset", 1);
    } else if (hardButton.isSelected()) {
      resetMode = ResetMode.HARD;
      settings.putInt("git.reset", 2);
    } else if (keepButton.isSelected()) {
      resetMode = ResetMode.KEEP;
      settings.putInt("git.reset", 3);
    } else if (mergeButton.isSelected()) {
      resetMode = ResetMode.MERGE;
      settings.putInt("git.reset", 4);
    } else {
      // Reached only if no button is selected; the caller gets an unchecked WrappedException.
      throw new WrappedException();
    }

    return resetMode;
  }

  public boolean isAdvanced() {
    return advancedCheckBox.isSelected();
  }
}
