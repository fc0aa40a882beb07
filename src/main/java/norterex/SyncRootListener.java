/*
 * Root listener that forwards every change notification to RootManager.syncRoots for the affected
 * root, whatever rootsChanged says.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class SyncRootListener extends RootListenerAdapter<RepoModel> {
    final RootManager manager;

    SyncRootListener(RootManager manager) {
        super();
        this.manager = manager;
    }

    @Override
    public void onRootChanged(@NotNull RepoModel composite, boolean rootsChanged) {
        if (composite == null) {
            failNotNull(0);
        }
        this.manager.syncRoots(composite);
    }

    /**
     * Always throws IllegalArgumentException naming argument 0.
     */
    private static void failNotNull(int n) {
        String string = String.format("Argument %s for @NotNull parameter must not be null", "0");
        throw new IllegalArgumentException(string);
    }
}
