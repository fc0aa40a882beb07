/*
 * Builds git command lines and runs them as child processes for a repository directory.
 * forExecutable returns a factory that binds one git executable into every command it creates.
 * Each command is a small builder: its setters store options and return the same object, and its
 * execute turns the stored options into an argument list and hands it to ProcessCommand.run. run
 * puts the executable first, starts the process in the command's directory, and turns a failed
 * start or an unexpected exit code into ProcessExitException. Because run declares no checked
 * exception, callers get failures as unchecked exceptions rather than as return values.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import com.miratra.q.io.ProcessException;
import com.miratra.q.io.ProcessRunner;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the Git commands that work on the repository in a directory.
 */
public interface GitCommandFactory {

    @NotNull
    ConfigCommand config(@NotNull File directory);

    @NotNull
    RebaseCommand rebase(@NotNull File directory);

    @NotNull
    ResetCommand reset(@NotNull File directory, @NotNull CommitTarget target);

    @NotNull
    MergeCommand merge(@NotNull File directory);

    @NotNull
    CommitCommand commit(@NotNull File directory);

    @NotNull
    RevertCommand revert(@NotNull File directory, @NotNull CommitTarget target);

    @NotNull
    FetchCommand fetch(@NotNull File directory);

    @NotNull
    FileStateCommand fileState(@NotNull File file);

    @NotNull
    CheckoutIndexCommand checkoutIndex(@NotNull File directory);

    @NotNull
    DiffCommand diff(@NotNull File directory);

    @NotNull
    DiffIndexCommand diffIndex(@NotNull File directory, @NotNull CommitTarget target);

    /**
     * A "git" command line run in a directory; a non-zero exit code is reported as
     * ProcessExitException.
     */
    abstract class ProcessCommand {

        /**
         * Path or name of the git program, placed first on every command line this object runs.
         */
        @NotNull
        private final String gitExecutable;
        /**
         * Working directory of the started process; git finds the repository from here.
         */
        @NotNull
        private final File directory;

        protected ProcessCommand(@NotNull String gitExecutable, @NotNull File directory) {
            this.gitExecutable = gitExecutable;
            this.directory = directory;
        }

        /**
         * Runs git with the arguments and returns its exit code; an exit code not in allowedCodes
         * (besides 0) throws ProcessExitException.
         */
        protected int run(@NotNull List<String> arguments, @Nullable OutputStream stdout, int... allowedCodes) {
            // The executable is put first so callers pass only git's own arguments, e.g. [config,
            // --get, user.name] becomes [<executable>, config, --get, user.name].
            final List<String> command = new ArrayList<>();
            command.add(gitExecutable);
            command.addAll(arguments);
            final int code;
            try {
                code = ProcessRunner.run(command, null, directory.toPath(), stdout, (OutputStream) null, null, false,
                    null, null, null);
            } catch (ProcessException e) {
                // A failure to start or run the process is mapped to code -1 with the runner's
                // message, so every failure reaches the caller as the same exception type.
                throw new ProcessExitException(-1, e.getMessage());
            }
            // Exit code 0 always passes, and any other code passes only if it is listed; e.g.
            // ConfigCommand allows 1, so code 1 is returned while code 2 throws with the whole
            // command line in the message.
            if (code != 0 && Arrays.stream(allowedCodes).noneMatch(allowed -> allowed == code)) {
                throw new ProcessExitException(code, String.join(" ", command) + " finished with exit code " + code);
            }
            return code;
        }

        /**
         * A symbolic target becomes its ref name, e.g. refs/heads/main; any other target becomes
         * the string form of its commit id.
         */
        @NotNull
        protected static String toArgument(@NotNull CommitTarget target) {
            return target.isSymbolic() ? target.getTarget().getName() : String.valueOf(target.getTargetId());
        }
    }

    /**
     * "git config --get" of one key, optionally restricted to values matching a pattern. A key
     * that is not set leaves the output null.
     */
    final class ConfigCommand extends ProcessCommand {

        /**
         * Config key to read; it has no default, so setKey must be called before execute.
         */
        private String key;
        /**
         * Optional extra argument after the key, which git config --get treats as a pattern the
         * value must match.
         */
        @Nullable
        private String value;
        /**
         * Result of the last execute: the trimmed value, or null when the key is not set or
         * execute has not run yet.
         */
        @Nullable
        private String output;

        public ConfigCommand(@NotNull String gitExecutable, @NotNull File directory) {
            super(gitExecutable, directory);
        }

        @NotNull
        public ConfigCommand setKey(@NotNull String key) {
            this.key = key;
            return this;
        }

