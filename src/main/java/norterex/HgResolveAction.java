/*
 * Marks conflicting files as resolved. isApplicable enables the action when the selection has a
 * conflicting file. perform collects the conflicting entries that are data sources and schedules a
 * single MarkResolvedOperation for all of them.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Marks the selected conflicting files as resolved ("hg resolve --mark").
 */
final class HgResolveAction extends ContextAction {
    /**
     * The same status set drives both the applicability check and perform's filter, so the two
     * agree on which files count.
     */
    private static final Set conflictStates = FileStatus.setOf(FileStatus.CONFLICT);

    @NotNull
    private final ActionOptions options;

    HgResolveAction(@NotNull ActionContext context, @NotNull UiContext ui, @NotNull ActionOptions options) {
        super(context, options);
        this.options = options;
        init();
    }

    @Override
    protected boolean isApplicable(@NotNull GenericNode node) {
        return ((ActionContext) node).getFileSelection().hasStatusIn(conflictStates);
    }

    @Override
    protected void perform(@NotNull Object node) {
        final List files = new ArrayList();
        for (CommitFileEntry entry : ((ActionContext) node).getFileSelection().getEntries(new StateFilter(conflictStates))) {
            // Entries whose file is not a DataSource are skipped and never passed to the
            // operation.
            if (entry.getFile() instanceof DataSource) {
                files.add(entry.getFile());
            }
        }
        // When no entry qualified, nothing is scheduled.
        if (!files.isEmpty()) {
            options.getHost().schedule(new MarkResolvedOperation(files), new TaskName("Resolve"));
        }
    }
}
