package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the push action needs from its window: the stored branch name choices, the site to run
 * and show its dialogs in, and the UI context for the dialogs.
 */
public final class PushHost {

    @NotNull
    final BranchNameFieldFactory branchNameFactory;
    @NotNull
    final OperationSite site;
    @NotNull
    final UiContext uiContext;

    public PushHost(@NotNull BranchNameFieldFactory branchNameFactory, @NotNull OperationSite site, @NotNull UiContext uiContext) {
        this.branchNameFactory = branchNameFactory;
        this.site = site;
        this.uiContext = uiContext;
    }
}
