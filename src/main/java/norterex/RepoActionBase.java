package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An action on the commit selection of a log window: enabled for the prepared selection if the
 * subclass allows it, and run for that selection on the repository root of the window's context.
 */
public abstract class RepoActionBase extends AbstractRepoAction {
    private final boolean multiSelection;
    @Nullable
    private ChangeKind changeType;
    @Nullable
    private LogWindowSelectionModel item;
    private boolean enabled;
    @Nullable
    private String description;

    protected RepoActionBase(boolean multiSelection, @NotNull RepoView repoView, @Nullable String title, @Nullable String description,
                             @Nullable String helpKey) {
        super(repoView);
        this.multiSelection = multiSelection;
        if (title != null) {
            setTitle(title);
        }
        this.description = description;
    }

    protected abstract boolean isEnabled(@NotNull LogWindowSelectionModel item);

    protected abstract void perform(@NotNull RepoRoot root, @NotNull LogWindowSelectionModel item);

    /** Prepares the action for the selection, before it is shown. */
    @Override
    public void prepare(@NotNull LogWindowSelectionModel item) {
        this.item = item;
        this.enabled = isEnabled(item);
    }

    /** Whether the action is enabled for the prepared selection. */
    public final boolean isEnabled() {
        return item != null && enabled;
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        return isEnabled();
    }

    /** Runs the action for the prepared selection on the repository of the context. */
    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode root = context.getFileNode();
        if (root != null) {
            run(root);
        }
    }

    /** Runs the action for the prepared selection on the given repository root. */
    public final void run(@NotNull RepoRoot root) {
        if (isEnabled()) {
            perform(root, item);
        }
    }

    public final boolean isMultiSelection() {
        return multiSelection;
    }

    @NotNull
    protected final RepoView getRepoView() {
        return view;
    }

    /** The label of the action's entry. */
    protected final void setTitle(@NotNull String title) {
        setText(title);
    }

    @Nullable
    public final String getDescription() {
        return description;
    }

    /** The kind of change the action makes to the repository. */
    protected final void setChangeType(@NotNull ChangeKind changeType) {
        this.changeType = changeType;
    }

    @Nullable
    public final ChangeKind getChangeType() {
        return changeType;
    }
}
