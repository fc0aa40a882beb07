/*
 * Moves a dragged history commit next to a target commit, optionally squashing the two, by running
 * a ReorderCommitsOperation on the operation host. Before it runs, up to two confirmations come in
 * order. PushedCommitsChecker asks first, when any affected commit has an unknown push state or
 * one other than AHEAD. Then, for squashes with confirmSquash set, a squash question runs the same
 * operation through its listener.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class MoveAndSquashCommit implements CommitDropHandler.CommitMover {
    private final OperationHost repo;
    private final StashHolder gitCommands;
    private final PushedCommitsChecker confirmer;
    private final RewriteResultListener settings;
    private final DialogParent progress;

    public MoveAndSquashCommit(OperationHost repo, StashHolder gitCommands, PushedCommitsChecker confirmer, RewriteResultListener settings, DialogParent progress) {
        this.repo = repo;
        this.gitCommands = gitCommands;
        this.confirmer = confirmer;
        this.settings = settings;
        this.progress = progress;
    }

    @NotNull
    public String getName() {
        return "Move and Squash Commit";
    }

    public void moveAndSquash(@NotNull HistoryCommitNode from, @NotNull HistoryCommitNode to, boolean insertAfter, boolean squash, boolean confirmSquash, @NotNull TaskName monitor) {
        Set<HistoryCommitNode> commits = new HashSet();
        commits.add(from);
        // The target is affected unless the commit is only inserted after it without squashing, in
        // which case only the dragged commit enters the pushed check.
        if (!insertAfter || squash) {
            commits.add(to);
        }

        // Every confirmation path runs this one call, with the same flags and monitor; squash
        // becomes the operation's squashWithParent.
        Runnable run = () -> {
            this.repo.run(new ReorderCommitsOperation(from.getRoot(), from.getCommitId(), to.getCommitId(), insertAfter, squash, this.settings, this.gitCommands, this.progress), monitor);
        };
        String name = this.getName();
        if (squash) {
            this.confirmer.confirmIfPushed(commits, name, () -> {
                if (!confirmSquash) {
                    run.run();
                } else {
                    ConfirmDialog dialog = new ConfirmDialog("sgMoveHistoryConfirmSquash", name, "Do you want to squash the commits?", this.buildConfirmMessage(from, to), this.getName(), false, this.progress);
                    dialog.show(new SquashConfirmListener(this, run));
                }
            });
        } else {
            this.confirmer.confirmIfPushed(commits, name, run);
        }
    }

    @NotNull
    private String buildConfirmMessage(@NotNull HistoryCommitNode from, @NotNull HistoryCommitNode to) {
        return "The dragged commit " + CommitIdFormat.shorten(from.getCommitId()) + " will be cherry-picked and amend-committed to the commit " + CommitIdFormat.shorten(to.getCommitId()) + ".";
    }
}