        @NotNull
        public ConfigCommand setValue(@Nullable String value) {
            this.value = value;
            return this;
        }

        public void execute() {
            // Copied into an ArrayList because the list from Arrays.asList has a fixed size and
            // the pattern may still be appended.
            final List<String> arguments = new ArrayList<>(Arrays.asList("config", "--get", key));
            if (value != null) {
                arguments.add(value);
            }
            final ByteArrayOutputStream stdout = new ByteArrayOutputStream();
            // Exit code 1 means the key is not set.
            final int code = run(arguments, stdout, 1);
            // trim drops the line break git prints after the value, e.g. "main\n" becomes "main";
            // for exit code 1 the stream content is ignored.
            output = code == 0 ? stdout.toString(StandardCharsets.UTF_8).trim() : null;
        }

        @Nullable
        public String getOutput() {
            return output;
        }
    }

    /**
     * "git rebase": either continuing a stopped rebase, or rebasing a branch (or HEAD) onto a
     * commit, starting above the upstream or at the root commit.
     */
    final class RebaseCommand extends ProcessCommand {

        /**
         * When set, execute ignores every other option and runs only rebase --continue.
         */
        private boolean continueRebase;
        private boolean interactive;
        @Nullable
        private CommitTarget onto;
        @Nullable
        private CommitTarget branch;
        /**
         * Takes precedence over upstream: with root set, the upstream is not passed at all.
         */
        private boolean root;
        @Nullable
        private CommitTarget upstream;

        public RebaseCommand(@NotNull String gitExecutable, @NotNull File directory) {
            super(gitExecutable, directory);
        }

        @NotNull
        public RebaseCommand setContinue(boolean continueRebase) {
            this.continueRebase = continueRebase;
            return this;
        }

        @NotNull
        public RebaseCommand setInteractive(boolean interactive) {
            this.interactive = interactive;
            return this;
        }

        @NotNull
        public RebaseCommand setOnto(@Nullable CommitTarget onto) {
            this.onto = onto;
            return this;
        }

        @NotNull
        public RebaseCommand setBranch(@Nullable CommitTarget branch) {
            this.branch = branch;
            return this;
        }

        @NotNull
        public RebaseCommand setRoot(boolean root) {
            this.root = root;
            return this;
        }

        @NotNull
        public RebaseCommand setUpstream(@Nullable CommitTarget upstream) {
            this.upstream = upstream;
            return this;
        }

        public void execute() {
            // Arguments follow git's rebase order (options, then upstream or --root, then the
            // branch); e.g. onto X, upstream U and branch refs/heads/topic give rebase --onto X U
            // topic.
            final List<String> arguments = new ArrayList<>();
            arguments.add("rebase");
            if (continueRebase) {
                arguments.add("--continue");
                // Returning here keeps options set for a new rebase out of the continue call.
                run(arguments, null);
                return;
            }
            if (interactive) {
                arguments.add("--interactive");
            }
            if (onto != null) {
                arguments.add("--onto");
                arguments.add(toArgument(onto));
            }
            if (root) {
                arguments.add("--root");
            } else if (upstream != null) {
                arguments.add(toArgument(upstream));
            }
            if (branch != null) {
                // A local branch is named by its short name, so the rebase works on the branch
                // rather than on a detached HEAD.
                final String name = toArgument(branch);
                // e.g. refs/heads/topic becomes topic, while refs/remotes/origin/topic or a commit
                // id is passed unchanged.
                arguments.add(branch.isSymbolic() && name.startsWith("refs/heads/") ? name.substring("refs/heads/".length()) : name);
            }
            run(arguments, null);
        }
    }

    /**
     * "git reset" to a commit, mixed or hard.
     */
    final class ResetCommand extends ProcessCommand {

        @NotNull
        private final CommitTarget target;
        /**
         * False gives --mixed, which is passed explicitly rather than left to git's default.
         */
        private boolean hard;

        public ResetCommand(@NotNull String gitExecutable, @NotNull File directory, @NotNull CommitTarget target) {
            super(gitExecutable, directory);
            this.target = target;
        }

        @NotNull
        public ResetCommand setHard(boolean hard) {
            this.hard = hard;
            return this;
        }

        public void execute() {
            run(Arrays.asList("reset", hard ? "--hard" : "--mixed", toArgument(target)), null);
        }
    }

    /**
     * "git merge" of the included commits.
     */
    final class MergeCommand extends ProcessCommand {

        /**
         * Commits to merge, passed in the order include was called; duplicates are kept.
         */
        private final List<CommitTarget> commits = new ArrayList<>();
        private boolean noCommit;
        private boolean squash;

