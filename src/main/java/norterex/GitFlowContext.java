/*
 * Implements the FlowContext steps as plain git command lines, and dispatches a single Git-Flow
 * request in the static run. Run first builds GitFlowOperations around a new context holding the
 * same environment and executes it. It then either hands the request to the git-flow extension or
 * maps the kind and verb onto one GitFlowOperations call, which in turn calls back into the
 * methods below. Each of those methods assembles an argument list and passes it to the private git
 * helper. The helper runs the executable in the repository path with in-memory output buffers. The
 * environment is the only state.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Git commands of the built-in Git-Flow operations, run with the Git executable in the
 * repository of a client environment. Also starts a Git-Flow step of the window's actions: the
 * built-in operations run for a light configuration or unless the preferences choose the git-flow
 * extension of the Git executable, the extension otherwise; a missing develop or master branch is
 * created first either way.
 */
final class GitFlowContext implements FlowContext {
    /** Where the local and remote branch differ, the local one is only fast-forwarded. */
    private static final DivergenceResolver FAST_FORWARD_ONLY = new DivergenceResolver() {
        @Override
        public boolean canFastForward(@NotNull GitRef localBranch, @NotNull GitRef remoteBranch) {
            // Every pair of diverging refs is accepted for a fast-forward, whatever the two refs
            // are.
            return true;
        }

        @Override
        public boolean canRebase(@NotNull GitRef localBranch, @NotNull GitRef remoteBranch) {
            return false;
        }

        @Override
        public boolean canMerge(@NotNull GitRef localBranch, @NotNull GitRef remoteBranch) {
            return false;
        }
    };

    /**
     * Supplies the git executable, the repository path and handle, and the connection; nothing
     * else is stored.
     */
    @NotNull
    private final RepositoryClientEnvironment environment;

    GitFlowContext(@NotNull RepositoryClientEnvironment environment) {
        this.environment = environment;
    }

    /**
     * Runs "kind verb name [start]" of Git-Flow (kind: feature, release, hotfix or support; verb:
     * start or finish) for the configuration; a feature is finished by a rebase when asked.
     */
    static void run(@NotNull RepositoryClientEnvironment environment, @NotNull CommandListener listener,
                    @NotNull BranchState config, @NotNull String kind, @NotNull String verb, @NotNull String name,
                    @Nullable String start, boolean rebase) throws OperationFailedException {
        // The operations get a context built on the same environment, so their steps run through
        // the git commands of this class.
        final GitFlowOperations operations = new GitFlowOperations(config, new GitFlowContext(environment));
        // Runs before the choice below, so it happens on both the extension path and the built-in
        // path.
        operations.execute(listener);
        if (!config.isLight() && BranchState.isSystemGitFlow()) {
            // The list starts with the verb. For example, kind "release", verb "finish", name
            // "1.2", no start and no rebase give finish -m 1.2 1.2. Kind "feature", verb "finish",
            // name "x" with rebase gives finish -r x.
            final List<String> args = new ArrayList<>(Arrays.asList(verb));
            if (rebase) {
                args.add("-r");
            }
            if (verb.equals("finish") && !kind.equals("feature")) {
                args.addAll(Arrays.asList("-m", name));
            }
            args.add(name);
            if (start != null) {
                args.add(start);
            }
            // The return keeps the built-in switch below from running the same step a second time.
            environment.newGitFlowCommands().runFlow(kind, args, listener);
            return;
        }
        // Changes made by the built-in operations are not reported to any listener.
        final OperationChangeListener changes = OperationChangeListener.NONE;
        // The prefix comes from the configuration. For example, prefix "feature/" and name "login"
        // give the branch feature/login. Only the finish cases use it.
        final GitRef branch = GitRef.branch(prefix(config, kind) + name);
        // No tag passes this check; it answers false for every tag.
        final MergeOptions keepTag = tag -> false;
        // The key is the kind and verb joined by a space. Any other pair, including "support
        // finish", reaches the default and throws. The prefix has already been looked up by then.
        switch (kind + " " + verb) {
            case "feature start":
                operations.newBranch(name, null, FAST_FORWARD_ONLY, changes, listener);
                break;
            case "feature finish":
                operations.applyAndRefresh(branch, null, rebase ? BranchOptions.REBASE : BranchOptions.MERGE, true, true, FAST_FORWARD_ONLY, changes, listener);
                break;
            case "hotfix start":
                operations.newBranchChecked(name, null, false, FAST_FORWARD_ONLY, changes, listener);
                break;
            case "hotfix finish":
                operations.updateAndSync(branch, false, true, null, true, true, true, name, FAST_FORWARD_ONLY, keepTag, changes, listener);
                break;
            case "release start":
                operations.newBranchWithTag(name, null, false, FAST_FORWARD_ONLY, changes, listener);
                break;
            case "release finish":
                operations.updateAndSyncFrom(branch, false, true, null, true, true, name, FAST_FORWARD_ONLY, keepTag, changes, listener);
                break;
            case "support start":
                // Start is read as a commit id, not as a branch name. Without a start, null is
                // passed on.
                operations.newRefBranch(name, start != null ? new CommitIdView(Assertions.notNull(ShaUtils.parseShaOrNull(start))) : null, false, changes, listener);
                break;
            default:
                throw new OperationFailedException("Unknown Git-Flow operation '" + kind + " " + verb + "'.");
        }
    }

