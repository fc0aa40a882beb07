package norterex;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A rebase that rewrites some commits of the current branch: plan() names the commits it rewrites
 * and a value for createActions(), which turns the commits from the oldest rewritten one up to
 * HEAD into the groups of the rebase todo. The todo is written up front and handed to Git as is.
 */
public abstract class PlannedRebaseOperation extends AbstractRebaseOperation {

    protected PlannedRebaseOperation(@NotNull String title, @NotNull RootedRepository repository, @NotNull RewriteResultListener properties,
                                     @NotNull StashHolder stashes, @NotNull DialogParent parent) {
        super(title, repository, properties, stashes, parent);
    }

    /**
     * First: the set of commits the rebase rewrites; second: the value handed to createActions.
     */
    @NotNull
    protected abstract PushDecision plan(@NotNull LocalGitRepository repo) throws OperationFailedException;

    /**
     * Turns the commits, oldest first, into the todo. First: the list of RebaseGroupImpl groups;
     * second: the index of the group holding the changed commit.
     */
    @NotNull
    protected abstract ControlPair createActions(@NotNull List commits, @Nullable Object plan);

    @Override
    protected final boolean execute(DataSource source, RepositoryClientEnvironment environment, Output output,
                                    ProgressDisplay options) throws OperationFailedException {
        final LocalGitRepository repo = environment.getRepositoryHandle();
        final PushDecision plan = plan(repo);
        final List<CommitId> commits = collectCommits(repo, (Set<CommitId>) plan.first);
        final List<CommitId> parents = repo.getCommit(commits.get(0)).getParents();
        if (parents.isEmpty()) {
            throw new OperationFailedException("Can't rewrite the root commit.");
        }

        final List groups = (List) createActions(commits, plan.second).first;
        try {
            final Path todo = Files.createTempFile("norterex-rebase", ".todo");
            try {
                InteractiveRebase.writeTodo(groups, todo);
                // Git calls the sequence editor with its own todo file; copying the prepared todo
                // over it makes Git run exactly these steps.
                final String editor = "cp " + InteractiveRebase.escapePath(todo);
                // Local changes are stashed (Git's autostash) if the user agrees; declined, nothing is done.
                StashingOperation.create(getTaskName().getName(), environment, output.getMode(), true, true, options, getStashes(), getDialogParent(), (choice, env, listener, opts) -> {
                    if (choice == StashChoice.yes || env.newGitStatusCommand().isWorkTreeClean(true, SubmoduleIgnore.DIRTY)) {
                        new RebaseCommand(env).interactiveRebase(new CommitIdView(parents.get(0)), false, choice == StashChoice.yes,
                                (Consumer<Map>) variables -> variables.put("GIT_SEQUENCE_EDITOR", editor), listener, opts);
                    }
                }).run();
            } finally {
                Files.deleteIfExists(todo);
            }
        } catch (IOException e) {
            throw new OperationFailedException(e);
        }

        // A rebase stopped by conflicts is left for the user to continue or abort.
        final boolean completed = !repo.isRebasing();
        final RewriteResultListener properties = getProperties();
        if (properties != null) {
            properties.onResult(getRepository(), completed ? repo.resolveHead() : null);
        }
        return completed;
    }

    /**
     * The commits from HEAD back along first parents until every rewritten commit was met, oldest
     * first.
     */
    @NotNull
    private static List<CommitId> collectCommits(@NotNull LocalGitRepository repo, @NotNull Set<CommitId> rewritten) throws OperationFailedException {
        final Set<CommitId> missing = new HashSet<>(rewritten);
        final List<CommitId> commits = new ArrayList<>();
        CommitId commit = repo.resolveHead();
        while (!missing.isEmpty()) {
            if (commit == null) {
                throw new OperationFailedException("Commits " + missing + " are not reachable from HEAD (anymore).",
                                        "This may happen if the UI was not yet up-to-date. Try to refresh and invoke the operation again.");
            }
            final GitCommitInfo info = repo.getCommit(commit);
            // Git leaves merge commits out of the todo, so a range holding one can't be rewritten
            // step by step.
            if (info.getParentCount() > 1) {
                throw new OperationFailedException("Can't rewrite history containing merge commits.");
            }
            commits.add(commit);
            missing.remove(commit);
            commit = info.getParentCount() == 0 ? null : info.getParents().get(0);
        }
        Collections.reverse(commits);
        return commits;
    }
}
