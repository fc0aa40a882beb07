package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects the reasons why a drag-and-drop rebase is not possible.
 */
final class RebaseProblems {
    private final List<String> messages = new ArrayList<>();

    void add(@NotNull String message) {
        messages.add(message);
    }

    /** The reasons, one per line, or null if there are none. */
    @Nullable
    Object getMessage() {
        return messages.isEmpty() ? null : String.join("\n", messages);
    }
}
