package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Checks of the revert dialog.
 */
final class RevertUtils {

    private RevertUtils() {
    }

    /**
     * A revert takes exactly one real commit; no selection gives an error without a message.
     */
    static void validate(@NotNull List<LogGraphCommit> items) throws ValidationException {
        if (items.isEmpty()) {
            throw new ValidationException();
        }
        if (items.size() > 1) {
            throw new ValidationException("Select exactly one commit to revert.");
        }
        if (items.get(0).getCommitId() == null) {
            throw new ValidationException("Can't revert an artificial commit.");
        }
    }
}
