/*
 * Fills an action menu with the two text items, then calls refreshEmptyState on the builder, then
 * adds the action, in that fixed order.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ChooserLayout extends MenuFiller {
    final ChooserController owner;
    final TextCommitItem leftItem;
    final TextCommitItem rightItem;
    final ActionBase action;

    ChooserLayout(ChooserController owner, TextCommitItem leftItem, TextCommitItem rightItem, ActionBase actionBase) {
        this.owner = owner;
        this.leftItem = leftItem;
        this.rightItem = rightItem;
        this.action = actionBase;
    }

    @Override
    protected void populate(@NotNull ActionMenuBuilder menuBuilder) {
        if (menuBuilder == null) {
            throw new IllegalArgumentException("Argument 0 for @NotNull parameter must not be null");
        } else {
            menuBuilder.addItem(this.leftItem);
            menuBuilder.addItem(this.rightItem);
            // This runs once both text items are in and before the action is added.
            menuBuilder.refreshEmptyState();
            menuBuilder.addItem(this.action);
        }
    }
}
