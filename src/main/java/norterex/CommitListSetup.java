package norterex;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * Prepares the commit list of the cherry-pick dialog: the commits already contained in the target
 * branch are marked, since picking them again changes nothing.
 */
final class CommitListSetup {

    private CommitListSetup() {
    }

    static void apply(@NotNull CommitListPanel list, @NotNull FileNode target, @NotNull ColorSettings colors) {
        CommitId head = target.getHeadCommit();
        if (head == null) {
            return;
        }
        MergeableCommitFilter filter = MergeableCommitFilter.install(list, head, new DisplayRef(Display.getCurrent()));
        filter.setFilterEnabled(true);
        list.getGraph().addFilter(new NodeFilterAdapter(filter, false, colors));
    }
}
