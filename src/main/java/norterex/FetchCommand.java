/*
 * Builds and runs git fetch invocations for one local repository through the inherited
 * runRemoteCommand. Every public fetch resolves the remote's URL from the repository config, or
 * falls back to the remote's name. It then assembles an argument list and runs it with a
 * GitOutputHandler that wraps the caller's listener and progress display. fetchRemote is the
 * general path: it can split the work into a refs fetch and a separate tags fetch, and it gates
 * some flags on the installed git version. fetchRefSpec narrows fetchRemote to a single ref
 * mapping, while the remaining public methods each run one fixed-form fetch.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs 'git fetch'.
 */

public class FetchCommand extends RepositoryGitCommand {

    //
    // Members
    //

    private final LocalGitRepository repository;
    private final GitCredentials                 identity;


    //
    // Operators
    //

    @NotNull
    public static ProgressMessages createProgress(ProgressDisplay options) {
        // Pairs the display with the phase prefixes git prints on its progress lines; each call
        // builds a new ProgressMessages.
        return new ProgressMessages(options,
                                    "Enumerating objects: ",
                                    "Counting objects: ",
                                    "Compressing objects: ",
                                    "Receiving objects: ",
                                    "Resolving deltas: ",
                                    "Writing objects: ",
                                    "Checking connectivity: ",
                                    "Finding sources:");
    }

    /**
     * Looks up the remote in the repository config, loaded with the given credentials. A
     * configured remote yields its URL string; otherwise the remote's own name is returned
     * unchanged for git to use.
     */
    public static String resolveUrl(Path repo, NameSource remote, @NotNull GitCredentials identity) {
        final ExcludedRef rc = RepositoryConfig.loadFromPath(repo, identity).findRemote(remote);
        return rc != null ? rc.getUrl().toUrlString(true) : remote.getName();
    }

    /**
     * Turns refspec objects into the strings git takes on its command line and keeps their order.
     * Null and empty input both give an immutable empty list, so appending the result adds no
     * arguments.
     */
    public static List toNames(@Nullable List refSpecs) {
        if (refSpecs != null && !refSpecs.isEmpty()) {
            List names = new ArrayList<>();
            for (Object refSpec1 : refSpecs) {
                // Each element must be a FetchRefSpec; any other type throws ClassCastException
                // here.
                FetchRefSpec refSpec = (FetchRefSpec) refSpec1;
                names.add(refSpec.toSpecString());
            }
            return names;
        } else {
            return Collections.emptyList();
        }
    }



    //
    // Construction
    //

    /**
     * Construct a fetch command.
     *
     * @param svnRepository       the session, never <code>null</code>.
     * @param executable   the Git executable, never <code>null</code>.
     * @param repo         the repository, never <code>null</code>.
     * @param identity    identity to use, never <code>null</code>.
     */

    public FetchCommand(@NotNull RootedRepository svnRepository, @NotNull com.miratra.git.core.executable.GitExecutable executable,
                        @NotNull LocalGitRepository repo, @NotNull GitCredentials identity) {
        super(svnRepository, executable);

        this.repository = repo;
        this.identity = identity;
    }

    //
    // Actions
    //

    public void fetchRefSpec(@NotNull NameSource remote, @NotNull GitRef refName, @NotNull CommandListener streamListener, @NotNull ProgressDisplay options)
        throws OperationFailedException {
        final GitRef src, dst;
        // Chooses the source ref on the remote and the local destination. A branch maps to the
        // remote-tracking ref of the same branch name: branch main with remote origin gives dst
        // GitRef.remote("origin", "main").
        if (refName.isBranch()) {
            src = refName;
            dst = GitRef.remote(remote.getName(), refName.getBranchName());
        } else if (refName.isRemoteOrBranch(true)) {
            // A ref that is not a plain branch but passes isRemoteOrBranch(true) becomes the
            // destination, fetched from the branch of the same name on the remote.
            src = GitRef.branch(refName.getBranchName());
            dst = refName;
        } else {
            // Any other ref is fetched into itself, with source and destination equal.
            src = dst = refName;
        }

        final List specs = Collections.singletonList(FetchRefSpec.create(src.getName(), dst.getName(), false));
        // Delegates with only this one refspec and with prune, tags, force and depth all off, so
        // defaultTags is false and only the single refs fetch runs.
        fetchRemote(remote, specs, false, false, false, 0, streamListener, options);
    }


