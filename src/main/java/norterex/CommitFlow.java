package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Commits collected changes of a repository: confirms an amend, remembers the message and runs
 * the commit operation in the background.
 */
public final class CommitFlow {
    final Host host;
    final CommitMessages context;
    final OperationRunner runner;

    public CommitFlow(@NotNull Host host, @NotNull CommitMessages context, @NotNull OperationRunner runner) {
        this.host = host;
        this.context = context;
        this.runner = runner;
    }

    /**
     * The message as it is committed: normalized, an absent one being empty.
     */
    @NotNull
    public static String messageFor(@Nullable String text, @Nullable FileNode repo) {
        return text == null ? "" : CommitMessages.normalizeMessage(text);
    }

    /**
     * An amend is confirmed by the user first.
     */
    public void commitChanges(@NotNull FileNode repo, @NotNull ChangeSet oldChanges, @NotNull ChangeSet newChanges,
                              boolean amend, @Nullable String message, @NotNull CommitAmendChecker checker,
                              @NotNull DialogParent parent) {
        Runnable commit = () -> performCommit(repo, oldChanges, newChanges, amend, message, checker, parent);
        if (amend) {
            checker.confirmAmend("Commit", parent, commit);
        } else {
            commit.run();
        }
    }

    /**
     * Nothing is committed when there are no changes and no amend; the message is kept as the
     * repository's last message.
     */
    public void performCommit(@NotNull FileNode repo, @NotNull ChangeSet oldChanges, @NotNull ChangeSet newChanges,
                              boolean amend, @Nullable String message, @NotNull CommitAmendChecker checker,
                              @NotNull DialogParent parent) {
        if (newChanges.isEmpty() && !amend) {
            return;
        }
        String text = messageFor(message, repo);
        CommitMessages.setMessageIfChanged(repo, text, context);
        MessageTemplate template = new MessageTemplate(text, null, context, false);
        TaskName taskName = new TaskName("Commit");
        host.getExecutor().execute(
                CommitOperation2.createForEntries(Collections.singleton(repo), template, amend, false, false, null),
                taskName);
    }

    public void commitSingle(@NotNull RepoStateSource source, @NotNull ChangeSet changes, @NotNull FileNode repo,
                             @NotNull CommitMessages messages, @Nullable String message, @NotNull DialogParent parent) {
        commitChanges(repo, changes, changes, false, message, new CommitAmendChecker(), parent);
    }

    /**
     * What a commit flow works with in its window.
     */
    public interface Host {

        @NotNull
        ActionEnabledCheck getConfig();

        @NotNull
        Executor getExecutor();

        @NotNull
        IconSet getIconSet();
    }

    /**
     * Runs operations in the background under a task name.
     */
    public interface Executor {

        void execute(@NotNull Operation operation, @NotNull TaskName name);
    }
}
