package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An action on the selection of a repository window: offered while {@link #isApplicable} allows
 * the window's context, enabled while {@link #isEnabled} does, and performing on the context when
 * run. Subclasses call {@link #init()} once their fields are set.
 */
public abstract class ContextAction extends ActionBase {

    @NotNull
    protected final ActionContext context;
    @NotNull
    protected final ActionEnvironment environment;
    @Nullable
    private KeystrokeBinding filter;

    protected ContextAction(@NotNull ActionContext context, @NotNull ActionEnvironment environment) {
        this.context = context;
        this.environment = environment;
    }

    /**
     * Whether the action applies to the context at all.
     */
    protected abstract boolean isApplicable(@NotNull GenericNode node);

    /**
     * Whether the applicable action may run now; by default whenever it applies.
     */
    protected boolean isEnabled(@NotNull Object context) {
        return true;
    }

    /**
     * Whether the action is shown; by default whenever it applies.
     */
    protected boolean isVisible(@NotNull Object context) {
        return isApplicable((GenericNode) context);
    }

    protected abstract void perform(@NotNull Object context);

    /**
     * The keystroke that runs the action, or null.
     */
    @Nullable
    public KeystrokeBinding getFilter() {
        return filter;
    }

    public void setFilter(@Nullable KeystrokeBinding filter) {
        this.filter = filter;
    }

    /**
     * Reads the first state from the context and follows its changes.
     */
    protected final void init() {
        ((GenericNode) (Object) context).addListener(this::updateState);
        updateState();
    }

    public final void updateState() {
        final GenericNode node = (GenericNode) (Object) context;
        final boolean applicable = isApplicable(node);
        setVisible(applicable && isVisible(node));
        setEnabled(applicable && isEnabled(node));
    }

    @Override
    protected void execute() {
        final GenericNode node = (GenericNode) (Object) context;
        if (isApplicable(node) && isEnabled(node)) {
            perform(node);
        }
    }
}
