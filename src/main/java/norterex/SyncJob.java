/*
 * Holds the settings that every root's sync uses: the map from root to target, the task that
 * pushes and pulls, and the two order flags. sync looks up a root's target, opens a client
 * environment for that root and passes the target, flags, monitor and owner to the task.
 */
package norterex;

import java.util.Collections;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * The sync of the collected repositories: for each root its target is pushed and pulled in the
 * chosen order.
 */
public final class SyncJob {

    @NotNull
    private final Map<FileNode, SyncTarget> targets;
    @NotNull
    private final SyncTask syncTask;
    private final boolean pushFirst;
    private final boolean pullAfter;
    @NotNull
    private final SyncRunner runner;
    @NotNull
    private final DialogParent owner;

    public SyncJob(@NotNull Map<FileNode, SyncTarget> targets, @NotNull RepoView view, @NotNull StashHolder stashes,
                   @NotNull SyncTask syncTask, @NotNull RepoPreferences settings, boolean pushFirst, boolean pullAfter,
                   @NotNull SyncRunner runner, @NotNull BranchStore preferences, @NotNull DialogParent owner) {
        this.targets = targets;
        this.syncTask = syncTask;
        this.pushFirst = pushFirst;
        this.pullAfter = pullAfter;
        this.runner = runner;
        this.owner = owner;
    }

    @NotNull
    public Map<FileNode, SyncTarget> getTargets() {
        // The read-only view wraps the constructor's map without copying it, so it reflects later
        // changes to that map.
        return Collections.unmodifiableMap(targets);
    }

    @NotNull
    public SyncRunner getRunner() {
        return runner;
    }

    /**
     * Syncs one of the collected roots; roots without a target are skipped.
     */
    public void sync(@NotNull FileNode root, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        // A root missing from the map gets null and is skipped before any environment is opened.
        final SyncTarget target = targets.get(root);
        if (target != null) {
            // Try-with-resources closes the environment whether the task returns or throws.
            try (RepositoryClientEnvironment environment = runner.getEnvironments().createClientEnvironment(root)) {
                syncTask.sync(environment, root, target, pushFirst, pullAfter, monitor, owner);
            }
        }
    }
}