        public MergeCommand(@NotNull String gitExecutable, @NotNull File directory) {
            super(gitExecutable, directory);
        }

        @NotNull
        public MergeCommand setNoCommit(boolean noCommit) {
            this.noCommit = noCommit;
            return this;
        }

        @NotNull
        public MergeCommand setSquash(boolean squash) {
            this.squash = squash;
            return this;
        }

        @NotNull
        public MergeCommand include(@NotNull CommitTarget commit) {
            commits.add(commit);
            return this;
        }

        public void execute() {
            final List<String> arguments = new ArrayList<>();
            arguments.add("merge");
            if (noCommit) {
                arguments.add("--no-commit");
            }
            if (squash) {
                arguments.add("--squash");
            }
            // With no included commits, no commit argument is added.
            for (CommitTarget commit : commits) {
                arguments.add(toArgument(commit));
            }
            run(arguments, null);
        }
    }

    /**
     * "git commit" with a message, optionally of all changed tracked files.
     */
    final class CommitCommand extends ProcessCommand {

        /**
         * Must be set before execute; there is no default message.
         */
        private String message;
        private boolean all;

        public CommitCommand(@NotNull String gitExecutable, @NotNull File directory) {
            super(gitExecutable, directory);
        }

        @NotNull
        public CommitCommand setMessage(@NotNull String message) {
            this.message = message;
            return this;
        }

        @NotNull
        public CommitCommand setAll(boolean all) {
            this.all = all;
            return this;
        }

        public void execute() {
            final List<String> arguments = new ArrayList<>();
            arguments.add("commit");
            if (all) {
                arguments.add("--all");
            }
            // Joining the text to the option with = makes it a single argument, so a message that
            // begins with a dash is not read as an option.
            arguments.add("--message=" + message);
            run(arguments, null);
        }
    }

    /**
     * "git revert" of one commit.
     */
    final class RevertCommand extends ProcessCommand {

        @NotNull
        private final CommitTarget commit;
        /**
         * Without --no-edit, git may open an editor for the revert message.
         */
        private boolean noEdit;

        public RevertCommand(@NotNull String gitExecutable, @NotNull File directory, @NotNull CommitTarget commit) {
            super(gitExecutable, directory);
            this.commit = commit;
        }

        @NotNull
        public RevertCommand setNoEdit(boolean noEdit) {
            this.noEdit = noEdit;
            return this;
        }

        public void execute() {
            final List<String> arguments = new ArrayList<>();
            arguments.add("revert");
            if (noEdit) {
                arguments.add("--no-edit");
            }
            arguments.add(toArgument(commit));
            run(arguments, null);
        }
    }

    /**
     * "git fetch" of ref specs from a remote (a name, URL or path).
     */
    final class FetchCommand extends ProcessCommand {

        /**
         * Name, URL or path of the remote; it must be set before execute.
         */
        private String remote;
        private final List<String> refSpecs = new ArrayList<>();
        private boolean force;

        public FetchCommand(@NotNull String gitExecutable, @NotNull File directory) {
            super(gitExecutable, directory);
        }

        @NotNull
        public FetchCommand setRemote(@NotNull String remote) {
            this.remote = remote;
            return this;
        }

        @NotNull
        public FetchCommand setRefSpecs(@NotNull Collection<String> refSpecs) {
            // Replaces rather than appends: ref specs from an earlier call are dropped.
            this.refSpecs.clear();
            this.refSpecs.addAll(refSpecs);
            return this;
        }

        @NotNull
        public FetchCommand setForce(boolean force) {
            this.force = force;
            return this;
        }

        public void execute() {
            final List<String> arguments = new ArrayList<>();
            arguments.add("fetch");
            if (force) {
                arguments.add("--force");
            }
            // The ref specs follow the remote in the order given; with none, only the remote is
            // passed.
            arguments.add(remote);
            arguments.addAll(refSpecs);
            run(arguments, null);
        }
    }

    /**
     * Records the executable and symlink state of a file in the index.
     */
    interface FileStateCommand {

        @NotNull
        FileStateCommand setIncludeTested(boolean includeTested);

        @NotNull
        FileStateCommand setIncludeUntested(boolean includeUntested);

        void execute();
    }

    /**
     * Copies files from the index into the working tree.
     */
    interface CheckoutIndexCommand {

        @NotNull
        CheckoutIndexCommand setAll(boolean all);

        void execute(boolean force);
    }

