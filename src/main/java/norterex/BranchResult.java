package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The merge entries of a branch selection, in selection order.
 */
public final class BranchResult {

    @NotNull
    private final List<ConflictEntry> entries;

    public BranchResult(@NotNull List<ConflictEntry> entries) {
        this.entries = Collections.unmodifiableList(new ArrayList<>(entries));
    }

    @NotNull
    public List<ConflictEntry> getEntries() {
        return entries;
    }

    /**
     * The entry when there is exactly one, otherwise null.
     */
    @Nullable
    public ConflictEntry getEntry() {
        return entries.size() == 1 ? entries.get(0) : null;
    }
}
