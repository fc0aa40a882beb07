package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The bisect actions of the log: start, mark commits good or bad, and end the bisect.
 */
public final class BisectActions {

    private BisectActions() {
    }

    @NotNull
    public static ActionBase createStart(@NotNull Commit2 selection, @NotNull RepoView view) {
        return new ActionBase("Start Bisect") {
            @Override
            protected void execute() {
                final FileNode repository = selection.getRepositoryNode(false);
                if (repository != null && Bisect.canStart(repository)) {
                    Bisect.start(repository, view);
                }
            }
        };
    }

    /**
     * Marks the selected commits good, HEAD when none is selected.
     */
    @NotNull
    public static ActionBase createGood(@NotNull Commit2 selection, @NotNull RepoView view) {
        return new ActionBase("Mark as Good") {
            @Override
            protected void execute() {
                final FileNode repository = selection.getRepositoryNode(false);
                if (repository != null) {
                    Bisect.markGood(selectedIds(selection), repository, view);
                }
            }
        };
    }

    /**
     * Marks the selected commits bad, HEAD when none is selected.
     */
    @NotNull
    public static ActionBase createBad(@NotNull Commit2 selection, @NotNull RepoView view) {
        return new ActionBase("Mark as Bad") {
            @Override
            protected void execute() {
                final FileNode repository = selection.getRepositoryNode(false);
                if (repository != null) {
                    Bisect.markBad(selectedIds(selection), repository, view);
                }
            }
        };
    }

    @NotNull
    public static ActionBase createExit(@NotNull Commit2 selection, @NotNull RepoView view) {
        return new ActionBase("Exit Bisect") {
            @Override
            protected void execute() {
                final FileNode repository = selection.getRepositoryNode(false);
                if (repository != null && Bisect.getState(repository) != null) {
                    Bisect.reset(repository, view);
                }
            }
        };
    }

    /**
     * Marks the commit good; the action is added to the disposables of the menu it is shown in.
     */
    @NotNull
    public static ActionBase createGoodAction(@NotNull CommitId commitId, @NotNull Commit2 selection, @NotNull RepoView view,
                                              @NotNull List disposables) {
        final ActionBase action = new ActionBase("Mark as Good") {
            @Override
            protected void execute() {
                final FileNode repository = selection.getRepositoryNode(false);
                if (repository != null) {
                    Bisect.markGood(Collections.singletonList(commitId), repository, view);
                }
            }
        };
        disposables.add(action);
        return action;
    }

    @NotNull
    public static ActionBase createBadAction(@NotNull CommitId commitId, @NotNull Commit2 selection, @NotNull RepoView view,
                                             @NotNull List disposables) {
        final ActionBase action = new ActionBase("Mark as Bad") {
            @Override
            protected void execute() {
                final FileNode repository = selection.getRepositoryNode(false);
                if (repository != null) {
                    Bisect.markBad(Collections.singletonList(commitId), repository, view);
                }
            }
        };
        disposables.add(action);
        return action;
    }

    @Nullable
    private static List selectedIds(@NotNull Commit2 selection) {
        final List ids = new ArrayList();
        for (Object commit : selection.getSelectedCommits(false, true, true, true)) {
            final CommitId id = ((Commit3) commit).getCommitId();
            if (id != null) {
                ids.add(id);
            }
        }
        return ids.isEmpty() ? null : ids;
    }
}
