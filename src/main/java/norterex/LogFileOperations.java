package norterex;

import com.miratra.norterex.RepoContext;
import com.miratra.norterex.SettingsValue;
import org.jetbrains.annotations.NotNull;

/**
 * The views a log window opens for a file of a repository. The blame and the log of the file are
 * opened by the application's main window on the window's log loader, off the UI thread; the
 * comparison runs through the window's comparison controller.
 */
final class LogFileOperations implements FileOperations {
    @NotNull
    private final TaskQueue queue;
    @NotNull
    private final RepoContext context;
    @NotNull
    private final ComparisonController comparison;
    @NotNull
    private final ProgressDisplay options;

    /**
     * @param queue      runs the opening of blame and log windows
     * @param comparison compares the files of the window's repositories
     * @param options    shows the progress of the opening
     */
    LogFileOperations(@NotNull TaskQueue queue, @NotNull RepoContext context, @NotNull ComparisonController comparison,
                      @NotNull ProgressDisplay options) {
        this.queue = queue;
        this.context = context;
        this.comparison = comparison;
        this.options = options;
    }

    @Override
    public void annotate(@NotNull FileNode repository, @NotNull RepoPath path, @NotNull CommitId commit) {
        open(repository, path, new SettingsValue(OpenMode.blame, commit.getValue(), null));
    }

    @Override
    public void compareWithWorkingTree(@NotNull FileNode repository, @NotNull RepoPath path, @NotNull CommitId commit) {
        comparison.compareWithWorkingTree(repository, path, commit);
    }

    @Override
    public void showLog(@NotNull FileNode repository, @NotNull RepoPath path) {
        open(repository, path, new SettingsValue(OpenMode.log, null, null));
    }

    private void open(@NotNull FileNode repository, @NotNull RepoPath path, @NotNull SettingsValue mode) {
        final String file = repository.resolve(path).toString();
        queue.schedule(() -> context.getWindow().openPathWithSelection(file, mode, options));
    }
}
