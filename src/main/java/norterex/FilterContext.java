package norterex;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What filtering a built log needs to know: the HEAD commit, the rebase step in progress and the
 * factory that made the nodes. As a log listener it lets the rebase step mark the entries of a new
 * log and takes the log when it still shows the HEAD commit.
 */
final class FilterContext implements LogListener {

    @Nullable
    private final CommitId head;
    @NotNull
    private final RebaseStep rebaseStep;
    @NotNull
    private final CommitFactory factory;

    FilterContext(@Nullable CommitId head, @NotNull RebaseStep rebaseStep, @NotNull CommitFactory factory) {
        this.head = head;
        this.rebaseStep = rebaseStep;
        this.factory = factory;
    }

    @Nullable
    CommitId getHead() {
        return head;
    }

    @NotNull
    RebaseStep getRebaseStep() {
        return rebaseStep;
    }

    @NotNull
    CommitFactory getFactory() {
        return factory;
    }

    @Override
    public boolean onLog(@NotNull List entries, @Nullable LogDetails details) {
        rebaseStep.describeRebase(entries);
        if (head == null) {
            return true;
        }
        for (final Object entry : entries) {
            if (Objects.equals(((LogCommit) entry).getId(), head)) {
                return true;
            }
        }
        return false;
    }
}
