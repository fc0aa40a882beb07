package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The entries of a menu, in order, by their action keys.
 */
public final class MenuSet {
    private final List<Action> entries = new ArrayList<>();

    public void add(@NotNull Action action) {
        entries.add(action);
    }

    @NotNull
    public List<Action> getEntries() {
        return Collections.unmodifiableList(entries);
    }
}
