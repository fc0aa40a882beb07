/*
 * Handles the answer to the replace-message question in the commit dialog: it stores whether to
 * keep asking and, on confirmation, runs the replacement.
 */
package norterex;

class ReplaceWarningOption extends Task {
  final CommitDialog owner;
  final String optionName;
  final ConfirmDialog dialog;
  final Runnable onReplace;

  ReplaceWarningOption(CommitDialog owner, String optionName, ConfirmDialog dialog, Runnable onReplace) {
    this.owner = owner;
    this.optionName = optionName;
    this.dialog = dialog;
    this.onReplace = onReplace;
  }

  @Override
  public void handleOption(final int opt) {
    // For any chosen option the setting is stored as the inverse of the checkbox, before the
    // superclass dispatches the option.
    owner.uiSettings.setBoolean(optionName, !dialog.isCheckboxSelected());
    super.handleOption(opt);
  }

  @Override
  protected void onConfirm() {
    onReplace.run();
  }
}
