package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Check for New Version: asks the update manager, off the UI thread, whether a newer build of the
 * update channel is available; the user is told the result either way.
 */
final class CheckForNewVersionAction extends ActionBase {
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.update");

    private final UpdateManager store;
    private final DialogParent parent;

    CheckForNewVersionAction(@NotNull UpdateManager store, @NotNull UpdateContext context, @NotNull DialogParent parent) {
        this(store, context, parent, "Check for New Version...");
    }

    CheckForNewVersionAction(@NotNull UpdateManager store, @NotNull UpdateContext context, @NotNull DialogParent parent, @NotNull String text) {
        super(text);
        this.store = store;
        this.parent = parent;
    }

    @Override
    protected void execute() {
        store.setInteractive(true);
        store.getUpdateLog().getExecutor().execute(() -> store.check(LOG, parent));
    }
}
