package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Decides, for the nodes of a two-sided compare, what the view does after a change.
 */
public abstract class ViewBehaviorBase {
    @NotNull
    protected final DiffPanel leftPanel;
    @NotNull
    protected final DiffPanel rightPanel;
    @NotNull
    protected final PanelsAction panels;

    protected ViewBehaviorBase(@NotNull DiffPanel leftPanel, @NotNull DiffPanel rightPanel, @NotNull PanelsAction panels) {
        this.leftPanel = leftPanel;
        this.rightPanel = rightPanel;
        this.panels = panels;
    }

    protected abstract PostChangeBehavior createBehavior(MergeNodeBase node);
}
