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

    /** The selected entry's file when the matcher accepts its states; else nothing. */
    @NotNull
    public static FileReferenceSelection collect(@NotNull ScanState state, @NotNull StatusMatcher matcher) {
        final List<DataSource> files = new ArrayList<>();
        final ScanFilters entry = state.getFilters();
        if (entry != null && matcher.matches(entry.getIndexStatus(), entry.getIndexStatusType(), entry.getWorkingTreeStatus()) != matcher.isNegated()) {
            files.add(entry.getDataSource());
        }
        return new FileReferenceSelection(files);
    }
}
