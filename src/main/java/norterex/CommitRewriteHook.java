package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Rewrite strategy that prepares before the rewrite (applyTo), moves what pointed at rewritten
 * commits afterwards (peelAll) and then cleans up (finish).
 */
public interface CommitRewriteHook extends RewriteStrategy {

    void applyTo(@NotNull CommitMapper commits);

    void peelAll(@NotNull CommitMapper commits);

    void finish(@NotNull CommitMapper commits);

    @Override
    default void onStart(@NotNull CommitMapper commits) {
        applyTo(commits);
    }

    @Override
    default void onFinish(@NotNull CommitMapper commits) {
        peelAll(commits);
        finish(commits);
    }

    @Override
    default void onAbort(@NotNull CommitMapper commits) {
        finish(commits);
    }
}
