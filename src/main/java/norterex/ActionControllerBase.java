package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action on the selection of a repository window: enabled while {@link #accepts} allows the
 * window's context, and performing on it when run. Subclasses call {@link #init()} once their
 * fields are set.
 */
public abstract class ActionControllerBase extends ActionBase {
    @NotNull
    protected final ActionContext context;
    @NotNull
    final ActionHost host;

    protected ActionControllerBase(@NotNull ActionContext context, @NotNull ActionHost host) {
        this.context = context;
        this.host = host;
    }

    /**
     * True if operations may run on the repository; else the user is told why not.
     */
    public static boolean isAllowed(@NotNull RepositoryRoot root, @NotNull DialogParent parent) {
        if (root.getValidity() == RootValidity.VALID) {
            return true;
        }
        Dialogs.showError("sgRepositoryNotValid", "Invalid Repository",
                "The repository '" + root.getPath() + "' is not valid (" + root.getValidity() + ").",
                "Please check the repository in the file system.", false, parent);
        return false;
    }

    protected abstract boolean accepts(@NotNull GenericNode node);

    protected abstract void performOn(@NotNull Object obj);

    /** Reads the first enabled state from the context and follows its changes. */
    protected final void init() {
        ((GenericNode) (Object) context).addListener(this::updateState);
        updateState();
    }

    public final void updateState() {
        setEnabled(accepts((GenericNode) (Object) context));
    }

    @Override
    protected void execute() {
        if (accepts((GenericNode) (Object) context)) {
            performOn(context);
        }
    }
}