    @NotNull
    private static String prefix(@NotNull BranchState config, @NotNull String kind) {
        // Any kind other than feature, release or hotfix gets the support prefix.
        switch (kind) {
            case "feature":
                return config.getFeaturePrefix();
            case "release":
                return config.getReleasePrefix();
            case "hotfix":
                return config.getHotfixPrefix();
            default:
                return config.getSupportPrefix();
        }
    }

    /** Runs git; returns its exit code, or throws with git's error output when failing is an error. */
    private int git(@NotNull CommandListener log, boolean check, @NotNull String verb, String... args) throws OperationFailedException {
        // Both streams are only read when the call fails; on success the output is dropped.
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final ByteArrayOutputStream err = new ByteArrayOutputStream();
        // Stdin is an empty stream. The boolean argument is true only for push and fetch.
        final int exitCode = environment.getGitExecutableHolder().execute(verb, environment.getRepositoryPath(), null, out, err,
                new ByteArrayInputStream(new byte[0]), verb.equals("push") || verb.equals("fetch"), null, null, log, args);
        // With check false the exit code is returned as it is, which the clean checks below rely
        // on.
        if (check && exitCode != 0) {
            // Stderr comes before stdout in the exception detail, and the whole text is trimmed.
            final String output = err.toString(ActionBase.getCharset()) + out.toString(ActionBase.getCharset());
            throw new OperationFailedException("git " + verb + " failed.", output.trim());
        }
        return exitCode;
    }

    private void git(@NotNull CommandListener log, @NotNull String verb, @NotNull List<String> args) throws OperationFailedException {
        // The list form always treats a non-zero exit as an error.
        git(log, true, verb, args.toArray(new String[0]));
    }

    @NotNull
    @Override
    public LocalGitRepository getRepository() {
        return environment.getRepositoryHandle();
    }

    @Nullable
    @Override
    public GitCredentials getConfigPaths() {
        return environment.getConnection();
    }

    /** The git commands change the files themselves; the repository's config is read anew. */
    @Override
    public void refresh(@NotNull OperationChangeListener changeListener, @NotNull CommandListener log) {
        // The change listener is not used. Only the config is reloaded, since commands such as the
        // upstream setting in track write to it.
        getRepository().getConfig().load();
    }

    @Override
    public boolean isWorkTreeClean() throws OperationFailedException {
        // git diff --quiet exits 0 when tracked files have no unstaged changes. Untracked files do
        // not count.
        return git(CommandListener.DEFAULT, false, "diff", "--quiet") == 0;
    }

    @Override
    public boolean isIndexClean() throws OperationFailedException {
        // --cached compares the index with HEAD, so exit 0 means nothing is staged.
        return git(CommandListener.DEFAULT, false, "diff", "--cached", "--quiet") == 0;
    }

    @Override
    public boolean isCommitted() {
        final java.nio.file.Path adminDir = getRepository().getGitDir();
        // MERGE_HEAD marks an unfinished merge, and SQUASH_MSG a squash merge that has not yet
        // been committed. Either file means the work is not committed.
        return !Files.exists(adminDir.resolve("MERGE_HEAD")) && !Files.exists(adminDir.resolve("SQUASH_MSG"));
    }

    @Override
    public void commit(@NotNull String message, @Nullable PersonInfo author, @NotNull CommandListener log,
                       @NotNull ProgressDisplay options) throws OperationFailedException {
        final List<String> args = new ArrayList<>(Arrays.asList("-m", message));
        if (author != null) {
            // The --author value is the string form of the PersonInfo.
            args.add("--author=" + author);
        }
        git(log, "commit", args);
    }

