package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Check for New Version: asks for updates of the installed release. No update server is reached
 * by this build, so the user is told which version runs and that no newer one is known.
 */
final class CheckForNewVersionAction extends ActionBase {

    private final UpdateManager store;
    private final UpdateContext context;
    private final DialogParent parent;

    CheckForNewVersionAction(@NotNull UpdateManager store, @NotNull UpdateContext context, @NotNull DialogParent parent) {
        this(store, context, parent, "Check for New Version...");
    }

    CheckForNewVersionAction(@NotNull UpdateManager store, @NotNull UpdateContext context, @NotNull DialogParent parent, @NotNull String text) {
        super(text);
        this.store = store;
        this.context = context;
        this.parent = parent;
    }

    @Override
    protected void execute() {
        final VersionInfo version = context.getVersion();
        Dialogs.showInfo("sgUpdateCheck", getText(), "You are running version " + version.getVersion() + " (build " + version.getBuild() + ").",
                "No newer version is known.", false, parent);
    }
}
