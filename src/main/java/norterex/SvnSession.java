package norterex;

import java.text.MessageFormat;
import java.util.function.LongConsumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The SVN session of a Git-SVN repository's client environment: the stage of a detached clone and
 * the fetch that brings the detached repository up to the latest revision. A clone is detached
 * while the history is fetched in the background into a repository of its own
 * ({@link RepositoryPaths#getDetachedRepositoryDir()}); once that fetch is complete, the clone
 * moves on to the join, see {@link SvnJoin}.
 */
public final class SvnSession implements SvnSupport {
    private static final JdkLogger LOG = LoggerFactory.getLogger("norterex.svn.session");

    @NotNull
    private final RepositoryClientEnvironment environment;

    SvnSession(@NotNull RepositoryClientEnvironment environment) {
        this.environment = environment;
    }

    /**
     * The stage of the detached clone as the repository's metadata records it.
     */
    @Nullable
    static DetachedState readDetachedState(@NotNull GitSvnRepository repository) {
        return DetachedState.fromLabel(repository.getMetadata().getString("core", null, "progress"));
    }

    @Override
    @Nullable
    public DetachedState getDetachedState() throws OperationFailedException {
        try {
            return readDetachedState(environment.getSvnRepository());
        } catch (CommitWalkException e) {
            throw ErrorTranslator.translate(e);
        }
    }

    /**
     * Fetches the revisions the detached repository still lacks, reporting the revision progress to
     * the progress listener, the status texts to messages and the received bytes to bytesReceived.
     * Once the fetch is complete, the clone moves on to the join; a cancelled fetch leaves the stage
     * as it is, so it continues later.
     */
    @Override
    public void fetch(@NotNull CommandListener listener, @NotNull ProgressListener progress, @NotNull ProgressDisplay messages,
                      @NotNull ProgressMonitor cancellation, @NotNull LongConsumer bytesReceived) throws OperationFailedException {
        fetchDetached(listener, progress, messages, cancellation, bytesReceived);
    }

    /**
     * Fetches the remaining revisions: for a detached clone into the detached repository, which then
     * is ready to be joined; otherwise the default svn-remote of the repository itself.
     */
    public void run(@NotNull CommandListener listener, @NotNull ProgressDisplay progress) throws OperationFailedException {
        final DetachedState state = getDetachedState();
        if (state == DetachedState.DETACHED_FETCH || state == DetachedState.DETACHED_JOIN) {
            fetchDetached(listener, ProgressListener.DEFAULT, progress, ProgressMonitor.NONE, received -> {
            });
            return;
        }

        try {
            final GitSvnRepository repository = environment.getSvnRepository();
            listener.onInfoLine("Fetching " + RemoteName.DEFAULT);
            new HistoryWalk(repository, false, true, false, new RepoDelegate(AccessChecker.DEFAULT))
                    .start(new FetchMonitor(progress, ProgressMonitor.NONE, received -> {
                    }));
        } catch (CommitWalkException e) {
            throw ErrorTranslator.translate(e);
        }
    }

    private void fetchDetached(@NotNull CommandListener listener, @NotNull ProgressListener progress, @NotNull ProgressDisplay messages,
                               @NotNull ProgressMonitor cancellation, @NotNull LongConsumer bytesReceived) throws OperationFailedException {
        final GitSvnRepository repository;
        final RemoteName remote;
        try {
            repository = environment.getSvnRepository();
            remote = repository.getMetadata().getRemoteName();
        } catch (CommitWalkException e) {
            throw ErrorTranslator.translate(e);
        }
        if (remote == null) {
            throw new OperationFailedException("The repository " + environment.getRepositoryPath() + " records no detached fetch.");
        }

        listener.onInfoLine("Fetching " + remote + " into the detached repository");
        final GitSvnRepository detached = repository.openAt(repository.getGitDir().getDetachedRepositoryDir());
        try {
            // The detached repository fetches the remote as it was before the checkout re-rooted it.
            if (detached.getRemoteConfig().findRemote(remote) == null) {
                final SvnRemoteSettings backup = new SvnRemoteSettings(repository, remote, repository.getMetadata(), "backup-remote");
                new InitializeOperation(detached, backup.getRoot(), backup.getRefSpec(), remote, repository.getMetadata().getEolSettings())
                        .start(new FetchMonitor(messages, cancellation, bytesReceived));
            }
            final SvnFetcher fetcher = new SvnFetcher(detached, remote, new RepoDelegate(AccessChecker.DEFAULT));
            fetcher.setProgressListener(progress);
            // a clone from a revision fetches the history from that revision on
            final long minimalRevision = repository.getMetadata().getMinimalRevision(remote);
            if (minimalRevision > 0) {
                fetcher.setMinimalRevision(minimalRevision);
            }
            fetcher.start(new FetchMonitor(messages, cancellation, bytesReceived));
        } catch (OperationCancelledException e) {
            // The stage stays "fetch", so the next session continues where this one stopped.
            LOG.info("Detached fetch for " + environment.getRepositoryPath() + " cancelled");
            return;
        } catch (CommitWalkException e) {
            throw ErrorTranslator.translate(e);
        } finally {
            detached.close();
        }

        final ConfigStore metadata = repository.getMetadata();
        metadata.setProgress(DetachedState.DETACHED_JOIN.toString());
        metadata.save();
        listener.onInfoLine("Detached repository is complete and ready to be joined");
    }

    /**
     * Hands the fetch's reports on: steps and texts to the progress, received bytes to the consumer;
     * the fetch stops once the cancellation says so.
     */
    private static final class FetchMonitor implements SvnProgressMonitor {
        @NotNull
        private final ProgressDisplay progress;
        @NotNull
        private final ProgressMonitor cancellation;
        @NotNull
        private final LongConsumer bytesReceived;

        FetchMonitor(@NotNull ProgressDisplay progress, @NotNull ProgressMonitor cancellation, @NotNull LongConsumer bytesReceived) {
            this.progress = progress;
            this.cancellation = cancellation;
            this.bytesReceived = bytesReceived;
        }

        @Override
        public void report(long progress, long max) {
            this.progress.setProgress(progress, max);
        }

        @Override
        public void report(long revision, @Nullable String path, boolean onBranch, @Nullable SvnProgressMessage message, long receivedBytes) {
            if (message != null) {
                progress.setText("r" + revision + ": " + MessageFormat.format(message.toString(), path != null ? path : ""));
            }
            if (receivedBytes >= 0) {
                bytesReceived.accept(receivedBytes);
            }
        }

        @Override
        public boolean isCanceled() {
            return cancellation.isCancelled();
        }
    }
}
