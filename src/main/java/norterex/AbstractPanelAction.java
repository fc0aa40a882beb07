package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Branch panel action that is enabled when the selection can be rebased and the target accepts
 * it.
 */
public abstract class AbstractPanelAction extends AbstractBranchPanelAction {

    protected AbstractPanelAction(@NotNull BranchPanelModel model, @NotNull RepoView repository) {
        super(model, repository);
    }

    /**
     * Whether the model has something selected that can be rebased.
     */
    protected abstract boolean canRebase(@NotNull GenericNode model);

    /**
     * Whether the selection may be rebased onto the target.
     */
    protected abstract boolean canRebaseTo(@NotNull Object model);

    protected abstract void performRebase(@NotNull Object model);

    protected final void initialize() {
        init();
    }

    @Override
    protected final boolean accepts(@NotNull GenericNode node) {
        return canRebase(node) && canRebaseTo(node);
    }

    @Override
    protected final void perform(@NotNull Object model) {
        performRebase(model);
    }
}