    @Override
    public void createBranch(@NotNull GitRef branch, @Nullable GitRevision start, boolean force,
                             @NotNull CommandListener log) throws OperationFailedException {
        final List<String> args = new ArrayList<>();
        if (force) {
            args.add("-f");
        }
        args.add(branch.getShortName());
        // Without a start point the branch starts at HEAD.
        if (start != null) {
            args.add(start.getFullName());
        }
        git(log, "branch", args);
    }

    @Override
    public void removeBranch(@NotNull GitRef branch, @NotNull CommandListener log) throws OperationFailedException {
        // -D deletes the branch even if it is not merged.
        git(log, true, "branch", "-D", branch.getShortName());
    }

    @Override
    public void track(@NotNull GitRef branch, @NotNull GitRef remoteBranch, @NotNull CommandListener log) throws OperationFailedException {
        // Sets remoteBranch as the upstream of branch, both given by their short names.
        git(log, true, "branch", "--set-upstream-to=" + remoteBranch.getShortName(), branch.getShortName());
    }

    @Override
    public void createTag(@NotNull String name, @NotNull GitRevision startPoint, boolean force, @Nullable String message,
                          @NotNull CommandListener log) throws OperationFailedException {
        final List<String> args = new ArrayList<>();
        if (force) {
            args.add("-f");
        }
        if (message != null) {
            // With a message the tag is annotated; without one it is a lightweight tag.
            args.addAll(Arrays.asList("-a", "-m", message));
        }
        args.add(name);
        args.add(startPoint.getFullName());
        git(log, "tag", args);
    }

    @Override
    public void checkoutBranch(@NotNull GitRef branch, @Nullable GitRef trackedBranch, boolean force, boolean fresh,
                               @NotNull OperationChangeListener changeListener, @NotNull CommandListener log,
                               @NotNull ProgressMonitor monitor) throws OperationFailedException {
        // The tracked branch, fresh, the listener and the monitor are not used; both overloads run
        // the same checkout.
        checkout(branch.getShortName(), force, log);
    }

    @Override
    public void checkoutBranch(@NotNull GitRef branch, @Nullable GitRef trackedBranch, boolean force, boolean fresh,
                               @NotNull OperationChangeListener changeListener, @NotNull CommandListener log,
                               @NotNull ProgressDisplay options) throws OperationFailedException {
        checkout(branch.getShortName(), force, log);
    }

    @Override
    public void checkoutCommit(@NotNull GitRevision commit, @Nullable GitRef trackedBranch, boolean force, boolean fresh,
                               @NotNull OperationChangeListener changeListener, @NotNull CommandListener log,
                               @NotNull ProgressMonitor monitor) throws OperationFailedException {
        // --detach checks out the commit without moving onto any branch.
        checkout(commit.getFullName(), force, log, "--detach");
    }

    private void checkout(@NotNull String target, boolean force, @NotNull CommandListener log, String... options) throws OperationFailedException {
        // Options come first, then -f, then the target. For example: --detach -f abc123.
        final List<String> args = new ArrayList<>(Arrays.asList(options));
        if (force) {
            args.add("-f");
        }
        args.add(target);
        git(log, "checkout", args);
    }

    @Override
    public void checkoutRevision(@NotNull GitRevision revision, @NotNull CommandListener log) throws OperationFailedException {
        // reset --keep moves HEAD to the revision but keeps local changes. Git refuses when a
        // changed file differs between the two commits.
        git(log, true, "reset", "--keep", revision.getFullName());
    }

    @Override
    public void resetBranch(@NotNull GitRef branch, @NotNull CommitId commit, @Nullable String reflogMessage,
                            @NotNull CommandListener log) throws OperationFailedException {
        updateRef(branch, commit.getName(), reflogMessage, log);
    }

    @Override
    public void resetTo(@NotNull GitRef branch, @NotNull CommitId commit, @Nullable String reflogMessage,
                        @NotNull CommandListener log) throws OperationFailedException {
        // HEAD is moved with reset --keep so the work tree follows. Any other branch only has its
        // ref rewritten.
        if (branch.equals(GitRef.HEAD)) {
            git(log, true, "reset", "--keep", commit.getName());
        } else {
            updateRef(branch, commit.getName(), reflogMessage, log);
        }
    }

    /** For HEAD, the target branch is checked out. */
    @Override
    public void resetTo(@NotNull GitRef branch, @NotNull GitRef target, @Nullable String reflogMessage,
                        @NotNull CommandListener log) throws OperationFailedException {
        if (branch.equals(GitRef.HEAD)) {
            checkout(target.getShortName(), false, log);
        } else {
            updateRef(branch, target.getName(), reflogMessage, log);
        }
    }

