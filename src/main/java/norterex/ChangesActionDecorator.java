/*
 * Builds a change table's context menu. When a show-changes action was supplied, it becomes the
 * default item and the empty state is refreshed before the base class adds its items.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ChangesActionDecorator extends DecoratorBase {
  final ActionBase action;
  final SelectableChangeTable owner;

  ChangesActionDecorator(SelectableChangeTable owner, FileTable table, RowHook hook, ActionBase action) {
    super(table, hook);
    this.owner = owner;
    this.action = action;
  }

  @Override
  protected void decorate(@NotNull ActionMenuBuilder builder) {
    if (this.action != null) {
      builder.addDefaultItem(this.action);
      builder.refreshEmptyState();
    }

    super.decorate(builder);
  }
}
