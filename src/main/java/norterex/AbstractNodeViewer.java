package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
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

    /**
     * A double click (or Enter) on a hosting provider's entry offers, through the refresh handler,
     * to review the node's entries (e.g. "2 pull requests") in the Log.
     */
    @Override
    public Control createControl(@NotNull Composite parent) {
        final Control control = super.createControl(parent);
        addSection(() -> {
            final BranchSnapshot snapshot = getSnapshot();
            if (snapshot == null || getItems().stream().noneMatch(PullRequestNode.class::isInstance)) {
                return false;
            }
            final List<PullRequestNode> entries = new ArrayList<>();
            for (Object item : snapshot.getStashes()) {
                if (item instanceof PullRequestNode) {
                    entries.add((PullRequestNode) item);
                }
            }
            if (entries.isEmpty()) {
                return false;
            }
            final ProviderInfo provider = entries.get(0).getKind();
            refreshHandler.handle(entries.size() + " " + (entries.size() == 1 ? provider.getRequestNameInSentence() : provider.getItemsName()));
            return true;
        });
        return control;
    }

    /** Shows the snapshot; null empties the view. */
    protected final void showSnapshot(@Nullable BranchSnapshot snapshot) {
        refreshWith(snapshot);
    }
}