    private void updateRef(@NotNull GitRef branch, @NotNull String target, @Nullable String reflogMessage,
                           @NotNull CommandListener log) throws OperationFailedException {
        // The ref is named with getName, while the other commands here use getShortName.
        final List<String> args = new ArrayList<>();
        if (reflogMessage != null) {
            args.addAll(Arrays.asList("-m", reflogMessage));
        }
        args.add(branch.getName());
        args.add(target);
        git(log, "update-ref", args);
    }

    /**
     * Merges with a commit (fast-forward allowed or not), or squashes the branch's changes without
     * committing them.
     */
    @Override
    public void mergeInto(@NotNull GitRef branch, boolean commit, boolean fastForward, boolean squash,
                          @Nullable String message, @NotNull CommandListener log) throws OperationFailedException {
        // A squash ignores commit, fastForward and message. For example, no squash, commit true,
        // fastForward false and a null message give merge --no-ff --commit --no-edit followed by
        // the branch.
        final List<String> args = new ArrayList<>();
        if (squash) {
            args.add("--squash");
        } else {
            args.add(fastForward ? "--ff" : "--no-ff");
            args.add(commit ? "--commit" : "--no-commit");
            if (message != null) {
                args.addAll(Arrays.asList("-m", message));
            } else {
                // --no-edit stops git from opening an editor for the merge message when no message
                // is given.
                args.add("--no-edit");
            }
        }
        args.add(branch.getShortName());
        git(log, "merge", args);
    }

    @Override
    public void rebase(@NotNull GitRef branch, @Nullable CommitId oldBase, @NotNull GitRef newBase, boolean preserveMerges,
                       @NotNull CommandListener log, @NotNull ProgressDisplay options, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        final List<String> args = new ArrayList<>();
        if (preserveMerges) {
            // --rebase-merges keeps merge commits instead of flattening them.
            args.add("--rebase-merges");
        }
        if (oldBase != null) {
            // With an old base, rebase --onto newBase oldBase branch replays only the commits
            // after oldBase.
            args.addAll(Arrays.asList("--onto", newBase.getShortName(), oldBase.getName()));
        } else {
            args.add(newBase.getShortName());
        }
        args.add(branch.getShortName());
        git(log, "rebase", args);
    }

    @Override
    public void push(@Nullable NameSource remote, @NotNull CommandListener log, @NotNull ProgressDisplay options) throws OperationFailedException {
        git(log, true, "fetch", remote != null ? new String[]{"--tags", remote.getName()} : new String[]{"--tags"});
    }

    @Override
    public boolean pushRefSpecs(@NotNull NameSource remote, @NotNull List refSpecs, boolean force,
                                @NotNull CommandListener log, @NotNull ProgressDisplay options) throws OperationFailedException {
        return git(log, false, "push", pushArgs(remote, refSpecs, force, false)) != 0;
    }

    /** No upstream is set: git fetch --set-upstream would set the current branch's. */
    @Override
    public void pushRefSpecs(@NotNull NameSource remote, @NotNull List refSpecs, boolean force, boolean setUpstream,
                             @NotNull CommandListener log, @NotNull ProgressMonitor monitor) throws OperationFailedException {
        git(log, true, "fetch", pushArgs(remote, refSpecs, force, false));
    }

    @NotNull
    private static String[] pushArgs(@NotNull NameSource remote, @NotNull List refSpecs, boolean force, boolean setUpstream) {
        // The order is --force, --set-upstream, the remote, then each spec. Every element of
        // refSpecs is cast to FetchRefSpec, so any other type throws ClassCastException.
        final List<String> args = new ArrayList<>();
        if (force) {
            args.add("--force");
        }
        if (setUpstream) {
            args.add("--set-upstream");
        }
        args.add(remote.getName());
        for (Object spec : refSpecs) {
            args.add(((FetchRefSpec) spec).toSpecString());
        }
        return args.toArray(new String[0]);
    }

    /** Stashes the local changes (if any) around the work; they are applied again when asked. */
    @Override
    public void runStashed(@NotNull StashedWork work, @NotNull String title, boolean restore, @NotNull CommandListener log,
                           @NotNull ProgressDisplay options, @NotNull StashHolder stash, @NotNull DialogParent parent) throws OperationFailedException {
        // Untracked files alone do not count as changes here, so they never cause a stash.
        final boolean stashed = !isWorkTreeClean() || !isIndexClean();
        if (stashed) {
            git(log, true, "stash", "push", "-m", title);
        }
        // The work runs with null as its second argument.
        work.run(log, null);
        // Reached only when the work returns normally. If it throws, the changes stay in the
        // stash.
        if (stashed && restore) {
            git(log, true, "stash", "pop");
        }
    }
}
