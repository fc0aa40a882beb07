package norterex;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

/**
 * Debug: creates many tags at the selected commit, to try the log with a large number of refs.
 */
public final class DebugTagsAction extends AbstractCommitAction {
    private final RepoView repoView;

    public DebugTagsAction(@NotNull Commit2 commit, @NotNull RepoView repoView) {
        super(commit);
        this.repoView = repoView;
        setText("Create Many Tags");
    }

    @Override
    protected boolean isAcceptable(@NotNull GenericNode selection) {
        return accepts((Commit2) selection);
    }

    @Override
    protected boolean isMatching(@NotNull Object selection) {
        return accepts((Commit2) selection);
    }

    @Override
    protected void processEntry(@NotNull Object selection) {
        final Commit2 commit = (Commit2) selection;
        final Change change = commit.getPathFilter().getChange();
        if (change == null) {
            return;
        }
        ActionWrapper.schedule(repoView, change.getRepository(), "Create Tags", ChangeKind.ALL, (environment, listener, options) -> {
            for (int i = 0; i < COUNT; i++) {
                ActionWrapper.runGit(environment, listener, "tag", Arrays.asList("debug-" + i, change.getCommitId().getId()));
            }
        });
    }

    private boolean accepts(@NotNull Commit2 commit) {
        return commit.getPathFilter().getChange() != null;
    }

    private static final int COUNT = 1000;
}
