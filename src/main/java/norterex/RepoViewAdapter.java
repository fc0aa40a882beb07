/*
 * Lets a commit editor refresh a repository window: it asks the window for its refreshable and
 * refreshes everything, doing nothing when there is none.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A repository window seen by a commit editor.
 */
public final class RepoViewAdapter implements ViewAdapter {
    @NotNull
    private final RepoView view;

    public RepoViewAdapter(@NotNull RepoView view) {
        this.view = view;
    }

    @Override
    public void refresh() {
        final Refreshable refreshable = view.getRefreshable();
        if (refreshable != null) {
            refreshable.refreshAll();
        }
    }
}
