package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The refs of a branch tree selection: its branches and its tags; flat when the tree shows all
 * refs in one list.
 */
public class TreeState {

    private final boolean flat;
    @NotNull
    private final List branches;
    @NotNull
    private final List tags;

    public TreeState(boolean flat, @NotNull List branches, @NotNull List tags) {
        this.flat = flat;
        this.branches = Collections.unmodifiableList(new ArrayList(branches));
        this.tags = Collections.unmodifiableList(new ArrayList(tags));
    }

    /**
     * A state without refs.
     */
    @NotNull
    public static TreeState empty(boolean flat) {
        return new TreeState(flat, Collections.emptyList(), Collections.emptyList());
    }

    public boolean isFlat() {
        return flat;
    }

    @NotNull
    public List getBranches() {
        return branches;
    }

    @NotNull
    public List getTags() {
        return tags;
    }
}
