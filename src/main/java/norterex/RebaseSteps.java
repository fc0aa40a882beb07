package norterex;

import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * Rebase steps that need no state of their own.
 */
final class RebaseSteps {

    /**
     * No rebase, bisect or pick in progress: nothing is remapped, described or linked.
     */
    static final RebaseStep NONE = new RebaseStep() {
        @Override
        public void remapCommits(Map map) {
        }

        @Override
        @Nullable
        public ControlPair describeRebase(List commits) {
            return null;
        }

        @Override
        public void applyTo(LogCommit commit) {
        }
    };

    private RebaseSteps() {
    }
}
