/*
 * Runs the backout command on one changeset through the GitCommand base. It passes the full id
 * with -r and a generated commit message with -m.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.common.io.FileAccess;
import org.jetbrains.annotations.NotNull;

public final class BackoutCommand extends GitCommand {

    public BackoutCommand(GitContext context, GitExecutor executor, FileAccess fileAccess) {
        super(context, executor, fileAccess);
    }

    /** The command run in a repository session with the session's temporary files. */
    public BackoutCommand(@NotNull RootedRepository repository, @NotNull GitExecutor executor, @NotNull com.miratra.util.io.TempFiles tempFiles) {
        super(repository, executor, tempFiles);
    }

    public void backout(@NotNull CommitId id, @NotNull CommandListener listener, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        List<String> args = new ArrayList<>();
        args.add("-r");
        args.add(id.getFullId());
        args.add("-m");
        // The message embeds the id as shortened by StringHelpers.truncate with a limit of 12,
        // while -r keeps the full id.
        args.add("Backed out changeset " + StringHelpers.truncate(id.getFullId(), 12));
        run("backout", args, listener, monitor);
    }
}
