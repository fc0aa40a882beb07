/*
 * Shows a notice that offers git garbage collection for one repository, and runs the collection
 * when the user chooses it. The constructor builds the short notice text with describeRepository,
 * which names either the root repository or the nested path. describeTask renders the longer
 * explanation, with the path in bold. runTask returns early when the policy interval is zero.
 * Otherwise it opens a client environment from the source factory, runs gc, marks the GcRecord
 * complete, and in its finally block drops this repository's entry from the map that GcSuggestion
 * filled.
 */
package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class GcCleanupTask extends AbstractGitTask {

    private final RepoPath repository;
    private final GcRecord gcRecord;
    private final GcPolicy gcPolicy;
    /**
     * The same map as GcSuggestion's runningGcs, keyed by repository path; it is only touched
     * under the GcSuggestion class lock.
     */
    private final Map runningTasks;

    public GcCleanupTask(@NotNull RootedRepository repo, @NotNull RepoPath repository, @NotNull GcRecord gcRecord, @NotNull GcPolicy gcPolicy, @NotNull TaskQueue taskQueue, @NotNull FileActionHandler fileActionHandler,
                         @NotNull NodeListener nodeListener, @NotNull NoticePlace callback, Map runningTasks) {
        super(repo, taskQueue, fileActionHandler, nodeListener, callback, "Run Garbage Collector", "repository-git-cleanup", describeRepository(repo, repository), "git-cleanup", true);
        this.repository = repository;
        this.gcRecord = gcRecord;
        this.gcPolicy = gcPolicy;
        this.runningTasks = runningTasks;
    }

    private static String describeRepository(RootedRepository repo, RepoPath repository) {
        StringBuilder sb = new StringBuilder();
        sb.append("Repository");
        // The root is named too, since one window shows the notices of all its repositories.
        if (repository.isRoot()) {
            // Char 160 is the no-break space, so a name such as "my repo" stays on one line in the
            // notice.
            sb.append(" '").append(repo.getName().replace(' ', (char) 160)).append("'");
        } else {
            sb.append(" at '");
            sb.append(PathFormatter.format(repository).replace(' ', (char) 160));//nobreakingspace
            sb.append("'");
        }
        sb.append(" needs cleanup.");
        return sb.toString();
    }

    @Override
    protected String describeTask(@NotNull RootedRepository repo, @NotNull Renderer renderer) {
        renderer.append("The repository");
        if (!repository.isRoot()) {
            renderer.append(" at ");
            renderer.setBold(true);
            renderer.append(PathFormatter.format(repository));
            renderer.setBold(false);
        }

        renderer.append(" contains a significant amount of loose or even unused 'objects'. Running a cleanup will reduce disk space and increase performance. " + RepositoryLabels.getProductName() + " will try to do so, when it is idle.");
        return "Run Garbage Collector Now";
    }

    @Override
    protected boolean canRun(@NotNull RootedRepository repo, @Nullable DialogParent parent) {
        // No precondition or confirmation is needed before running gc.
        return true;
    }

    @Override
    protected void runTask(@NotNull RootedRepository repo, @NotNull Object source, @NotNull Output output, @NotNull OperationChangeListener changeListener, @NotNull ProgressDisplay status, @NotNull ProgressMonitor progressMonitor) throws OperationFailedException {
        // The source must be a ClientEnvironmentFactory; any other object fails here with a
        // ClassCastException.
        final ClientEnvironmentFactory factory = (ClientEnvironmentFactory)source;
        // A zero interval means cleanup is off; this return comes before the try, so neither gc
        // nor the finally block runs.
        if (gcPolicy.getIntervalDays() == 0) {
            return;
        }

        status.setText(Messages.get("Running garbage collector"));
        // Try-with-resources closes the environment even when gc throws.
        try (RepositoryClientEnvironment environment = factory.createClientEnvironment(repo)) {
            environment.newGarbageCollection().runGc(false, false, output.getMode(), status);
            // Reached only when runGc returns normally, so a failed gc leaves the record
            // incomplete.
            gcRecord.complete();
        }
        finally {
            // Removing the entry lets scheduleLooseObjectCheck offer cleanup for this path again;
            // the map is guarded by GcSuggestion's class lock.
            synchronized (GcSuggestion.class) {
                // This runs whether gc succeeded or threw, so the path can be offered again either
                // way.
                runningTasks.remove(repo.getPath());
            }
        }
    }
}
