/*
 * Runs the shared cherry-pick flow for entries of type T, which subclasses turn into a remote
 * name, commit id and repository path through three abstract getters. cherryPick validates the
 * entries and may ask about unpushed commits. startCherryPick then runs cherryPickCommits as a
 * progress task, which settles one target path and shows CherryPickConfirmDialog. The dialog's
 * callback hands the ids, both flags and the path to doCherryPick, which queues a
 * CherryPickCommitsOperation on the file tree.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 将提交 cherry-pick 到工作树的共享逻辑。
 */
public abstract class CherryPickBase<T> {

    /**
     * Optional message key; when set, doCherryPick formats it with the current branches as the
     * task name detail.
     */
    private final String title;
    /**
     * Package-visible so CherryPickConfirmDialog can read and store the commit and append-SHA
     * preferences through owner.context.
     */
    final RepoView context;


    /**
     * 检查所选提交是否属于单个子树。
     *
     * @param subtrees  An unordered set of subtrees that a set of prepared commits belongs to.
     * @param dialogs The dialog parent.
     * @return The validated decision, or {@code null} if it was not possible.
     */
    @Nullable public static PushDecision resolveSubtree(@NotNull Set subtrees, @NotNull DialogParent dialogs) {
        if (subtrees.isEmpty()) {
            return new PushDecision(RepoPath.ROOT, null);
        }
        if (subtrees.size() == 1) {
            RepoPath subtree = (RepoPath)subtrees.iterator().next();
            return new PushDecision(subtree, null);
        }
        // Only an empty or single-element set succeeds; two or more distinct subtrees show this
        // error and return null, so the caller must abort.
        Dialogs.showError("sgCherryPickMultipleSubtreesNotPossible", Captions.title(), "Cherry-pick is not possible.", "You can't cherry-pick from multiple subtrees at the same time.", false, dialogs);
        return null;
    }

    protected CherryPickBase(@Nullable String title, RepoView context) {
        this.title = title;
        this.context = context;
    }

    public void cherryPick(FileNode node, List<T> commitEntries, @Nullable ProgressOwner progress) {
        if (node.isOpen() && ActionFilter.isActionAllowed(node, Captions.title(), false, true, context)) {
            return;
        }
        try {
            CherryPickValidator.validate(commitEntries);
        } catch (ValidationException e) {
            Dialogs.showError("sgCherryPickNotPossible", Captions.title(), "Cherry-pick is not possible.",
                              e.getMessage(), false, context.getDialogParent());
            return;
        }
        // The unpushed-commit check runs only when a progress owner is given; without one the pick
        // starts directly.
        if (progress != null) {
            Iterator<T> iterator = commitEntries.iterator();

            while(iterator.hasNext()) {
                T commitEntry = iterator.next();
                // The first entry whose remote name is not a valid tracked revision stops the
                // scan, hands control to the confirm dialog with UnpushedCommitsCallback, and
                // returns without starting the pick here.
                if (!TrackingStatus.isValidRevision(getRemoteName(commitEntry))) {
                    ConfirmDialog dialog =
                            new ConfirmDialog(
                                    "sgCherryPickUnpushedCommits", Captions.title(),
                                    "Do you want to cherry-pick unpushed commits?",
                                    null, Captions.yesLabel(), false,
                                    context.getDialogParent());
                    dialog.open(new UnpushedCommitsCallback(this, commitEntries, node, progress));
                    return;
                }
            }
        }

        startCherryPick(commitEntries, node, progress);
    }

    void startCherryPick(List<T> commitEntries, FileNode node, @Nullable ProgressOwner progress) {
        // Wraps cherryPickCommits in a task titled Cherry-Pick, reported to the given progress
        // owner, which may be null.
        ProgressTasks.run("Cherry-Pick", progress, context.getDialogParent(), () -> {
            cherryPickCommits(commitEntries, node);
        });
    }

