package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Saves a stash in each of the repositories with what was chosen in the dialog.
 */
final class SaveStashesTask extends Task {
    private final SaveStashesDialog dialog;
    private final Collection stashes;
    private final FileTree runner;

    SaveStashesTask(@NotNull SaveStashesDialog dialog, @NotNull Collection stashes, @NotNull FileTree runner) {
        this.dialog = dialog;
        this.stashes = stashes;
        this.runner = runner;
    }

    @Override
    protected void execute() {
        runner.schedule(new SaveStashCollectionTask(stashes, dialog.isKeepIndex(), dialog.isIncludeUntrackedFiles(), dialog.getMessage()),
                        new TaskName("Save Stash"));
    }
}
