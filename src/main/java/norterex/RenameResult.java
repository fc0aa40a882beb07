package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The renames found among a scan's changes, as (old side, new side) pairs.
 */
public final class RenameResult {

    @NotNull
    private final List<Pair<ChangeFactory, ChangeFactory>> renames;

    public RenameResult(@NotNull List<Pair<ChangeFactory, ChangeFactory>> renames) {
        this.renames = Collections.unmodifiableList(renames);
    }

    @NotNull
    public List<Pair<ChangeFactory, ChangeFactory>> getRenames() {
        return renames;
    }

    public boolean isEmpty() {
        return renames.isEmpty();
    }
}
