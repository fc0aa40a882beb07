package norterex;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Commits selected in a history view.
 */
public interface CommitSelection {
    /**
     * The file nodes among the items, in their order.
     */
    @NotNull
    static Set<FileNode> fromNodes(@NotNull Collection items) {
        Set<FileNode> result = new LinkedHashSet<>();
        for (Object item : items) {
            if (item instanceof FileNode) {
                result.add((FileNode) item);
            }
        }
        return result;
    }

    /**
     * The selected commit when exactly one is selected, otherwise null.
     */
    @Nullable
    EditableCommit getCommit();

    /**
     * Why at least one selected commit can't be modified, or null when all can.
     */
    @Nullable
    String getBlockReason();
}
