/*
 * Fetches Git-Flow remotes through JGit, either each remote named in the repository configuration
 * or one given remote. It logs a line before each fetch and turns JGit failures into
 * OperationFailedException.
 */
package norterex;

import java.util.Set;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.ConfigConstants;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;

/**
 * Fetches the remotes of a Git-Flow repository.
 */
public final class RemoteFetcher {
    private final FlowContext context;

    public RemoteFetcher(@NotNull FlowContext context) {
        this.context = context;
    }

    /**
     * Fetches every configured remote.
     */
    public void fetchAll() throws OperationFailedException {
        final Repository repository = context.getRepository().getGitRepo().getRepository();
        // The names are the subsections of the [remote "..."] sections; with none configured the
        // loop does nothing.
        final Set<String> remotes = repository.getConfig().getSubsections(ConfigConstants.CONFIG_REMOTE_SECTION);
        for (String remote : remotes) {
            // Fetches run one after another with the default listener, and the first failure
            // propagates and skips the remotes not yet fetched.
            fetch(repository, remote, CommandListener.DEFAULT);
        }
    }

    public void fetch(@NotNull NameSource remote, @NotNull CommandListener log) throws OperationFailedException {
        fetch(context.getRepository().getGitRepo().getRepository(), remote.getName(), log);
    }

    private static void fetch(@NotNull Repository repository, @NotNull String remote, @NotNull CommandListener log) throws OperationFailedException {
        log.onInfoLine("Fetching from '" + remote + "'");
        try {
            Git.wrap(repository).fetch().setRemote(remote).call();
        } catch (GitAPIException e) {
            // The message names the remote, so a failure inside fetchAll shows which remote
            // failed.
            throw new OperationFailedException("Fetching from '" + remote + "' has failed: " + e.getMessage(), e);
        }
    }
}
