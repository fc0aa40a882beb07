/*
 * Pushes the current branch of the selected repository to its remote. isEnabled and perform check
 * the same three things: a file node, its remote name and its current branch. perform returns
 * without doing anything if one of them is missing. Otherwise it schedules git push with the
 * remote and the branch name as its only arguments.
 */
package norterex;

import java.util.Arrays;

import com.miratra.norterex.ContextDelegate;
import org.jetbrains.annotations.NotNull;

/**
 * Push: pushes the current branch to the branch it tracks, or to the same name on the remote.
 */
public final class PushEntryAction extends AbstractRepoAction {
    private final ContextDelegate delegate;
    private final Object eventStore;
    private final ConfigManager configManager;

    public PushEntryAction(@NotNull ContextDelegate delegate, @NotNull RepoView view, @NotNull Object eventStore, @NotNull ConfigManager configManager) {
        super(view);
        this.delegate = delegate;
        this.eventStore = eventStore;
        this.configManager = configManager;
    }

    @Override
    public boolean isEnabled(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        return node != null && node.getRemoteName() != null && node.getCurrentBranch() != null;
    }

    @Override
    public void perform(@NotNull ActionContext context) {
        final FileNode node = context.getFileNode();
        if (node == null || node.getRemoteName() == null) {
            return;
        }
        final String remote = node.getRemoteName();
        final GitRef branch = node.getCurrentBranch();
        if (branch == null) {
            return;
        }
        // The short name, such as main, is the refspec. With no destination given, git updates the
        // branch of the same name on the remote unless the push configuration says otherwise.
        final String name = branch.getShortName();
        ActionWrapper.schedule(view, node, "Push", ChangeKind.ALL, (environment, listener, options) ->
                ActionWrapper.runGit(environment, listener, "push", Arrays.asList(remote, name)));
    }
}
