/*
 * Pushes HEAD to the refs/for/ ref named after the file node's current branch on that node's
 * remote. The action is enabled only when the context has a file node with both a remote name and
 * a current branch. perform checks the same conditions again and then schedules a git push through
 * ActionWrapper.
 */
package norterex;

import java.util.Arrays;

import com.miratra.norterex.ContextDelegate;
import org.jetbrains.annotations.NotNull;

/**
 * Push to Gerrit: pushes HEAD for review to refs/for/ of the current branch on the remote.
 */
public final class GerritPushAction extends AbstractRepoAction {
    private final ContextDelegate delegate;

    public GerritPushAction(@NotNull ContextDelegate delegate, @NotNull RepoView view) {
        super(view);
        this.delegate = delegate;
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        return node != null && node.getRemoteName() != null && node.getCurrentBranch() != null;
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        // Without a node, remote or branch the call returns quietly instead of failing.
        if (node == null || node.getRemoteName() == null) {
            return;
        }
        final String remote = node.getRemoteName();
        final GitRef branch = node.getCurrentBranch();
        if (branch == null) {
            return;
        }
        // For a branch whose short name is "main" this gives "HEAD:refs/for/main".
        final String target = "HEAD:refs/for/" + branch.getShortName();
        ActionWrapper.schedule(view, node, "Push to Gerrit", ChangeKind.ALL, (environment, listener, options) ->
                ActionWrapper.runGit(environment, listener, "push", Arrays.asList(remote, target)));
    }
}
