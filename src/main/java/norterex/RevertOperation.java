/*
 * Reverts a list of commits one after another in a Git repository, optionally committing each
 * result. With auto-commit and no message template, the revert command commits by itself;
 * otherwise writeCommitMessage sets the merge message from the template and, with auto-commit, a
 * separate commit command commits it. The loop stops at the first revert that leaves the index
 * state with changes, reports conflicts and may return a warning dialog. Only after every commit
 * was handled is the change listener told that everything changed.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescS;
import com.miratra.q.core.prop.StringProperty;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RevertOperation
        extends GitOperation {
    /**
     * The template setting; its value is read once per operation in the constructor.
     */
    private static final StringProperty COMMIT_MESSAGE_TEMPLATE_PROP = new @QPropDescS (key = "revert.commitMessageTemplate", needsRestart = false, desc =
            "Use this option to customize the commit message used by the Revert command: `${message}` will be "
                    + "substituted by the commit's message, `${sha}` will be substituted by the commit's SHA and \\\\n will be substituted by a newline character.\n\n"
                    + "*Example*\n\n`Revert ${sha}\\\\n\\\\n${message}.`")
                    RevertCommitMessageTemplateProp();

    /**
     * Holds CommitId elements; the loop casts each one.
     */
    private final List commitIds;
    private final boolean autoCommit;
    private final RepoContext options;
    @NotNull
    private final ChangeEntryListener cleaner;
    private final HelpLink helpLink;
    private final String commitMessageTemplate;

    public RevertOperation (@NotNull RootedRepository context, @NotNull List commitIds, boolean autoCommit, @NotNull RepoContext options, @NotNull ChangeEntryListener cleaner, @Nullable HelpLink helpLink) {
        super(context);
        this.commitIds = commitIds;
        this.autoCommit = autoCommit;
        this.options = options;
        this.cleaner = cleaner;
        this.helpLink = helpLink;
        // Null when the setting is unset, which selects the path where the revert command commits
        // by itself.
        commitMessageTemplate = COMMIT_MESSAGE_TEMPLATE_PROP.getValue();
    }

    @Nullable
    @Override
    protected Result execute (@NotNull DataSource dataSource, @NotNull RepositoryClientEnvironment env, @NotNull Output output, @NotNull OperationChangeListener listener, @NotNull ProgressDisplay options, @NotNull ProgressMonitor progress) throws OperationFailedException {
        LocalGitRepository repository = env.getRepositoryHandle();

        // with auto-commit and no message template, the revert command commits on its own
        boolean natural = autoCommit && commitMessageTemplate == null;

        // Cleared after each commit that is committed here or turns out empty.
        final PendingSvnCherryPick pending = PendingSvnCherryPick.open(env.getRepository());

        ProgressIterator iterator = new ProgressIterator(commitIds, options);

        while (iterator.hasNext()) {
            CommitId commitId = (CommitId) iterator.next();
            logger.debug("Reverting " + dataSource + " (commitId=" + commitId + ")");

            RootedRepository repositoryContext = dataSource.getRepository();

            GitCommitInfo info = env.getRepositoryHandle().getCommit(commitId);

            // Created before the revert runs and passed to updateSubmodules after it.
            final SubmoduleUpdater updater = SubmoduleUpdater.create(repositoryContext, false, null,
                    ClientProvider.of(env), this.options);
            try {
                // For a commit with two or more parents, mainline 1 reverts it against its first
                // parent; other commits pass null.
                env.newRevertCommand().revertCommit(commitId, info.getParents().size() >= 2 ? 1 : null,
                        natural, output.getMode());
            } catch (ExecutionException e) {
                logger.error(e.getMessage());
                // A failure that leaves no index changes ends the operation with the error;
                // otherwise control falls through to the conflict handling below.
                if (!Assertions.notNull(repository.getIndexState()).hasChanges()) {
                    output.writeError(e.getMessage());
                    return null;
                }
            }

            if (!natural) {
                if (!autoCommit) {
                    cleaner.onEntry(repositoryContext);
                }
                // Sets the merge message only when a template exists.
                writeCommitMessage(commitId, info, repository);
            }

            MessageTemplate.applyTo(repository);

            SubmoduleUpdater.updateSubmodules(updater, null, true, FetchMode.on, output.getMode(),
                    listener, options, progress);
            // Changes left in the index state abort the loop, so the remaining commits are not
            // reverted.
            if (Assertions.notNull(repository.getIndexState()).hasChanges()) {
                cleaner.onEntry(repositoryContext);
                // The wording depends on whether more commits were still waiting.
                final String message = iterator.hasNext()
                        ? "Not all selected commits could be reverted because of conflicts."
                        : "Reverting failed because of conflicts.";
                output.writeError(message);

                if (helpLink != null) {
                    // The returned Result shows a warning with the help link when invoked with a
                    // parent.
                    return parent -> Dialogs.showDialog(MessageType.WARNING, "sgRevertNotAllConflictsResolved", "Revert",
                            message, "You may need to resolve the conflicts before proceeding.", helpLink,
                            "cherryPick.showConflictWarning", parent);
                }

                return null;
            }


            if (!natural) {
                // An empty revert commits nothing; the pending state is cleared and the loop moves
                // to the next commit.
                if (isRevertEmpty(env, progress)) {
                    output.writeLine("There was nothing to revert.");
                    pending.clear();
                    continue;
                }
                if (autoCommit) {
                    String mergeMessage = repository.getMergeMessage();
                    // Commits with the repository's current merge message, which
                    // writeCommitMessage set when a template exists.
                    env.newCommitCommand().commit(mergeMessage, false, false, false, false, false,
                            null, CommandListener.NONE, iterator);
                    pending.clear();
                }
            }
        }

        // Skipped by every early return above.
        listener.notifyChanged(dataSource, ChangeKind.ALL, false);

        return null;
    }

    /**
     * E.g. template "Revert ${sha}\n\n${message}." with SHA abc and message Fix gives "Revert
     * abc", a blank line, then "Fix.", since the two-character sequence \n becomes a newline.
     */
    private void writeCommitMessage (CommitId commitId, GitCommitInfo info, @NotNull LocalGitRepository repository) throws OperationFailedException {
        StringBuilder mergeMessage = new StringBuilder();

        if (commitMessageTemplate != null) {
            mergeMessage.append(commitMessageTemplate
                    .replace("${message}", info.getMessage())
                    .replace("${sha}", commitId.getSha())
                    .replace("\\n", "\n"));

            repository.setMergeMessage(mergeMessage.toString());
            return;
        }

    }

    private boolean isRevertEmpty (RepositoryClientEnvironment env, ProgressMonitor progress) throws
            OperationFailedException {
        // A revert counts as empty when the status collector finds no changes; it stops early when
        // the progress monitor reports cancellation.
        return !StatusCollector.create(env.getRepositoryHandle(), progress::isCancelled).hasChanges();
    }
}
