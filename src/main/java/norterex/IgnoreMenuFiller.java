/*
 * Fills the ignore tree's context menu. The dialog passes Reveal, which may be null and is then
 * skipped, as the first action, and Copy Path, which is always added, as the second.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class IgnoreMenuFiller extends MenuFiller {
  final ToolAction okAction;
  final ToolAction cancelAction;
  final IgnoreEditDialog dialog;

  IgnoreMenuFiller(IgnoreEditDialog dialog, ToolAction okAction, ToolAction cancelAction) {
    this.dialog = dialog;
    this.okAction = okAction;
    this.cancelAction = cancelAction;
  }

  @Override
  protected void addButtons(@NotNull ActionMenuBuilder builder) {
    if (okAction != null) {
      builder.addItem(okAction);
    }

    builder.addItem(cancelAction);
  }
}
