/*
 * Builds a notice saying that rename detection is slow. It is worded for the main repository when
 * the location is the root, and names the submodule's path in bold otherwise. It ends with the
 * base class's footer links and details and a never-again action.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Explains that detecting renames takes long in a repository, and how to avoid it.
 */
final class SlowRenameNotice extends NoticeBase {

    @NotNull
    private final RepositoryMonitor monitor;
    @NotNull
    private final RepoPath location;
    @NotNull
    private final String title;

    SlowRenameNotice(@NotNull RepositoryMonitor monitor, @NotNull RepoPath location, @NotNull String title) {
        this.monitor = monitor;
        this.location = location;
        this.title = title;
    }

    @Override
    protected void render(@NotNull Renderer xy) {
        xy.text(title);
        xy.text("\n\n");
        if (location.isRoot()) {
            xy.text("Detecting renamed files takes a long time in this repository. ");
        }
        else {
            xy.text("Detecting renamed files takes a long time in the submodule at ");
            // Bold is turned off again right after the path, so the rest of the sentence stays
            // plain.
            xy.setBold(true);
            xy.text(PathFormatter.formatForDisplay(location));
            xy.setBold(false);
            xy.text(". ");
        }
        xy.text("Consider to turn off rename detection for it in the repository settings.");
        xy.text("\n\n");
        addFooterLinks(xy);
        addDetails(xy);
        ReminderAction.addNeverAgainAction(xy);
    }
}
