package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The working tree model as it was at one time; later refreshes do not change it.
 */
public final class WorkingTreeSnapshot {
    @Nullable
    private final WorkingTreeModel model;

    public WorkingTreeSnapshot(@Nullable WorkingTreeModel model) {
        this.model = model;
    }

    /** The model, null if none was available. */
    @Nullable
    public WorkingTreeModel getModel() {
        return model;
    }
}
