package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An action on an item of a repository: enabled for the prepared item if the subclass allows
 * it, and run for that item on the repository root it belongs to.
 */
public abstract class RepoActionBase extends ActionBase {
    private final boolean multiSelection;
    private final RepoView repoView;
    @Nullable
    private ChangeKind changeType;
    @Nullable
    private ActionItem item;
    private boolean enabled;

    protected RepoActionBase(boolean multiSelection, @NotNull RepoView repoView, @Nullable String title, @Nullable String description,
                             @Nullable String helpKey) {
        this.multiSelection = multiSelection;
        this.repoView = repoView;
        if (title != null) {
            setTitle(title);
        }
        if (description != null) {
            setDescription(description);
        }
    }

    protected abstract boolean isEnabled(@NotNull ActionItem item);

    protected abstract void perform(@NotNull RepoRoot root, @NotNull ActionItem item);

    /** Prepares the action for the item, before it is shown. */
    public void prepare(@NotNull ActionItem item) {
        this.item = item;
        this.enabled = isEnabled(item);
    }

    /** Whether the action is enabled for the prepared item. */
    public final boolean isEnabled() {
        return item != null && enabled;
    }

    /** Runs the action for the prepared item on the item's repository root. */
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
        return repoView;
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
