/*
 * Builds git commit command lines for a repository and runs them through runCommand. Both public
 * commit methods end in the private run. run writes the message to a new file in the work
 * directory, appends the shared options and any paths, runs the command and then deletes the file.
 */
package norterex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.miratra.git.core.executable.GitExecutable;
import com.miratra.q.io.WorkDir;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs {@code git commit} in a repository; the message is handed over in a temporary file.
 */
public final class GitCommitCommand extends RepositoryGitCommand {

    @NotNull
    private final WorkDir workDir;

    public GitCommitCommand(@NotNull RootedRepository context, @NotNull GitExecutable executable, @NotNull LocalGitRepository repository,
                            @NotNull SvnRepositoryHolder svnHolder, @NotNull WorkDir workDir) {
        super(context, executable);
        this.workDir = workDir;
    }

    /**
     * Commits what is staged, or with {@code all} every tracked change.
     *
     * @param author the author to record, null for the configured user
     */
    public void commit(@NotNull String message, boolean amend, boolean all, boolean allowEmpty, boolean signOff, boolean noVerify,
                       @Nullable PersonInfo author, @NotNull CommandListener listener, @NotNull ProgressDisplay options)
            throws OperationFailedException {
        final List<String> args = new ArrayList<>();
        if (all) {
            args.add("--all");
        }
        if (allowEmpty) {
            args.add("--allow-empty");
        }
        if (author != null) {
            args.add("--author=" + author.getName() + " <" + author.getEmail() + ">");
        }
        run(message, amend, signOff, noVerify, args, null, listener, options);
    }

    /**
     * Commits only the given paths, with their working tree content.
     */
    public void commit(@NotNull List paths, @NotNull String message, boolean amend, boolean signOff, boolean noVerify,
                       @NotNull CommandListener listener, @NotNull ProgressDisplay options) throws OperationFailedException {
        // A fresh list is passed because run appends its own options to it.
        run(message, amend, signOff, noVerify, new ArrayList<>(), paths, listener, options);
    }

    private void run(@NotNull String message, boolean amend, boolean signOff, boolean noVerify, @NotNull List<String> args,
                     @Nullable List paths, @NotNull CommandListener listener, @NotNull ProgressDisplay options) throws OperationFailedException {
        final Path messageFile;
        try {
            // The message travels in a file passed with --file, so none of its text becomes a
            // command-line argument.
            messageFile = workDir.createFile("commit-message", ".txt");
            Files.write(messageFile, message.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new OperationFailedException(e);
        }
        try {
            // Caller options come first and paths come last, because after -- git reads every
            // argument as a path; e.g. amend with path x gives --file=<tmp> --amend --only -- x.
            args.add("--file=" + messageFile);
            if (amend) {
                args.add("--amend");
            }
            if (signOff) {
                args.add("--signoff");
            }
            if (noVerify) {
                args.add("--no-verify");
            }
            if (paths != null) {
                args.add("--only");
                args.add("--");
                for (Object path : paths) {
                    // A RepoPath is passed by its unrooted path; any other element is passed by
                    // String.valueOf.
                    args.add(path instanceof RepoPath ? ((RepoPath) path).getUnrootedPath() : String.valueOf(path));
                }
            }
            options.setText("Committing");
            runCommand("commit", args, listener);
        } finally {
            try {
                // Running in finally removes the file even when the command fails; a failed delete
                // is only logged, so it cannot replace the command's own exception.
                Files.deleteIfExists(messageFile);
            } catch (IOException e) {
                logger.debug("Could not delete " + messageFile, e);
            }
        }
    }
}
