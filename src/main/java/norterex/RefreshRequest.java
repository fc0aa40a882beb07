package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A request to reload a graph from the given refs.
 */
public class RefreshRequest extends RefSet {

    public RefreshRequest(@NotNull Set included, @NotNull Set excluded) {
        super(included, excluded);
    }
}