    /**
     * "git update-index" of one file: the file is added again, so that a symbolic link is recorded
     * as one (setIncludeTested), and its executable bit is set or cleared (setIncludeUntested).
     */
    final class UpdateIndexCommand extends ProcessCommand implements FileStateCommand {
        @NotNull
        private final String fileName;
        private boolean symlinked;
        private boolean executable;

        public UpdateIndexCommand(@NotNull String gitExecutable, @NotNull File file) {
            // The process runs in the file's parent directory and names the file by its last path
            // element only; a relative file is first resolved against the current directory, e.g.
            // a/b/run.sh runs in <cwd>/a/b as run.sh.
            super(gitExecutable, file.getAbsoluteFile().getParentFile());
            this.fileName = file.getName();
        }

        @Override
        @NotNull
        public FileStateCommand setIncludeTested(boolean symlinked) {
            this.symlinked = symlinked;
            return this;
        }

        @Override
        @NotNull
        public FileStateCommand setIncludeUntested(boolean executable) {
            this.executable = executable;
            return this;
        }

        @Override
        public void execute() {
            if (symlinked) {
                // With symlinked set, the executable flag is ignored and no --chmod is passed; --
                // keeps a file name that starts with a dash from being read as an option.
                run(Arrays.asList("update-index", "--add", "--", fileName), null);
                return;
            }
            // e.g. executable true gives update-index --add --chmod=+x -- run.sh, and false gives
            // --chmod=-x.
            run(Arrays.asList("update-index", "--add", "--chmod=" + (executable ? "+x" : "-x"), "--", fileName), null);
        }
    }

    /**
     * "git checkout-index": all files (setAll) are copied from the index; with force, existing
     * files are overwritten.
     */
    final class CheckoutIndexProcessCommand extends ProcessCommand implements CheckoutIndexCommand {
        private boolean all;

        public CheckoutIndexProcessCommand(@NotNull String gitExecutable, @NotNull File directory) {
            super(gitExecutable, directory);
        }

        @Override
        @NotNull
        public CheckoutIndexCommand setAll(boolean all) {
            this.all = all;
            return this;
        }

        @Override
        public void execute(boolean force) {
            // force is an argument of execute and is not stored, so each call chooses on its own
            // whether existing files are overwritten.
            final List<String> arguments = new ArrayList<>();
            arguments.add("checkout-index");
            if (all) {
                arguments.add("--all");
            }
            if (force) {
                arguments.add("--force");
            }
            run(arguments, null);
        }
    }

    /**
     * The commands run the given Git executable as processes in the directory they are made for.
     */
    @NotNull
    static GitCommandFactory forExecutable(@NotNull String gitExecutable) {
        // Each method creates a new command object bound to the captured executable, so options
        // set on one command do not affect another.
        return new GitCommandFactory() {
            @Override
            @NotNull
            public ConfigCommand config(@NotNull File directory) {
                return new ConfigCommand(gitExecutable, directory);
            }

            @Override
            @NotNull
            public RebaseCommand rebase(@NotNull File directory) {
                return new RebaseCommand(gitExecutable, directory);
            }

            @Override
            @NotNull
            public ResetCommand reset(@NotNull File directory, @NotNull CommitTarget target) {
                return new ResetCommand(gitExecutable, directory, target);
            }

            @Override
            @NotNull
            public MergeCommand merge(@NotNull File directory) {
                return new MergeCommand(gitExecutable, directory);
            }

            @Override
            @NotNull
            public CommitCommand commit(@NotNull File directory) {
                return new CommitCommand(gitExecutable, directory);
            }

            @Override
            @NotNull
            public RevertCommand revert(@NotNull File directory, @NotNull CommitTarget target) {
                return new RevertCommand(gitExecutable, directory, target);
            }

            @Override
            @NotNull
            public FetchCommand fetch(@NotNull File directory) {
                return new FetchCommand(gitExecutable, directory);
            }

            @Override
            @NotNull
            public FileStateCommand fileState(@NotNull File file) {
                // fileState takes a single file rather than a directory; UpdateIndexCommand works
                // out its directory from that file.
                return new UpdateIndexCommand(gitExecutable, file);
            }

            @Override
            @NotNull
            public CheckoutIndexCommand checkoutIndex(@NotNull File directory) {
                return new CheckoutIndexProcessCommand(gitExecutable, directory);
            }

            @Override
            @NotNull
            public DiffCommand diff(@NotNull File directory) {
                return new DiffCommand(gitExecutable, directory);
            }

            @Override
            @NotNull
            public DiffIndexCommand diffIndex(@NotNull File directory, @NotNull CommitTarget target) {
                return new DiffIndexCommand(gitExecutable, directory, target);
            }
        };
    }
}
