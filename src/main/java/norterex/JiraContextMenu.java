/*
 * Builds the issue table's context menu from the two copy actions it is given, key first and
 * summary second; the owner reference is kept but not used here.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class JiraContextMenu extends MenuFiller {

  final JiraCommitMessageSelect owner;
  final ActionBase copyKeyItem;
  final ActionBase copySummaryItem;

  JiraContextMenu(JiraCommitMessageSelect owner, ActionBase copyKeyItem, ActionBase copySummaryItem) {
    this.owner = owner;
    this.copyKeyItem = copyKeyItem;
    this.copySummaryItem = copySummaryItem;
  }

  @Override
  protected void populateMenu(@NotNull ActionMenuBuilder builder) {
    builder.addItem(copyKeyItem);
    builder.addItem(copySummaryItem);
  }

}
