package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Check for Latest Build: like the version check, but looks at the builds of the running
 * version's channel.
 */
final class CheckForLatestBuildAction extends ActionBase {

    private final CheckForNewVersionAction check;

    CheckForLatestBuildAction(@NotNull UpdateManager store, @NotNull UpdateContext context, @NotNull DialogParent parent, boolean latestBuild) {
        super("Check for Latest Build...");
        this.check = new CheckForNewVersionAction(store, context, parent, latestBuild ? "Check for Latest Build" : "Check for New Version");
    }

    @Override
    protected void execute() {
        check.execute();
    }
}
