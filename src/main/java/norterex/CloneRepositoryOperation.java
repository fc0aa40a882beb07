/*
 * Clones a repository into the stored target directory, either from an SVN range through
 * RepositoryCloner or from a Git source, optionally limited to one branch and a depth. It then
 * runs an optional post-clone action, writes the submodule setting into the clone's config and
 * updates submodules when asked. execute keeps the target path locked for the whole run, sends
 * command output to the clone output sink and turns a failure into a message for the output
 * session. The result it returns runs that session's result and, after a non-bare SVN clone, tells
 * the detached fetch tracker that the head was cloned.
 */
package norterex;

import com.miratra.git.core.executable.CgGitExecutable;
import com.miratra.common.io.IoUtils;
import com.miratra.common.io.PathFormatter;
import com.miratra.common.io.PathUtils;

import java.nio.file.Path;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CloneRepositoryOperation extends AbstractContextOperation {
	private final static JdkLogger log = LoggerFactory.getLogger("norterex.command.clone");

    private final RepoLocation options;
    private final boolean withSubmodules;
    private final boolean bare;
    private final int depth;
    private final GitRef branch;
    private final GitRef trackingBranch;
	private final PostCloneAction postAction;
	private final StoredRepository target;
	private final CloneContext context;
	private final FileLocker pathLock;

	public CloneRepositoryOperation(RepoLocation options, boolean withSubmodules, boolean bare, int depth, @Nullable GitRef branch, @Nullable GitRef trackingBranch, @Nullable PostCloneAction postAction, StoredRepository target, CloneContext context, FileLocker pathLock) {
		super(context.getSession().getSettings());
		this.options = options;
		this.withSubmodules = withSubmodules;
		this.bare = bare;
		this.depth = depth;
		this.branch = branch;
		this.trackingBranch = trackingBranch;
		this.postAction = postAction;
		this.target = target;
		this.context = context;
		this.pathLock = pathLock;
	}

	@Nullable
	@Override
	protected Result execute(final @NotNull ProgressDisplay progress, @NotNull ProgressMonitor monitor, @NotNull DialogParent parent) {
		// Obtain information used for progress reporting.
		String source =
			options.getLocalFile() != null ?
				Assertions.notNull(options.getLocalFile()).toString() :
				Assertions.notNull(options.getLeftRef()).toString();
        Path path = target.getPath();
		String targetText = PathFormatter.getInstance().format(PathUtils.getPathString(path));

		// Inform user.
		progress.setText("Cloning " + source + " to " + targetText + "; this might take a while.");

		// Remove a lone '.DS_Store' file from the target directory.
		if (UiPlatform.isMac()) {
			removeDsStoreFile();
		}

		// Only the SVN path below sets this, and only for a non-bare clone; it decides whether the
		// tracker is told at the end.
		boolean headCloned = false;
		ProgressSink sink = ProgressSink.create(true);
        OutputSink outputSink = context.findBranch(new ProgressTaskName("Clone", sink));
        // Without an output sink the method returns before the path is locked or any command runs,
        // so no unlock is needed.
        if (outputSink == null) {
            return null;
        }

		ProgressWrapper wrapped = new ProgressWrapper(monitor, sink);

        // Locked just before the try so that the finally block unlocks it, also when a command
        // fails.
        pathLock.setLocked(path, true);

        OperationFailedException failure = null;
        String message = null;
        try {
			ResourceManager.run(() -> {
				context.setTarget(target);
			});
			ClientEnvironmentFactory factory = context.getClientEnvironmentFactory();
            ClientEnvironmentConfig config = context.getClientEnvironmentConfig(false);
            LogRange range = options.getLeftRef();
            ClientConfig clientConfig = new ClientConfig(path);
            CommandListener listener = outputSink.getSink().getListener();
            // A left ref means an SVN source, so the layout and right ref must also be set; the
            // post-action runs in a new environment once the clone exists.
            if (range != null) {
            	SvnBranchLayout layout = Assertions.notNull(options.getRefSpec());
				RepositoryCloner cloner = new RepositoryCloner(repo -> factory.createClientEnvironment(repo));
                cloner.cloneRepository(range, Assertions.notNull(options.getRightRef()), options.getId(), layout, path, bare, listener, progress, wrapped);
                try (RepositoryClientEnvironment env = factory.createClientEnvironment(clientConfig)) {
                	performPostAction(postAction, env, progress, listener);
				}
                headCloned = !bare;
            } else {
                CgGitExecutable gitExecutable = config.getGitExecutable();
                // With a branch the clone is built step by step: init, add the origin remote and a
                // fetch refspec that maps only that branch onto its remote-tracking ref, so the
                // depth-limited fetch brings just that branch; the checkout then creates a local
                // branch of the same name.
                if (branch != null) {
                    GitRemoteName remote = new GitRemoteName("origin");
                    GitRef name = GitRef.remote(remote.getName(), branch.getBranchName());
                    FetchRefSpec spec = FetchRefSpec.create(branch.getName(), name.getName(), true);
					new RepositoryInit(gitExecutable, path)
						.init(listener);
					new RemoteCommand(clientConfig, gitExecutable)
	                    .addRemote(remote.getName(), options.getLocalFile(), listener);
	                new ConfigCommand(clientConfig, gitExecutable)
	                    .setConfig("remote." + remote.getName() + ".fetch", spec.toSpecString(), listener);
	                try (RepositoryClientEnvironment env = factory.createClientEnvironment(clientConfig)) {
						LocalGitRepository repositoryHandle = env.getRepositoryHandle();
		                new FetchCommand(clientConfig, gitExecutable, repositoryHandle, env.getConnection())
		                    .fetchRemote(remote, null, false, false, false, depth, listener, progress);
						env.newCheckoutCommand()
		                    .checkout(name, GitRef.branch(name.getBranchName()), false, false, true, listener, progress);
		                PostFetch.finish(env, listener);
						performPostAction(postAction, env, progress, listener);
					}
                } else {
                	// Without a branch a single clone command runs, given the tracking branch and
                	// the depth.
                	new GitCloner(config.getRootPath(), gitExecutable)
                		.cloneRepo(options.getLocalFile(), trackingBranch, depth, path, listener, progress, wrapped);
                	try (RepositoryClientEnvironment env = factory.createClientEnvironment(clientConfig)) {
	                    PostFetch.finish(env, listener);
						performPostAction(postAction, env, progress, listener);
					}
                }
            }

            // All three paths end here: the submodule setting is written even when false, and an
            // update failure is reported to the user without undoing the clone.
            try (RepositoryClientEnvironment env = factory.createClientEnvironment(clientConfig)) {
                GitConfig gitConfig = GitConfig.open(path, env.getRepositoryHandle().getFileSystem());
                gitConfig.setBoolean(ConfigKey.SUBMODULES, withSubmodules, false);
                gitConfig.save();
                if (withSubmodules) {
	                SubmoduleUpdater updater = SubmoduleUpdater.create(clientConfig, true, null, ClientProvider.of(env), context);
	                try {
	                	updater.performUpdate(null, true, FetchMode.always, false, (_1, _2, _3) -> {}, listener, progress, sink);
	                } catch (OperationFailedException e) {
	                    ErrorReporter.report(e, false, parent);
	                }
                }
            }
		} catch (OperationFailedException e) {
        	// The failure is kept for the output session below instead of being thrown; a
        	// GitException is shown as a cancel, any other failure with its own message.
        	failure = e;
            if (e instanceof GitException) {
            	log.debug("Operation cancelled.");
            	message = "Operation cancelled.";
			} else {
				log.error(e.getMessage(), e);
				message = e.getMessage();
			}
		} finally {
            pathLock.setLocked(path, false);
        }

        // The callback handed to Result.of deletes the target repository and selects the target
        // again.
        Result result = Result.of(outputSink.openSession(message, failure), f -> {
	        context.getFileSystem().deleteRepository(target.getPath());
	        context.setTarget(target);
        });
        // Copied into an effectively final local because the lambda below captures it.
        boolean reportHead = headCloned;
        // Runs later: first the session's result on the EDT, then, only when a head was cloned and
        // a tracker exists, selects the target again and reports the clone.
        return f -> {
	        if (result != null) {
				result.runInEdt(f);
			}
	        DetachedFetchTracker tracker = context.getDetachedFetchTracker();
	        if (reportHead && tracker!=null) {
	            // Selected again now that it exists, so the window reads the clone and schedules the
	            // fetch of the other revisions.
	            context.setTarget(target);
	            tracker.reportHeadCloned(new ClientConfig(target.getPath()));
	        }
        };
	}

	/**
	 * Deletes the target's entry only when it is the sole entry and named .DS_Store; any other
	 * content is left as is, and a failed delete is only logged.
	 */
	private void removeDsStoreFile() {
		List list = IoUtils.listChildren(target.getPath());
		if (list.size() == 1) {
			Path path = (Path)list.get(0);
			if (Objects.equals(PathUtils.getFileName(path), ".DS_Store") && !PathUtils.tryDelete(path)) {
                log.debug("Could not delete file " + PathUtils.getPathString(path));
            }
		}
	}

	/**
	 * A null action is skipped; a failing action throws and so ends the clone in the catch block
	 * of execute.
	 */
	private static void performPostAction(@Nullable PostCloneAction postAction, @NotNull RepositoryClientEnvironment env, @NotNull ProgressDisplay progress, @NotNull CommandListener listener) throws OperationFailedException {
		if (postAction != null) {
			postAction.perform(env, listener, progress);
		}
	}
}
