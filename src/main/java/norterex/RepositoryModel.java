/*
 * Model behind a repository tree view that keeps a RefSummary of the view's selected refs and open
 * repositories. The summary is rebuilt whenever the view fires a tree event or the registered
 * grouping listener reports a change. Every action invocation is also counted in UsageStats.
 * Without a view the summary is EMPTY.
 */
package norterex;

import java.util.HashSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepositoryModel extends GenericNode {
    private final TreeViewer view;
    @NotNull
    private final UsageStats preferences;
    /**
     * A single listener instance serves every grouping passed to addListener, and removeListener
     * unregisters it from the grouping it is given.
     */
    private final RepositoryTreeListener listener;
    /**
     * Starts as EMPTY, so getState returns a summary even before the first update.
     */
    private RefSummary state = RefSummary.EMPTY;

    protected RepositoryModel(@Nullable TreeViewer view, @NotNull UsageStats preferences) {

        if (preferences == null) {
            throwNullViolation(0);
        }

        this.view = view;
        this.preferences = preferences;
        this.listener = new RepositoryModelListener(this);
        if (view != null) {
            // Every tree event rebuilds the summary.
            view.addTreeListener(table -> updateState());
        }
    }

    @Override
    public void updateState() {

        // A disposed view keeps the last summary and skips super.updateState as well.
        if (view != null && view.isDisposed()) {
            return;
        }

        HashSet allRefs = new HashSet<>();
        HashSet activeRefs = new HashSet<>();
        if (view != null) {
            // collectSelected fills both sets, which then go into the new summary together with
            // the view's open repositories.
            view.collectSelected(allRefs, activeRefs);
            this.state = new RefSummary(allRefs, activeRefs, view.getOpenRepositories());
        } else {
            this.state = RefSummary.EMPTY;
        }
        // Runs after the summary has been replaced, so getState during this call already returns
        // the new one.
        super.updateState();
    }

    @Override
    protected void onAction(@NotNull Action action) {

        if (action == null) {
            throwNullViolation(1);
        }
        super.onAction(action);

        // Recorded after the superclass has handled the action; an action with id X is counted as
        // action.X.
        this.preferences.recordInvocation("action." + action.getId());
    }

    /**
     * Whether the window of this model shows repositories: its view is not disposed and has some
     * open.
     */
    public boolean isActive() {
        return view != null && !view.isDisposed() && !view.getOpenRepositories().isEmpty();
    }

    /**
     * The operation state (merging, rebasing, ...) of the repository the model's actions work on;
     * a model that tells none of its repositories' states answers NORMAL.
     */
    @NotNull
    public RepositoryState getRepositoryState() {
        return RepositoryState.NORMAL;
    }

    @NotNull
    public final RefSummary getState() {
        RefSummary state = this.state;
        if (state == null) {
            throwNullViolation(2);
        }
        return state;
    }

    public final void addListener(@NotNull RepositoryGrouping repo) {
        if (repo == null) {
            throwNullViolation(3);
        }
        repo.addListener(this.listener);
    }

    public final void removeListener(@NotNull RepositoryGrouping repo) {
        if (repo == null) {
            throwNullViolation(4);
        }
        repo.removeListener(this.listener);
    }

    /**
     * Code 2 is the getState return check and throws IllegalStateException; codes 1, 3 and 4
     * report argument 0 and any other code reports argument 1, both as IllegalArgumentException.
     */
    private static void throwNullViolation(int i) {

        String s;
        Object[] os = new Object[1];
        switch (i) {
            case 2:
                s = "@NotNull method must not return null";
                break;
            default:
                s = "Argument %s for @NotNull parameter must not be null";
        }

        switch (i) {

            case 1:
            case 3:
            case 4:
                os[0] = "0";
                break;
            case 2:
                break;
            default:
                os[0] = "1";
        }

        String s1 = String.format(s, os);

        RuntimeException e;
        switch (i) {
            case 2:
                e = new IllegalStateException(s1);
                break;
            default:
                e = new IllegalArgumentException(s1);
        }

        throw e;
    }
}