    public void fetchRemote(@NotNull NameSource remote,
                           @Nullable List refSpecs,
                           boolean prune,
                           boolean autoTags,
                           boolean force,
                           int depth,
                           @NotNull CommandListener streamListener,
                           @NotNull ProgressDisplay options)
        throws OperationFailedException {
        final List arguments = new ArrayList<>();

        // Fetch
        arguments.add("--progress");

        // Setup
        final String remoteName = remote.getName();
        // Resolved once and reused for both the refs fetch and any tag fetch.
        final String url = resolveUrl(repository.getDirectory(), remote, identity);
        final String tagOpt = repository.getConfig().getString("remote", remoteName, "tagopt");
        // Tags get their own fetch when autoTags is set, or when pruning and the remote's tagopt
        // config is exactly "--tags". Example: prune=true, autoTags=false and tagopt "--tags" give
        // --progress --prune --no-tags, followed by a tags-only fetch. With prune=false and
        // autoTags=true, no --no-tags is added, yet the tag fetch still runs.
        final boolean defaultTags = autoTags || (prune && "--tags".equals(tagOpt));
        if (prune) {
            arguments.add("--prune");
            if (defaultTags) {
                // tags are fetched in a separate step below
                arguments.add("--no-tags");
            }
        }

        // A depth of zero or less leaves the depth unset; 3 adds "--depth" and "3" as two separate
        // arguments.
        if (depth > 0) {
            arguments.add("--depth");
            arguments.add(Integer.toString(depth));
        }

        if (force) {
            arguments.add("--force");
        }

        // Older git gets no submodule flag at all.
        if (ToolVersion.isAtLeast(getVersion(), "2.8")) {
            // Do not process submodules.
            arguments.add("--recurse-submodules=no");
        }

        // Fetch refs
        runFetch("fetch", arguments, remoteName, refSpecs, url, createHandler(streamListener, ProgressRanges.create(options, 0, 9, 10)));

        // Fetch tags
        if (defaultTags) {
            // Starts from a fresh list, so none of the flags above (progress, prune, depth, force,
            // submodules) carry over to the tag fetch.
            final List tagArguments = new ArrayList<>();
            tagArguments.add("--tags");
            // From 2.20 on git refuses to move existing tags without forcing, so a forced tag
            // refspec is used there, which forces the tags only.
            if (ToolVersion.isAtLeast(getVersion(), "2.20")) {
                // Passes the remote and the forced tag refspec directly, leaving out the caller's
                // refspecs.
                tagArguments.add(remoteName);
                tagArguments.add("+refs/tags/*:refs/tags/*");
                execute("fetch", tagArguments, createHandler(streamListener, ProgressRanges.create(options, 9, 10, 10)), true, url, ProgressMonitor.NONE);
            } else {
                // For older git, runFetch appends the remote and then the caller's refspecs after
                // --tags.
                runFetch("fetch", tagArguments, remoteName, refSpecs, url, createHandler(streamListener, ProgressRanges.create(options, 9, 10, 10)));
            }
        }
    }

    /**
     * Fetches (only) all tags.
     *
     * @param remote         the remote, never <code>null</code>.
     * @param streamListener the stream listener, never <code>null</code>.
     * @param options        the progress options, never <code>null</code>.
     * @throws OperationFailedException failed to fetch.
     */

    public void fetchTags(@NotNull NameSource remote,
                         @NotNull CommandListener streamListener,
                         @NotNull ProgressDisplay options)
        throws OperationFailedException {
        final String remoteName = remote.getName();
        final String url = resolveUrl(repository.getDirectory(), remote, identity);

        final List arguments = new ArrayList<>();
        arguments.add("--tags");
        arguments.add(remoteName);
        // toNames of an empty list is empty, so this adds nothing and the fetch is just --tags
        // with the remote.
        arguments.addAll(toNames(new ArrayList<>()));

        // Unlike fetchRemote, this sends no --progress flag and hands the whole display to the
        // handler without ProgressRanges.
        execute("fetch", arguments, createHandler(streamListener, options), true, url, ProgressMonitor.NONE);
    }

    public void fetchUnshallow(@NotNull NameSource remote,
                              @NotNull CommandListener streamListener,
                              @NotNull ProgressDisplay options)
        throws OperationFailedException {
        final String remoteName = remote.getName();
        final String url = resolveUrl(repository.getDirectory(), remote, identity);

        final List arguments = new ArrayList<>();
        // Asks the remote for the history a shallow clone lacks; no refspecs are passed.
        arguments.add("--unshallow");
        arguments.add(remoteName);

        execute("fetch", arguments, createHandler(streamListener, options), true, url, ProgressMonitor.NONE);
    }

    public void fetchDepth(@NotNull NameSource remote,
                          int depth,
                          @NotNull CommandListener streamListener,
                          @NotNull ProgressDisplay options)
        throws OperationFailedException {
        final String remoteName = remote.getName();
        final String url = resolveUrl(repository.getDirectory(), remote, identity);

        final List arguments = new ArrayList<>();
        // Joined into one argument and not checked, so 0 or a negative value reaches git as given.
        arguments.add("--depth=" + depth);
        arguments.add(remoteName);

        execute("fetch", arguments, createHandler(streamListener, options), true, url, ProgressMonitor.NONE);
    }

    //
    // Helpers
    //

    private void runFetch(String command,
                         List options,
                         String remote,
                         List specs,
                         String identityUrl,
                         @NotNull CommandListener outputHandler) throws OperationFailedException {
        // Copies the options so the caller's list is left unchanged. The final order is options,
        // then remote, then refspec strings: [--progress, --prune] with origin and one spec gives
        // [--progress, --prune, origin, spec].
        final List justArguments = new ArrayList<>(options);
        justArguments.add(remote);
        justArguments.addAll(toNames(specs));

        execute(command, justArguments, outputHandler, true, identityUrl, ProgressMonitor.NONE);
    }

    private int execute(@NotNull String verb, @NotNull List args, @NotNull CommandListener listener, boolean isolation, @Nullable String url,
                        @Nullable ProgressMonitor monitor) throws OperationFailedException {
        // Returns the exit code from runRemoteCommand; every caller in this class discards it.
        return runRemoteCommand(verb, args, listener, isolation, url, monitor);
    }

    @Nullable
    private String getVersion() throws OperationFailedException {
        // May be null; it is passed as is to ToolVersion.isAtLeast at each version gate.
        return getExecutable().getVersion();
    }

    private static GitOutputHandler createHandler(CommandListener listener, ProgressDisplay options) {
        // Each call builds new progress messages for the given display and wraps the listener with
        // them.
        return new GitOutputHandler(listener, createProgress(options));
    }
}
