package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action on an action target: offered while {@link #isEnabled} accepts the target, enabled
 * while {@link #canDrop} also does, and performed on the target when run. Subclasses call
 * {@link #initialize()} once their fields are set.
 */
public abstract class TargetAction extends ActionBase {

    @NotNull
    protected final ActionTarget target;
    @NotNull
    protected final ActionOptions options;

    protected TargetAction(@NotNull ActionTarget target, @NotNull ActionOptions options) {
        this.target = target;
        this.options = options;
    }

    /** Whether the action applies to the target at all. */
    protected abstract boolean isEnabled(@NotNull GenericNode node);

    /** Whether the applicable action may run now; by default whenever it applies. */
    protected boolean canDrop(@NotNull Object node) {
        return true;
    }

    protected abstract void actionPerformed(@NotNull Object node);

    /** The text that explains the action, shown as its tooltip. */
    public void setHelpText(String text) {
        setToolTip(text);
    }

    /**
     * The repository of the graph must have been loaded; otherwise the user is told so.
     */
    protected boolean checkPrerequisites(@NotNull RepositoryGraph graph, @NotNull DialogParent parent) {
        if (graph.getRepository() == null) {
            Dialogs.showWarning(null, getText(), "The repository has not been loaded yet.", null, false, parent);
            return false;
        }
        return true;
    }

    /** Reads the first state from the target and follows its changes. */
    protected final void initialize() {
        ((GenericNode) (Object) target).addListener(this::updateState);
        updateState();
    }

    public final void updateState() {
        final GenericNode node = (GenericNode) (Object) target;
        final boolean applicable = isEnabled(node);
        setVisible(applicable);
        setEnabled(applicable && canDrop(node));
    }

    @Override
    protected void execute() {
        final GenericNode node = (GenericNode) (Object) target;
        if (isEnabled(node) && canDrop(node)) {
            actionPerformed(node);
        }
    }
}
