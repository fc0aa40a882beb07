/*
 * Dialog option handler that records the never-replace checkbox choice for any button and runs the
 * replace action when performed.
 */
package norterex;

class ReplaceMessageOption extends Task {
  final String warningKey;
  final ConfirmDialog dialog;
  final Runnable action;
  final HeadMessageLoader owner;

  ReplaceMessageOption(HeadMessageLoader owner, String warningKey, ConfirmDialog dialog, Runnable action) {
    super();
    this.owner = owner;
    this.warningKey = warningKey;
    this.dialog = dialog;
    this.action = action;
  }

  @Override
  public void handleOption(int buttonId) {
    // The setting stores the inverse of the checkbox; ticking it saves false, so later loads
    // return without replacing or asking.
    owner.settings.setBoolean(warningKey, !dialog.isCheckboxSelected());
    super.handleOption(buttonId);
  }

  @Override
  protected void perform() {
    action.run();
  }
}
