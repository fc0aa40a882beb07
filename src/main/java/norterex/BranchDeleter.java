package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Deletes branches or tags of a repository after the user confirmed.
 */
public final class BranchDeleter {

    private BranchDeleter() {
    }

    /**
     * Deletes the branches: local ones with {@code git branch -D}, remote ones on their remote. The
     * question warns of local branches with commits that were not pushed.
     */
    public static void delete(@NotNull List<DeleteTarget> targets, @NotNull RepoRoot root, @NotNull RepoView view) {
        if (targets.isEmpty()) {
            return;
        }
        final List<String> names = new ArrayList<>();
        boolean unpushed = false;
        for (DeleteTarget target : targets) {
            names.add(target.getRef().getNameWithoutRemote());
            unpushed |= target.getRef().isBranch() && target.hasUnpushedCommits();
        }
        final String details = unpushed
                               ? "Some of the branches have commits which have not been pushed; they are only kept by the reflog."
                               : "The commits of the branches are only kept by the reflog if no other branch contains them.";
        new ConfirmDialog("sgBranchDeleteConfirm", "Delete Branch", "Do you want to delete " + String.join(", ", names) + "?",
                          details, "Delete", true, view.getDialogParent())
                .open(option -> {
                    if (option != ConfirmDialog.OK) {
                        return;
                    }
                    ActionWrapper.schedule(view, root, "Delete Branch", ChangeKind.ALL, deleteStep(targets));
                });
    }

    /**
     * The git step that deletes the branches: local ones with {@code git branch -D}, remote ones
     * on their remote.
     */
    @NotNull
    static ActionWrapper.GitStep deleteStep(@NotNull List<DeleteTarget> targets) {
        return (environment, listener, options) -> {
            for (DeleteTarget target : targets) {
                final GitRef ref = target.getRef();
                final List<String> args = new ArrayList<>();
                if (ref.isBranch()) {
                    args.add("-D");
                    args.add(ref.getBranchName());
                    ActionWrapper.runGit(environment, listener, "branch", args);
                } else {
                    final GitRemoteName remote = ref.getRemoteOrThrow();
                    args.add(remote.getName());
                    args.add("--delete");
                    args.add(ref.getBranchName());
                    ActionWrapper.runGit(environment, listener, "push", args);
                }
            }
        };
    }

    /**
     * Deletes the tags with {@code git tag -d}; the branch view shows the change once the
     * repository is refreshed.
     */
    public static void delete(@NotNull List<GitRef> tags, @NotNull RepoRoot root, @NotNull BranchViewBase branchView,
                              @NotNull RepoView view) {
        if (tags.isEmpty()) {
            return;
        }
        final List<String> names = new ArrayList<>();
        for (GitRef tag : tags) {
            names.add(tag.getShortName());
        }
        new ConfirmDialog("sgTagDeleteConfirm", "Delete Tag", "Do you want to delete the tag " + String.join(", ", names) + "?",
                          "Only the local tag is deleted, not a tag of the same name in a remote repository.", "Delete", true,
                          view.getDialogParent())
                .open(option -> {
                    if (option != ConfirmDialog.OK) {
                        return;
                    }
                    final List<String> args = new ArrayList<>();
                    args.add("-d");
                    args.addAll(names);
                    ActionWrapper.schedule(view, root, "Delete Tag", ChangeKind.ALL,
                                           (environment, listener, options) -> ActionWrapper.runGit(environment, listener, "tag", args));
                });
    }
}
