package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Sets a merge filter to a fixed state whenever the user changes the selected commits, so the
 * marks do not hide what was just selected.
 */
final class CommitSelectionListener implements RowSelectionListener {
    @NotNull
    private final MergeableCommitFilter filter;
    private final boolean filterEnabled;
    @NotNull
    private final ColorSettings display;

    CommitSelectionListener(@NotNull MergeableCommitFilter filter, boolean filterEnabled, @NotNull ColorSettings display) {
        this.filter = filter;
        this.filterEnabled = filterEnabled;
        this.display = display;
    }

    @Override
    public void rowSelectionChanged() {
        display.getDisplay().asyncExec(() -> filter.setFilterEnabled(filterEnabled));
    }
}
