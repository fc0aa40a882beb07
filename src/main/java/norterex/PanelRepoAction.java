package norterex;

import java.util.function.Consumer;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

/**
 * Lets a repository action run in a repository tab, as {@link ActionWrapper} does in a log window:
 * it is enabled while the action accepts the tab's context, follows the selection of the tab's
 * panel, and runs the action with the context.
 */
final class PanelRepoAction extends BranchPanelModelBase<BranchPanelModel> {
    private final ActionContext context;
    private final Predicate<ActionContext> enabled;
    private final Consumer<ActionContext> action;

    PanelRepoAction(@NotNull BranchPanelModel panel, @NotNull ActionContext context, @NotNull AbstractRepoAction action) {
        this(panel, context, c -> action.isVisible(c) && action.isEnabled(c), action::perform);
    }

    PanelRepoAction(@NotNull BranchPanelModel panel, @NotNull ActionContext context, @NotNull Predicate<ActionContext> enabled,
                    @NotNull Consumer<ActionContext> action) {
        super(panel);
        this.context = context;
        this.enabled = enabled;
        this.action = action;
        init();
    }

    @Override
    protected boolean accepts(@NotNull GenericNode node) {
        return enabled.test(context);
    }

    @Override
    protected void perform(@NotNull Object model) {
        action.accept(context);
    }
}
