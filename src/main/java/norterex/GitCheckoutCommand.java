package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.miratra.git.core.executable.GitExecutable;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs {@code git checkout} in a repository.
 */
public final class GitCheckoutCommand extends RepositoryGitCommand {

    public GitCheckoutCommand(@NotNull RootedRepository context, @NotNull GitExecutable executable) {
        super(context, executable);
    }

    /**
     * Checks out the revision, creating the new branch at it when one is given.
     *
     * @param stash    whether local changes are stashed before and restored after the checkout
     * @param detach   whether HEAD is detached at the revision even if it names a branch
     * @param progress whether the checked out files are reported as progress
     */
    public void checkout(@NotNull GitRevision revision, @Nullable GitRef newBranch, boolean stash, boolean detach,
                         boolean progress, @NotNull CommandListener listener, @NotNull ProgressDisplay options)
            throws OperationFailedException {
        final boolean stashed = stash && saveLocalChanges(listener);

        final List<String> args = new ArrayList<>();
        if (detach) {
            args.add("--detach");
        }
        if (newBranch != null) {
            args.add("-b");
            args.add(newBranch.getBranchName());
        }
        if (progress) {
            args.add("--progress");
        }
        args.add(revision.getFullName());
        args.add("--");
        if (progress) {
            executeWithProgress("checkout", args, listener, new CombinedProgressParser(options, "Checking out files: "));
        } else {
            runCommand("checkout", args, listener);
        }

        if (stashed) {
            runCommand("stash", Arrays.asList("pop", "--index"), listener);
        }
    }

    /** Stashes the local changes; false when there were none. */
    private boolean saveLocalChanges(@NotNull CommandListener listener) throws OperationFailedException {
        final String before = readStashRef();
        runCommand("stash", Arrays.asList("push", "--include-untracked", "--message", "Checkout"), listener);
        final String after = readStashRef();
        return after != null && !after.equals(before);
    }

    @Nullable
    private String readStashRef() throws OperationFailedException {
        final String[] id = new String[1];
        run("rev-parse", Arrays.asList("--quiet", "--verify", "refs/stash"), new CommandListener() {
            @Override
            public void showExecutedCommand(@Nullable Path directory, @NotNull List command) {
            }

            @Override
            public void onOutputLine(@NotNull String line) {
                id[0] = line.trim();
            }
        }, false, null, new int[]{1}, null);
        return id[0];
    }
}
