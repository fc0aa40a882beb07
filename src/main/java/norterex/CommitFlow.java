package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Commits collected changes of a repository: confirms an amend, remembers the message and runs
 * the commit operation in the background.
 */
public final class CommitFlow {
    final Host host;
    final CommitMessages context;
    /** The runner of the commit steps; null for a flow that only opens the commit dialog. */
    final OperationRunner runner;
    /** The window's Remote > Push, which Commit & Push runs after the commit; null for a commit dialog without it. */
    @Nullable
    private final PushToRemoteHandler push;

    public CommitFlow(@NotNull Host host, @NotNull CommitMessages context, @NotNull OperationRunner runner) {
        this.host = host;
        this.context = context;
        this.runner = runner;
        this.push = null;
    }

    /**
     * The flow of a window's Commit: it runs its operations on the window's file tree; its Commit &
     * Push pushes by the window's Remote > Push.
     */
    public CommitFlow(@NotNull RepoView view, @NotNull PushToRemoteHandler push) {
        this.host = new Host() {
            @NotNull
            @Override
            public ActionEnabledCheck getConfig() {
                return view.getActionEnabledCheck();
            }

            @NotNull
            @Override
            public Executor getExecutor() {
                return view.getFileTree()::execute;
            }

            @NotNull
            @Override
            public IconSet getIconSet() {
                return IconSet.DEFAULT;
            }
        };
        this.context = view.getMessages();
        this.runner = null;
        this.push = push;
    }

    /**
     * Commit: the staged and the local changes of the repository are collected in the background,
     * then the commit dialog shows them; its OK commits them through CommitDialogTask.
     */
    public void openDialog(@NotNull FileNode repo, @NotNull RepoView view, @NotNull ComparisonController comparison) {
        // While a rebase is in progress, the user is first asked whether to continue it instead.
        if (repo.getRebaseState() != null) {
            new ContinueRebaseAction(this, repo, view, this, () -> collectChanges(repo, view, comparison), view.getDialogParent()).run(view.getDialogParent());
        } else {
            collectChanges(repo, view, comparison);
        }
    }

    private void collectChanges(@NotNull FileNode repo, @NotNull RepoView view, @NotNull ComparisonController comparison) {
        view.getFileTree().runTask((ExecuteCallback<ClientEnvironmentFactory>) (factory, options, monitor, parent) -> {
            final List<ChangeEntryItem> staged = new ArrayList<>();
            final List<ChangeEntryItem> local = new ArrayList<>();
            final List<ChangeListEntry> stagedChanges = new ArrayList<>();
            // The staged moves, paired as the scan settings ask, by their source and target paths.
            final Map<RepoPath, MoveInfo> moves = new HashMap<>();
            new StagedChangesTask(repo, view.getScanSettings()) {
                @Override
                protected void applyChanges(@NotNull ChangeSet changes, DialogParent dialog) {
                    for (ChangeListEntry change : changes) {
                        if (change.getMove() != null) {
                            moves.put(change.getMove().getSourcePath(), change.getMove());
                            moves.put(change.getMove().getTargetPath(), change.getMove());
                        }
                    }
                }
            }.collect(factory, monitor, monitor, parent).runInEdt(parent);
            try (RepositoryClientEnvironment env = factory.createClientEnvironment(repo)) {
                final ScanResult workingTree = ScanResult.scan(PathSpec.of(RepoPath.ROOT, ChangeKind.RECURSIVE), env.createWorkingTreeAccess());
                final OperationFailedException[] failure = new OperationFailedException[1];
                workingTree.walk(workingTree.getRoot(), new StatusVisitor(monitor) {
                    @Override
                    public void visitFileStatus(@NotNull StatusMessage status) {
                        final RepoPath path = status.getPath();
                        final IndexStatusType type = status.getStatus().getType();
                        final IndexStatus indexStatus = status.getEntryStatus() != null ? status.getEntryStatus().getType() : null;
                        final boolean inIndex = IndexStatus.isChanged(indexStatus);
                        if (type == IndexStatusType.IGNORED || (IndexStatusType.isClean(type) && !inIndex)) {
                            return;
                        }
                        WorkingTreeStatusType workingTreeStatus = null;
                        try {
                            workingTreeStatus = workingTree.getWorkingTreeStatus(path);
                        } catch (OperationFailedException e) {
                            failure[0] = e;
                        }
                        final DataSourceImpl source = new DataSourceImpl(repo, path);
                        local.add(new ChangeEntryItem(source, statusKindOf(type, indexStatus), source, null, type, changeOf(type, indexStatus), workingTreeStatus));
                        if (inIndex) {
                            // In the staged list the file is told against HEAD: an added one was untracked, a
                            // removed one is missing.
                            final IndexStatusType stagedType = indexStatus == IndexStatus.added ? IndexStatusType.UNTRACKED : indexStatus == IndexStatus.removed ? IndexStatusType.MISSING : IndexStatusType.MODIFIED;
                            // A staged move is one renamed entry, its target.
                            final MoveInfo move = moves.get(path);
                            if (move == null) {
                                staged.add(new ChangeEntryItem(source, statusKindOf(IndexStatusType.UNCHANGED, indexStatus), source, null, stagedType, indexStatus, workingTreeStatus));
                            } else if (move.getTargetPath().equals(path)) {
                                staged.add(new ChangeEntryItem(source, StatusKind.RENAMED, source, new DataSourceImpl(repo, move.getSourcePath()), IndexStatusType.MODIFIED, IndexStatus.renamed, workingTreeStatus));
                            }
                            stagedChanges.add(new ChangeListEntry(source, indexStatus, workingTreeStatus, null, null, false));
                        }
                    }
                });
                if (failure[0] != null) {
                    throw failure[0];
                }
            }
            return dialogParent -> showDialog(repo, view, comparison, CommitChangeList.create(staged), CommitChangeList.create(local), ChangeSet.of(stagedChanges));
        });
    }

