package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * How an SVN submodule is cloned: the location and revision range, its branch layout and the SVN
 * path it was registered for.
 */
public final class SubmoduleLayout {

    @NotNull
    private final LogRange range;
    @Nullable
    private final SvnBranchLayout branches;
    @NotNull
    private final RepositoryUrl svnPath;

    public SubmoduleLayout(@NotNull LogRange range, @Nullable SvnBranchLayout branches, @NotNull RepositoryUrl svnPath) {
        this.range = range;
        this.branches = branches;
        this.svnPath = svnPath;
    }

    @NotNull
    public LogRange getRange() {
        return range;
    }

    @Nullable
    public SvnBranchLayout getBranches() {
        return branches;
    }

    /**
     * The SVN path of the registered submodule location.
     */
    @NotNull
    public RepositoryUrl getSvnPath() {
        return svnPath;
    }

    @Override
    public String toString() {
        return range + " (" + branches + ")";
    }
}
