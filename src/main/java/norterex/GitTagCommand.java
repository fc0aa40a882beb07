package norterex;

import java.util.ArrayList;
import java.util.List;

import com.miratra.git.core.executable.GitExecutable;
import com.miratra.q.io.FileSystemAccess;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs {@code git tag} in a repository.
 */
public final class GitTagCommand extends RepositoryGitCommand {

    public GitTagCommand(@NotNull RootedRepository context, @NotNull GitExecutable executable, @NotNull LocalGitRepository repository,
                         @NotNull FileSystemAccess fileSystem) {
        super(context, executable);
    }

    /**
     * Creates the tag at the revision: an annotated tag when a message is given, else a lightweight
     * one. With {@code force} an existing tag of that name is replaced.
     */
    public void createTag(@NotNull String name, @NotNull GitRevision target, boolean force, boolean sign, @Nullable String message,
                          @NotNull CommandListener listener) throws OperationFailedException {
        final List<String> args = new ArrayList<>();
        if (force) {
            args.add("--force");
        }
        if (sign) {
            args.add("--sign");
        }
        if (message != null) {
            args.add("--annotate");
            args.add("--message=" + message);
        } else if (sign) {
            args.add("--message=" + name);
        }
        args.add(name);
        args.add(target.getFullName());
        runCommand("tag", args, listener);
    }
}
