/*
 * Operation that creates one tag per run in a single repository from the given GitRevision, named
 * norterex-debug- followed by a shared counter value. Its result callback pauses and then enqueues
 * the same task on the stored queue, so each run schedules the next.
 */
package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Creates one debug tag per run, then re-enqueues itself, producing norterex-debug-1, -2 and so on
 * until the queue stops it.
 */
class CreateDebugTagTask implements Operation<ClientEnvironmentFactory> {

    final FileNode repository;

    /**
     * Single-element array shared by reference with the creating action, so every run of this task
     * draws from the same counter.
     */
    final int[] tagCounter;

    final GitRevision tagOptions;
    final OperationQueue taskRunner;

    final CreateDebugTagsAction owner;

    CreateDebugTagTask(CreateDebugTagsAction owner, FileNode repository, int[] tagCounter, GitRevision tagOptions, OperationQueue taskRunner) {
        this.owner = owner;
        this.repository = repository;
        this.tagCounter = tagCounter;
        this.tagOptions = tagOptions;
        this.taskRunner = taskRunner;
    }

    @NotNull
    @Override
    public Set getRepositoryNames() {
        return Collections.singleton(repository.getPath());
    }

    @Override
    public Result execute(@NotNull ClientEnvironmentFactory clientFactory, @NotNull Output output, @NotNull OperationChangeListener listener2, @NotNull ProgressDisplay options, @NotNull ProgressMonitor progressMonitor) throws OperationFailedException {
        int counter;

        // Reading and incrementing under the array's lock gives each run a distinct number, even
        // when runs overlap.
        synchronized (tagCounter) {
            counter = tagCounter[0];
            tagCounter[0]++;
        }

        try (RepositoryClientEnvironment environment = clientFactory.createClientEnvironment(repository)) {
            environment.newTagCommand().createTag("norterex-debug-" + counter, tagOptions, true, false, null, output.getMode());
        }

        final OperationQueue queue = taskRunner;

        return (progress) -> {
            Progress.pause(1);
            queue.enqueue(CreateDebugTagTask.this, new TaskName("Debug Create Tag " + counter));
        };
    }
}
