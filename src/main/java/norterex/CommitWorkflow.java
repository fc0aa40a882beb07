package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The steps after a commit with issue tracker integration: the commit messages by file and the
 * files they belong to; when the steps are done, the commit itself goes on.
 */
public final class CommitWorkflow {
    @NotNull
    private final ClientEnvironmentFactory environmentFactory;
    @NotNull
    private final BugtrackerHost bugtracker;
    @NotNull
    private final BackgroundContext taskRunner;
    @Nullable
    private final DialogParent parent;
    @NotNull
    private Map parameters = Collections.emptyMap();
    @NotNull
    private List<Path> selection = Collections.emptyList();

    public CommitWorkflow(@NotNull ClientEnvironmentFactory environmentFactory, @NotNull BugtrackerHost bugtracker,
                          @NotNull BackgroundContext taskRunner, @Nullable DialogParent parent) {
        this.environmentFactory = environmentFactory;
        this.bugtracker = bugtracker;
        this.taskRunner = taskRunner;
        this.parent = parent;
    }

    /** The paths of the files of the repositories. */
    @NotNull
    public static List<Path> selectionOf(@NotNull Collection<FileNode> files) {
        final List<Path> paths = new ArrayList<>();
        for (FileNode file : files) {
            paths.add(file.getPath());
        }
        return paths;
    }

    /** The commit messages, by the path of the repository they are committed to. */
    public void setParameters(@NotNull Map parameters) {
        this.parameters = new LinkedHashMap(parameters);
    }

    public void setSelection(@NotNull List<Path> selection) {
        this.selection = new ArrayList<>(selection);
    }

    /**
     * Runs the steps for the repository and then, on the UI thread, the given continuation.
     */
    public void run(@NotNull Runnable onDone, @NotNull LastChangedProvider settings, @Nullable DialogParent parent) {
        taskRunner.execute(() -> ResourceManager.runAsync(onDone));
    }
}
