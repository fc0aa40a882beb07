package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told when a history rewrite starts, finishes or is aborted, with the mapping of rewritten
 * commits.
 */
public interface RewriteStrategy {

    /**
     * Leaves all refs as they are.
     */
    RewriteStrategy DEFAULT = new RewriteStrategy() {
        @Override
        public void onStart(@NotNull CommitMapper commits) {
        }

        @Override
        public void onFinish(@NotNull CommitMapper commits) {
        }

        @Override
        public void onAbort(@NotNull CommitMapper commits) {
        }
    };

    void onStart(@NotNull CommitMapper commits);

    void onFinish(@NotNull CommitMapper commits);

    void onAbort(@NotNull CommitMapper commits);
}
