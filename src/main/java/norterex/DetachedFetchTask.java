/*
 * Runs one repository's background fetch on a scheduler thread and holds its progress state. run
 * opens an SVN session and reads the detached state. A null state ends the task. DETACHED_FETCH
 * marks the task active and fetches with callbacks that update this object, then the state is
 * re-read. DETACHED_JOIN hands over to the manager's local clone, and every path out of run ends
 * in removeTask. The callbacks write the progress fields under this object's monitor, and
 * DetachedFetchTracker reads them through synchronized getters.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

final class DetachedFetchTask implements Runnable {
    private static final JdkLogger LOG = LoggerFactory.createLogger( "norterex.svn.detachedFetch" );

    private final RootedRepository repository;
    private final RepoPath listener;
    private final EnvironmentSource environmentFactory;
    final DetachedFetchManager manager;

    /**
     * These fields are guarded by this task's monitor; the helper classes write them directly
     * inside synchronized(task).
     */
    boolean cancelled;
    long revision;
    /**
     * Null until the first progress callback; meanwhile the tracker shows Initializing.
     */
    Double progress;
    private long bytesReceived;
    String statusText;

    public DetachedFetchTask( @NotNull RootedRepository repository, @NotNull RepoPath listener, @NotNull EnvironmentSource environmentFactory, @NotNull DetachedFetchManager manager ) {
        this.repository = repository;
        this.listener = listener;
        this.environmentFactory = environmentFactory;
        this.manager = manager;
    }

    @Override
    public void run() {
        Thread.currentThread().setPriority( Thread.MIN_PRIORITY );

        try {
            final ClientEnvironmentConfig config = environmentFactory.createClientEnvironmentGlobals();
            // Copies the global environment config, adding the Git executable's path as an
            // ExecutablePath; a null path fails the assertion.
            final ExecutablePath s = new ExecutablePath( Assertions.assertNotNull( config.getGitExecutable().getPath() ) );
            final ClientEnvironmentConfig environmentConfig = new ClientEnvironmentConfig
                    (config.getGitExecutable(), config.getFileSystem(), config.getRootPath(), s, config.getSvnOptions());
            final ConfigOptions options = ConfigOptions.DEFAULT;
            DetachedState detachedState;
            try( final RepositoryClientEnvironment environment =
                         new RepositoryClientEnvironment( repository, environmentConfig, new DefaultClientEnvironmentFactory( environmentConfig, options ), options, 0 ) ) {
                final SvnSupport session = environment.openSession();
                detachedState = session.getDetachedState();
                // No detached state means nothing to fetch or join; the outer finally still
                // removes the task.
                if( detachedState == null ) {
                    return;
                }
                if( detachedState == DetachedState.DETACHED_FETCH ) {
                    LOG.info( "Continuing detached clone for " + repository.getPath() );

                    // Active only for the fetch itself; the finally clears it even when the fetch
                    // throws.
                    manager.setDetached( this, true );
                    try {
                        session.fetch( CommandListener.DEFAULT,
                                new DetachedFetchProgress( this ),
                                new DetachedFetchMessages(this),
                                new DetachedFetchCancellation( this ), received -> {
                                    synchronized( this ) {
                                        bytesReceived = received;
                                    }
                                    manager.refreshThrottled( this );
                                }
                        );
                        LOG.info( "Finished detached clone for " + repository );
                    }
                    finally {
                        manager.setDetached( this, false );
                    }
                    // Re-read so a fetch that leaves the repository in DETACHED_JOIN goes straight
                    // on to the local clone.
                    detachedState = session.getDetachedState();
                }
            }
            catch( GitException e ) {
                // This exception type is only logged; unlike OperationFailedException it is not reported to a
                // session.
                LOG.error( e.getMessage(), e );
                // Returning skips the join step, while the outer finally still runs.
                return;
            }
            catch( OperationFailedException e ) {
                LOG.error( e.getMessage(), e );
                manager.reportCloneError( this, e );
                return;
            }

            // When no fetch ran, this is still the first state read, so a repository already in
            // DETACHED_JOIN also starts its local clone.
            if( detachedState == DetachedState.DETACHED_JOIN ) {
                manager.startLocalClone( this );
            }
        }
        finally {
            // Leaves pendingTasks on every exit, which lets scheduleClone queue this path again.
            manager.removeTask( this );
        }
    }

    @NotNull
    public RootedRepository getRepository() {
        return repository;
    }

    @NotNull
    public Path getPath() {
        return repository.getPath();
    }

    @NotNull
    public RepoPath getListener() {
        return listener;
    }

    public synchronized Double getProgress() {
        return progress;
    }

    public synchronized long getRevision() {
        return revision;
    }

    public synchronized long getBytesReceived() {
        return bytesReceived;
    }

    public synchronized String getStatusText() {
        return statusText;
    }

    /**
     * Only sets the flag, which the fetch reads through DetachedFetchCancellation.
     */
    public synchronized void cancel() {
        cancelled = true;
    }
}
