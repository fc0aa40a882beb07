package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Collects what a stash action applies to from the selection.
 */
public final class StashCollector {
    private StashCollector() {
    }

    /** The files of the entries whose states the matcher accepts. */
    @NotNull
    public static FileReferenceSelection collect(@NotNull WorkingTreeSelection state, @NotNull StatusMatcher matcher) {
        final List<DataSource> files = new ArrayList<>();
        for (ScanFilters entry : state.getEntries()) {
            if (matcher.matches(entry.getIndexStatus(), entry.getIndexStatusType(), entry.getWorkingTreeStatus()) != matcher.isNegated()) {
                files.add(entry.getDataSource());
            }
        }
        return new FileReferenceSelection(files);
    }
}
