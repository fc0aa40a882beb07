package norterex;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pushes local branches of a repository, each to the remote its upstream lives on (or the default
 * push remote), as a job of the window's queue. A repository without any remote asks for one first.
 */
public final class PushSession {
    @NotNull
    private final PushMode mode;
    @NotNull
    private final RepoView view;
    @NotNull
    private final RemotePusher remotePusher;
    private final boolean askPrePushHook;

    /**
     * @param mode           how far a push may overwrite remote branches
     * @param askPrePushHook whether a repository with a pre-push hook asks if the hook shall run
     */
    public PushSession(@NotNull PushMode mode, @NotNull RepoView view, @NotNull RemotePusher remotePusher, boolean askPrePushHook) {
        this.mode = mode;
        this.view = view;
        this.remotePusher = remotePusher;
        this.askPrePushHook = askPrePushHook;
    }

    public void submit(@NotNull RepoRoot root, @NotNull List branches, boolean setUpstream) {
        submit(root, branches, false, setUpstream);
    }

    public void submit(@NotNull RepoRoot root, @NotNull List branches, boolean force, boolean setUpstream) {
        push((FileNode) root, branches, force, setUpstream);
    }

    /**
     * @param branches    the local branches (GitRef) to push under their own names
     * @param force       overwrites the remote branches, whatever the mode allows
     * @param setUpstream makes each pushed remote branch the upstream of its local branch
     */
    public void push(@NotNull FileNode repository, @NotNull List branches, boolean force, boolean setUpstream) {
        push(repository, branches, force, setUpstream, null);
    }

    /**
     * @param target the remote all branches are pushed to; null for each branch's own remote
     */
    public void push(@NotNull FileNode repository, @NotNull List branches, boolean force, boolean setUpstream, @Nullable String target) {
        // A Git-SVN repository sends the branches' commits to their Subversion branches.
        if (repository.isSvnWorkingCopy()) {
            view.getFileTree().enqueue(new SvnPushJob(repository, branches), new TaskName(PushTexts.getPushMenuName()));
            return;
        }
        final RepositoryConfig config = repository.getRemoteConfig();
        if (config.getRemotes().isEmpty()) {
            remotePusher.pushBranches(repository);
            return;
        }
        final Map<String, List<GitRef>> byRemote = new LinkedHashMap<>();
        for (GitRef branch : (List<GitRef>) branches) {
            final String remote = target != null ? target : findRemote(config, branch);
            if (remote != null) {
                byRemote.computeIfAbsent(remote, key -> new ArrayList<>()).add(branch);
            }
        }
        if (byRemote.isEmpty()) {
            Dialogs.showMessage("sgPushNoRemote", PushTexts.getPushMenuName(), "No remote to push to.",
                                "Neither the branches' upstreams nor the configuration name a remote to push to.", false,
                                view.getDialogParent());
            return;
        }
        // Branches without tracking may get it configured first: the configurer asks, then pushes,
        // setting the upstreams when the user chose so.
        final ExcludedRef remote = config.findRemoteByName(byRemote.keySet().iterator().next());
        final TrackingConfigurer tracking = new TrackingConfigurer(config);
        tracking.configureTracking(branches, remote, setUpstream, view.getDialogParent(), () ->
                view.getFileTree().enqueue(new PushJob(repository, byRemote, force ? PushMode.overwrite : mode,
                                                       setUpstream || tracking.isTrackingConfigured()),
                                           new TaskName(PushTexts.getPushMenuName())));
    }

    /** The remote of the branch's upstream, else the default push remote, else origin. */
    @Nullable
    private static String findRemote(@NotNull RepositoryConfig config, @NotNull GitRef branch) {
        final GitRef upstream = config.getUpstreamOf(branch);
        final GitRemoteName upstreamRemote = upstream != null ? upstream.getRemote() : null;
        if (upstreamRemote != null) {
            return upstreamRemote.getName();
        }
        final ExcludedRef pushRemote = config.getDefaultPushRemote() != null ? config.getDefaultPushRemote() : config.getOriginRemote();
        return pushRemote != null ? pushRemote.getName() : null;
    }

