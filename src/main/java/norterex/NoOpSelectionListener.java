/*
 * Result listener that ignores every reported repository and commit and only hands back, as its
 * shell, the dialog parent given at construction.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NoOpSelectionListener implements RewriteResultListener {

    private final DialogParent shell;

    protected NoOpSelectionListener( DialogParent context ) {
        this.shell = context;
    }

    @Override
    public void onResult( @NotNull RootedRepository selectedRepo, @Nullable CommitId selectedCommit ) {

    }

    @Override
    public DialogParent getShell() {
        return this.shell;
    }
}
