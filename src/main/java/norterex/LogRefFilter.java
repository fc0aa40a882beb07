package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells which refs a log shows: those the repository view resolves to a commit.
 */
final class LogRefFilter implements RefLookup {

    @NotNull
    private final CommitGraphView view;

    private LogRefFilter(@NotNull CommitGraphView view) {
        this.view = view;
    }

    @NotNull
    static LogRefFilter of(@NotNull CommitGraphView view) {
        return new LogRefFilter(view);
    }

    boolean accepts(@NotNull GitRef ref) {
        return view.commitOf(ref) != null;
    }

    /**
     * The refs of the view that resolve to the commit; null when none does.
     */
    @Override
    @Nullable
    public CommitMeta lookup(@NotNull CommitId commit) {
        final List<GitRef> refs = new ArrayList<>();
        for (GitRef ref : view.getFacade().getRefNames()) {
            if (commit.equals(view.commitOf(ref))) {
                refs.add(ref);
            }
        }
        if (refs.isEmpty()) {
            return null;
        }
        return () -> refs;
    }
}
