/*
 * Answers questions about the state of a working copy by running git commands and gathering their
 * output. Path queries hand a new list to a CommandListener collector that fills it line by line,
 * and then return that list. Yes/no checks either test such a list for entries or read git's exit
 * code through the private execute, which does not check it. getModifiedPaths, isDiffEmpty and
 * writeDiff pass submodule flags only for git 1.7.2 or newer. getDiff alone bypasses execute,
 * capturing size-limited output through run.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class GitStatusCommand extends RepositoryGitCommand {
    /**
     * Debug level enables the extra diff in refreshAndCheckClean; trace level logs the
     * modified-path lists.
     */
    private static final JdkLogger LOGGER = LoggerFactory.getLogger("norterex.git.status");

    public GitStatusCommand(@NotNull RootedRepository context, @NotNull com.miratra.git.core.executable.GitExecutable gitExecutable) {
        super(context, gitExecutable);
    }

    /**
     * Refreshes the index's cached stat data first, then reports clean when a quiet diff exits 0.
     * The update-index exit code is not checked, and the two booleans only shape the submodule
     * flags of the diff.
     */
    public boolean refreshAndCheckClean(boolean ignoreChangedSubmodules, boolean ignoreAllSubmodules) throws OperationFailedException {
        // 'git update-index --refresh'
        execute("update-index", Collections.singletonList("--refresh"), CommandListener.NONE, ProgressMonitor.NONE);
        boolean result = isDiffEmpty(ignoreChangedSubmodules, ignoreAllSubmodules);
        // Only with debug logging on and a dirty tree, the same diff runs again without --quiet so
        // the differences are produced as output; the returned result is unaffected.
        if (GitStatusCommand.LOGGER.isDebugEnabled() && !result) {
            writeDiff(ignoreChangedSubmodules, ignoreAllSubmodules);
        }
        return result;
    }

    public boolean isStagedClean(@NotNull SubmoduleIgnore submoduleIgnore) throws OperationFailedException {
        // The --cached comparison is between the index and HEAD, so only staged changes count.
        List paths = getModifiedPaths(true, submoduleIgnore);
        return paths.isEmpty();
    }

    public boolean isWorkTreeClean(boolean ignoreUntracked, @NotNull SubmoduleIgnore submoduleIgnore) throws OperationFailedException {
        // Without --cached, diff-index compares the working tree with HEAD, so staged and unstaged
        // changes both count.
        List paths = getModifiedPaths(false, submoduleIgnore);
        if (!paths.isEmpty()) {
            return false;
        }
        // Untracked files are listed only when needed; any modified path has already returned
        // false above.
        if (ignoreUntracked) {
            return true;
        }

        paths = getUntrackedPaths();
        return paths.isEmpty();
    }

    public boolean hasUnmergedPaths() throws OperationFailedException {
        List arguments = new ArrayList<>();
        arguments.add("--name-only");
        arguments.add("--diff-filter=U");
        List unmergedPaths = new ArrayList<>();
        // Each output line of diff --name-only --diff-filter=U is an unmerged path, so one line is
        // enough to return true.
        execute("diff", arguments, new DiffOutputCollector(this, unmergedPaths));
        return unmergedPaths.size() > 0;
    }

    /**
     * Returns the paths reported by 'git status --porcelain'.
     *
     * @param ignoreChangedSubmodules whether status should ignore changes in submodules
     * @param ignoreUntracked       whether status should ignore untracked entries
     * @param progress            the progress status.  Use
     *                            <code>ProgressMonitor.NONE</code> to not report progress.
     * @return the reported paths
     * @throws OperationFailedException the command failed
     */
    public @NotNull List getStatus(boolean ignoreChangedSubmodules, boolean ignoreUntracked, ProgressMonitor progress) throws OperationFailedException {
        List arguments = new ArrayList<>();
        // ignore submodules changes
        if (ignoreChangedSubmodules) {
            // Added without a git version check, unlike the submodule flags in the diff-based
            // queries.
            arguments.add("--ignore-submodules=all");
        }
        if (ignoreUntracked) {
            arguments.add("--untracked-files=no");
        }
        // Porcelain format gives the two-character status prefix that StatusOutputParser strips
        // from each line.
        arguments.add("--porcelain");
        List result = new ArrayList<>();
        execute("status", arguments, new StatusOutputParser(this, result), progress);
        return result;
    }

    public List getModifiedPaths(boolean compareIndex, @NotNull SubmoduleIgnore ignore) throws OperationFailedException {
        List options = new ArrayList<>();
        if (compareIndex) {
            options.add("--cached");
        }
        // Below git 1.7.2 no --ignore-submodules flag is added, so the ignore argument has no
        // effect there.
        if (ToolVersion.isAtLeast(getVersion(), "1.7.2")) {
            if (ignore == SubmoduleIgnore.NONE) {
                options.add("--ignore-submodules=none");
            } else if (ignore == SubmoduleIgnore.DIRTY) {
                options.add("--ignore-submodules=dirty");
            } else if (ignore == SubmoduleIgnore.ALL) {
                options.add("--ignore-submodules=all");
            } else {
                // Reached for any value none of the three branches match, including null.
                throw new WrappedException(String.valueOf(ignore));
            }
        }
        options.add("--name-only");
        // HEAD followed by "--" ends the revision list without naming paths, so the whole tree is
        // compared.
        options.add("HEAD");
        options.add("--");
        List modifiedPaths = new ArrayList<>();
        execute("diff-index", options, new DiffIndexCollector(this, modifiedPaths));
        // Fewer than ten paths are logged in full; otherwise only the first ten appear, followed
        // by "...". For example, 25 paths log as "25 modified paths: [first ten]...".
        LOGGER.trace(
                modifiedPaths.size() + " modified paths: " +
                        (modifiedPaths.size() < 10
                                ? modifiedPaths.toString()
                                : modifiedPaths.subList(0, 10).toString() + "..."));
        return modifiedPaths;
    }

    public byte[] getDiff(@NotNull CommitId until, @Nullable CommitId since, int limit) throws OperationFailedException {
        List arguments = new ArrayList<>();

        // With since, the diff runs between the two commits; without it only until is given, which
        // git compares with the working tree.
        if (since != null) {
            arguments.add(since.getName());
        }

        arguments.add(until.getName());

        final ByteArrayOutputStream diff_out = new ByteArrayOutputStream();

        // stdout is kept up to limit bytes; stderr goes to its own limited buffer, which is never
        // read afterwards.
        final LimitedOutputStream diff_outRemLimited = new LimitedOutputStream(diff_out, limit);
        final LimitedOutputStream diff_errRemLimited = new LimitedOutputStream(new ByteArrayOutputStream(), limit);

        // Both limited streams also act as progress monitors through isExceeded, and they are
        // combined into one monitor for run.
        CompositeProgressMonitor progressMonitor = new CompositeProgressMonitor(diff_outRemLimited, diff_errRemLimited);

        ProcessStreams processStreams = new LimitedCommandStreams(this, diff_outRemLimited, diff_errRemLimited);

        int resultCode = run("diff", arguments, processStreams, progressMonitor, ErrorHandling.DEFAULT);

        // A non-zero exit throws with the captured stdout text, not stderr.
        if (resultCode != 0) {
            throw new GitCommandException("diff failed", new String(diff_out.toByteArray()));
        }

        // The result can be cut off: once a write pushes the total past limit, all later bytes are
        // dropped. With limit 100 and writes of 80, 40 and 10, the first 120 bytes are kept and
        // the last 10 are lost.
        return diff_out.toByteArray();
    }

    private boolean isDiffEmpty(boolean ignoreChangedSubmodules, boolean ignoreAllSubmodules) throws OperationFailedException {
        List arguments = new ArrayList<>();
        // ignoreAllSubmodules matters only when ignoreChangedSubmodules is set and git is 1.7.2 or
        // newer; it then chooses all over dirty.
        if (ignoreChangedSubmodules && ToolVersion.isAtLeast(getVersion(), "1.7.2")) {
            if (ignoreAllSubmodules) {
                arguments.add("--ignore-submodules=all");
            }
            else {
                arguments.add("--ignore-submodules=dirty");
            }
        }
        // --no-ext-diff keeps any configured external diff tool from running.
        arguments.add("--no-ext-diff");
        arguments.add("--quiet");
        arguments.add("--exit-code");
        // --exit-code makes git exit 0 when there are no differences; any other code, including a
        // failure, reads as not empty.
        int result = execute("diff", arguments, CommandListener.DEFAULT, ProgressMonitor.NONE);
        if (result == 0) {
            return true;
        }
        return false;
    }

    private void writeDiff(boolean ignoreChangedSubmodules, boolean ignoreAllSubmodules) throws OperationFailedException {
        List arguments = new ArrayList<>();
        if (ignoreChangedSubmodules && ToolVersion.isAtLeast(getVersion(), "1.7.2")) {
            if (ignoreAllSubmodules) {
                arguments.add("--ignore-submodules=all");
            }
            else {
                arguments.add("--ignore-submodules=dirty");
            }
        }
        arguments.add("--no-ext-diff");
        // no --quiet, so that the diff is written
        // no --exit-code either
        execute("diff", arguments, ProcessMonitors.wrap(CommandListener.DEFAULT), ProgressMonitor.NONE);
    }

    private List getUntrackedPaths() throws OperationFailedException {
        List options = new ArrayList<>();
        // --others lists untracked files, and --exclude-standard drops those matched by git's
        // standard ignore files.
        options.add("--others");
        options.add("--exclude-standard");
        List untrackedPaths = new ArrayList<>();
        execute("ls-files", options, new LsFilesCollector(this, untrackedPaths));
        return untrackedPaths;
    }

    /**
     * Runs and returns the exit code without checking it.
     */
    private int execute(@NotNull String verb, @NotNull List args, @NotNull CommandListener listener, @Nullable ProgressMonitor monitor) throws OperationFailedException {
        return execute(verb, args, null, listener, false, null, monitor);
    }

    @Nullable
    private String getVersion() throws OperationFailedException {
        // May be null; it is passed as is to ToolVersion.isAtLeast.
        return getExecutable().getVersion();
    }
}
