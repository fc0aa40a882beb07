package norterex;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The selected nodes whose details are shown.
 */
public final class DetailModel implements BranchDetailSource {

    public static final DetailModel EMPTY = new DetailModel(Collections.emptySet());

    @NotNull
    private final Set nodes;

    public DetailModel(@NotNull Set nodes) {
        this.nodes = Collections.unmodifiableSet(new HashSet(nodes));
    }

    @NotNull
    @Override
    public Set getNodes() {
        return nodes;
    }
}