    /** Pushes the branches of each remote, then sets the upstreams if asked to. */
    private final class PushJob extends RepositoryJob {
        @NotNull
        private final Map<String, List<GitRef>> byRemote;
        @NotNull
        private final PushMode pushMode;
        private final boolean setUpstream;

        PushJob(@NotNull FileNode repository, @NotNull Map<String, List<GitRef>> byRemote, @NotNull PushMode pushMode,
                boolean setUpstream) {
            super(repository);
            this.byRemote = byRemote;
            this.pushMode = pushMode;
            this.setUpstream = setUpstream;
        }

        @Nullable
        @Override
        protected Result execute(@NotNull DataSource dataSource, @NotNull RepositoryClientEnvironment environment, @NotNull Output output,
                                 @NotNull ChangeNotifier listener, @NotNull ProgressDisplay options,
                                 @NotNull ProgressMonitor monitor) throws OperationFailedException {
            final CommandListener commandListener = output.getMode();
            final Boolean runHook = askPrePushHook ? PushOptionsHelper.askForcePush(environment, view.getDialogParent()) : null;
            for (Map.Entry<String, List<GitRef>> entry : byRemote.entrySet()) {
                final List<FetchRefSpec> specs = new ArrayList<>();
                for (GitRef branch : entry.getValue()) {
                    specs.add(FetchRefSpec.create(branch.getName(), branch.getName(), pushMode == PushMode.overwrite));
                }
                final RemoteRefName remote = new RemoteRefName(entry.getKey());
                final PushResult result = environment.newPushCommand().push(remote, (List) specs, pushMode, false, false, runHook,
                                                                                      commandListener, options);
                PushOptionsHelper.reportResult(result, output, false);
                PushOptionsHelper.failIfRejected(result, entry.getKey());
                if (setUpstream) {
                    for (GitRef branch : entry.getValue()) {
                        RepositoryConfig.setUpstream(branch, GitRef.remote(entry.getKey(), branch.getShortName()), commandListener,
                                                     environment);
                    }
                }
                if (monitor.isCancelled()) {
                    break;
                }
            }
            listener.fire(dataSource);
            return null;
        }
    }

    /** Commits the local branches to Subversion, each as new revisions of the SVN branch it was fetched from. */
    static final class SvnPushJob extends RepositoryJob {
        @NotNull
        private final List branches;

        SvnPushJob(@NotNull RootedRepository repository, @NotNull List branches) {
            super(repository);
            this.branches = branches;
        }

        @Nullable
        @Override
        protected Result execute(@NotNull DataSource dataSource, @NotNull RepositoryClientEnvironment environment, @NotNull Output output,
                                 @NotNull ChangeNotifier listener, @NotNull ProgressDisplay options,
                                 @NotNull ProgressMonitor monitor) throws OperationFailedException {
            final List<Branch> refs = new ArrayList<>();
            for (GitRef branch : (List<GitRef>) branches) {
                refs.add(Branch.ref(branch.getFullName()));
            }
            final RepositoryWrapper wrapper = RepositoryWrapper.open(environment.getRepositoryPath().toFile(), environment.newSvnCommands().getAuthCallback(),
                                                                     CloneHelper.createFileOperations(environment, output.getMode(), options));
            final Map<Branch, Throwable> failures = new LinkedHashMap<>();
            try {
                new PushRunner(wrapper.getRepository(), refs).push(wrapper, false, true, new SvnProgressMonitor() {
                    @Override
                    public void report(long progress, long max) {
                        options.setProgress(progress, max);
                    }

                    @Override
                    public boolean isCanceled() {
                        return monitor.isCancelled();
                    }
                }, failures);
            } catch (CommitWalkException e) {
                throw ErrorTranslator.translate(e);
            } finally {
                wrapper.getRepository().close();
                listener.fire(dataSource);
            }
            if (!failures.isEmpty()) {
                throw new OperationFailedException(failures.values().iterator().next().getMessage());
            }
            return null;
        }
    }
}