    private void cherryPickCommits(List<T> commitEntries, FileNode node) {
        if (!commitEntries.isEmpty()) {
            CommitId commitId;
            RepoPath subtree;
            if (commitEntries.size() > 1) {
                Set<RepoPath> subtrees = new HashSet();
                List<CommitId> commitIds = new ArrayList();
                Iterator<T> iterator = commitEntries.iterator();
                while(iterator.hasNext()) {
                    T commitEntry = iterator.next();
                    // For entries A, B, C taken in that order, commitIds ends as [C, B, A]; equal
                    // paths collapse into one element of the HashSet.
                    CommitId commitIdTmp = getCommit(commitEntry);
                    // commits are collected in reverse order
                    commitIds.add(0, commitIdTmp);
                    subtrees.add(getRef(commitEntry));
                }
                PushDecision decision = resolveSubtree(subtrees, context.getDialogParent());
                if (decision == null) {
                    return;
                }
                subtree = (RepoPath) decision.first;

                // The resolved subtree is only the picker's starting value; the user chooses the
                // final path, and a null result aborts.
                RepoPath pickedSubtree = RepoPathPicker.pickPath(subtree, Captions.title(), Captions.title(), context.getDialogParent());
                if (pickedSubtree == null) {
                    return;
                }
                confirmAndRun("This will cherry-pick the selected commits into the Working Tree.", node, (commitChanges, appendSha) -> {
                    doCherryPick(node, commitIds, commitChanges, appendSha, pickedSubtree);
                });
            } else {
                // A single entry skips the subtree check and uses its own path as the picker's
                // start; a null commit id ends the flow without a message.
                commitId = getCommit(commitEntries.get(0));
                if (commitId == null) {
                    return;
                }
                subtree = RepoPathPicker.pickPath(getRef(commitEntries.get(0)), Captions.title(), Captions.title(), context.getDialogParent());
                if (subtree == null) {
                    return;
                }
                confirmAndRun("This will cherry-pick the selected commit into the Working Tree.", node, (commitChanges, appendSha) -> {
                    doCherryPick(node, Collections.singletonList(commitId), commitChanges, appendSha, subtree);
                });
            }

        }
    }

    /**
     * BranchState.canAmend for the node decides whether the dialog offers a commit button; the
     * callback runs only after an affirmative button.
     */
    private void confirmAndRun(String message, FileNode node, CherryPickCallback callback) {
        String detail = "Do you want to cherry-pick?";
        DialogParent dialogs = context.getDialogParent();
        boolean canAmend = BranchState.canAmend(node);
        CherryPickConfirmDialog dialog = new CherryPickConfirmDialog(this, DialogBase.QUESTION,
                                                                     "sgCherryPickConfirmation", Captions.title(),
                                                                     detail, message, dialogs, canAmend, callback);
        dialog.show(DialogResultHandler.DEFAULT);
    }

    private void doCherryPick(FileNode node, List<CommitId> commits, boolean commitChanges, boolean appendSha, @NotNull RepoPath subtree) {
        TaskName name = new TaskName(Captions.taskName());
        if (title != null) {
            name.withDetail(I18n.format(title, context.getBranches()));
        }
        // The operation receives the node, the ordered ids, both dialog flags and the picked path,
        // along with the context's change listener, branches and dialog parent.
        context
                .getFileTree()
                .execute(new CherryPickCommitsOperation(
                                 node, commits, commitChanges, appendSha, subtree, null, null, context, context.getChangeListener(),
                                 context.getBranches(), context.getDialogParent()),
                         name);
    }

    /**
     * Checked by TrackingStatus.isValidRevision to decide whether an entry counts as unpushed.
     */
    @Nullable
    protected abstract String getRemoteName(@NotNull T entry);

    /**
     * A null result aborts a single-entry pick.
     */
    @Nullable
    protected abstract CommitId getCommit(@NotNull T entry);

    /**
     * Used both for the subtree check and as the starting path in RepoPathPicker.
     */
    @Nullable
    protected abstract RepoPath getRef(@NotNull T entry);


}
