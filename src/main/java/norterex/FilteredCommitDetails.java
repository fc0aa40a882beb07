/*
 * Commit details that also carry a LogSourceKey filter, which must have a non-null target when
 * constructed; the other values are passed on to DetailsBase.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class FilteredCommitDetails extends DetailsBase {

    private final LogSourceKey detailsFilter;

    public FilteredCommitDetails(@NotNull RootedRepository repository, @NotNull RepoPath commit, @NotNull FileModeInfo fileMode, @NotNull StatusKind statusKind, @NotNull LogSourceKey detailsFilter, @Nullable FileChange change) {
        super(repository, commit, fileMode, statusKind, change);

        Assertions.isTrue(detailsFilter.getTarget() != null);

        this.detailsFilter = detailsFilter;
    }

    @NotNull
    public LogSourceKey getDetailsFilter() {
        return detailsFilter;
    }

}
