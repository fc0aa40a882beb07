package norterex;

import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;

/**
 * Double click on a branch of a Mercurial project window's branches view: checks the branch out in
 * the selected repositories, if the window's checkout action allows it now.
 */
public final class BranchActionHandler implements Runnable {
    @NotNull
    private final RepositoryPanel panel;
    @NotNull
    private final Supplier<Set> repositories;
    @NotNull
    private final ActionMap branchContext;

    public BranchActionHandler(@NotNull RepositoryPanel panel, @NotNull Supplier repositories, @NotNull ActionMap branchContext) {
        this.panel = panel;
        this.repositories = repositories;
        this.branchContext = branchContext;
    }

    @Override
    public void run() {
        // Nothing to check out while no repository is selected or the window is busy.
        if (repositories.get().isEmpty() || panel.hasRunningTasks()) {
            return;
        }
        final ActionBase checkout = branchContext.getAction(CommandIds.checkout);
        if (checkout != null) {
            checkout.invoke();
        }
    }
}
