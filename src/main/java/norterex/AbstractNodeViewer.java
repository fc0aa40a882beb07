package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A branches view that shows the branch snapshot of one node at a time.
 */
public abstract class AbstractNodeViewer extends BranchViewBase {
    private final RefreshHandler refreshHandler;

    protected AbstractNodeViewer(@NotNull BranchTreeProvider treeProvider, @NotNull SessionContext context, @Nullable ListenerHub hub,
                                 @NotNull ColorProvider colorProvider, @NotNull RefreshHandler refreshHandler) {
        super(treeProvider, context, hub, colorProvider);
        this.refreshHandler = refreshHandler;
    }

    /** Shows the snapshot; null empties the view. */
    protected final void showSnapshot(@Nullable BranchSnapshot snapshot) {
        refreshWith(snapshot);
    }

    @NotNull
    protected final RefreshHandler getRefreshHandler() {
        return refreshHandler;
    }
}
