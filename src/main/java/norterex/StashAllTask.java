package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Saves a stash of the repository with what was chosen in the stash dialog: its message, and
 * whether the index or also the working tree are kept.
 */
final class StashAllTask extends Task {
    private final StashAllDialog dialog;
    private final RootedRepository repository;
    private final StashSettings settings;
    private final FileTree runner;

    StashAllTask(@NotNull StashAllDialog dialog, @NotNull RootedRepository repository, @NotNull StashSettings settings, @NotNull FileTree runner) {
        this.dialog = dialog;
        this.repository = repository;
        this.settings = settings;
        this.runner = runner;
    }

    @Override
    protected void execute() {
        // Keeping the working tree means applying the new stash again right away.
        runner.schedule(new StashSaveTask(repository, dialog.isKeepIndex(), settings.isIncludeUntrackedFiles(),
                                          dialog.isKeepWorkingTree(), dialog.getMessage()),
                        new TaskName("Save Stash"));
    }
}