    private void showDialog(@NotNull FileNode repo, @NotNull RepoView view, @NotNull ComparisonController comparison,
                            @NotNull CommitChangeList staged, @NotNull CommitChangeList local, @NotNull ChangeSet stagedChanges) {
        if (staged.isEmpty() && local.isEmpty()) {
            Dialogs.showInfo("sgCommitNoFilesFound", "Commit", "There is nothing to commit.", "No changed files were found in your repository.", false, view.getDialogParent());
            return;
        }
        final String message = CommitMessages.getMessageOrLog(repo, context);
        final Preferences preferences = view.getPreferences();
        final Workbench workbench = new Workbench() {
            @Override
            public boolean getBoolean(@NotNull String key, boolean defaultValue) {
                return preferences.getBoolean(key, defaultValue);
            }

            @Override
            public void setBoolean(@NotNull String key, boolean value) {
                preferences.setBoolean(key, value);
            }
        };
        final CommitDialogContext dialogContext = new CommitDialogContext() {
            @NotNull
            @Override
            public BugtrackerHost getBugtrackerHost() {
                return view.getBugtrackerHost();
            }

            @NotNull
            @Override
            public AmendOptions getAmendOptions() {
                return view.getAmendOptions();
            }

            @Override
            public LogChooserContext getLogChooserContext() {
                return view.getChooserContext();
            }
        };
        // Commit & Push: once the commit is made, the current branch is pushed as Remote > Push pushes it.
        final CommitRequest pushSupport = push == null ? null : new CommitRequest(new ClientConfig(repo.getRepositoryPath()), context.getPushSettings(repo),
                (afterCommit, amend, onConfirm, parent) -> onConfirm.accept(new PushChoice(null, dialogParent -> push.pushSelection(repo, BranchSelection.empty(false)))));
        final StagedCommitDialog dialog = new StagedCommitDialog(staged, local, false, !repo.getMergeHeads().isEmpty(), true, message, false, context,
                Collections.emptyList(), dialogContext, comparison, repo, pushSupport, new CommitAmendChecker(), preferences, workbench, view.getDialogParent());
        dialog.show(new CommitDialogTask(this, dialog, repo, stagedChanges, message));
    }

    /**
     * The change of a file against HEAD as the local changes list shows it: its index change, else
     * that of its working tree file.
     */
    @NotNull
    private static IndexStatus changeOf(@NotNull IndexStatusType type, IndexStatus indexStatus) {
        if (IndexStatus.isChanged(indexStatus)) {
            return indexStatus;
        }
        if (type == IndexStatusType.UNTRACKED) {
            return IndexStatus.added;
        }
        return type == IndexStatusType.MISSING ? IndexStatus.removed : IndexStatus.modified;
    }

    /** How a changed file of the commit dialog is marked: by its working tree state, else its index change. */
    @NotNull
    private static StatusKind statusKindOf(@NotNull IndexStatusType type, IndexStatus indexStatus) {
        if (type == IndexStatusType.UNTRACKED) {
            return StatusKind.NOT_TRACKED;
        }
        if (type == IndexStatusType.MISSING || indexStatus == IndexStatus.removed) {
            return StatusKind.DELETED;
        }
        if (indexStatus == IndexStatus.added) {
            return StatusKind.ADDED;
        }
        return StatusKind.MODIFIED;
    }

    /**
     * The message as it is committed: as typed (Git drops its trailing blank lines), an absent one being empty.
     */
    @NotNull
    public static String messageFor(@Nullable String text, @Nullable FileNode repo) {
        return text == null ? "" : text;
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
                GitCommitOperation.createForEntries(Collections.singleton(repo), template, amend, false, false, null),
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
