package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Context menu of a change table without check boxes: the action is the default item.
 */
final class ChangesFallbackAction extends DecoratorBase {
    @NotNull
    private final ActionBase action;

    ChangesFallbackAction(@NotNull SelectableChangeTable owner, @NotNull ActionBase action) {
        super(owner.table, null);
        this.action = action;
    }

    @Override
    protected void decorate(@NotNull ActionMenuBuilder builder) {
        builder.addDefaultItem(action);
        super.decorate(builder);
    }
}
