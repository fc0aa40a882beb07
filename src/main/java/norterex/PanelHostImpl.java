package norterex;

import com.miratra.norterex.RepoContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The branches panel of a log window: double-click checks out, and in expert mode the two further
 * panel actions merge and rebase.
 */
public final class PanelHostImpl extends ActionPanel {
    @NotNull
    private final ViewContext viewContext;
    @NotNull
    private final Commit2 commit;
    @Nullable
    private final ProviderView providerView;
    @NotNull
    private final RepoView repoView;
    @NotNull
    private final RepoContext repoContext;
    @NotNull
    private final BranchActionFactory branchActions;

    public PanelHostImpl(@NotNull ViewContext viewContext, @NotNull Commit2 commit, @Nullable ProviderView providerView,
                         @NotNull ActionMap actionContext, @NotNull RepoView repoView, @NotNull RepoContext repoContext,
                         @NotNull BranchActionFactory branchActions, boolean expertMode) {
        super("branches", PanelStyle.FRAMED);
        this.viewContext = viewContext;
        this.commit = commit;
        this.providerView = providerView;
        this.repoView = repoView;
        this.repoContext = repoContext;
        this.branchActions = branchActions;
        bind(ActionSet2.MAIN, actionContext.getAction(CommandIds.checkout));
        if (expertMode) {
            bind(ActionSet2.FIRST, actionContext.getAction(CommandIds.merge));
            bind(ActionSet2.SECOND, actionContext.getAction(CommandIds.rebaseHeadTo));
        }
    }

    private void bind(@NotNull Action key, @Nullable ActionBase action) {
        if (action != null) {
            setAction(key, action);
        }
    }
}
