package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Subversion externals of a repository as the working tree and each index stage list them.
 */
public final class SvnSubmoduleTree {

    public static final SvnSubmoduleTree EMPTY = new SvnSubmoduleTree(false, null, null, null, null, null);

    private final boolean conflicts;
    @Nullable
    private final List workTree;
    @Nullable
    private final List stable;
    @Nullable
    private final List base;
    @Nullable
    private final List local;
    @Nullable
    private final List remote;

    /**
     * @param conflicts whether the working tree file is missing or holds conflict markers
     */
    public SvnSubmoduleTree(boolean conflicts, @Nullable List workTree, @Nullable List stable, @Nullable List base,
                            @Nullable List local, @Nullable List remote) {
        this.conflicts = conflicts;
        this.workTree = workTree;
        this.stable = stable;
        this.base = base;
        this.local = local;
        this.remote = remote;
    }

    /**
     * The externals in effect: those of the working tree, else those of the index, else, while
     * the file is in conflict, ours.
     */
    @NotNull
    public List getSubmodules() {
        if (workTree != null) {
            return workTree;
        }
        if (stable != null) {
            return stable;
        }
        return local != null ? local : Collections.emptyList();
    }



}
