/*
 * Coordinates background SVN history fetches and the local joins that follow them, and pushes
 * their progress to every registered tracker session. scheduleClone queues at most one task per
 * repository path and hands it to the background scheduler. As it moves along, the task calls back
 * through setDetached, refreshThrottled, startLocalClone and removeTask. One lock object guards
 * all collections, and every status push goes through refreshSessions while that lock is held.
 * Cancellation affects a task or join action only when no session except the asking one tracks its
 * repository.
 */
package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.git.core.executable.GitExecutableProvider;

public final class DetachedFetchManager {
    private static final JdkLogger LOG = LoggerFactory.createLogger( "norterex.svn.detachedFetch" );

    /**
     * Single monitor guarding sessions, pendingTasks, activeTasks, localClones and
     * lastRefreshTime; refreshSessions asserts it is held.
     */
    private final Object lock = new Object();
    /**
     * Registered tracker sessions in registration order; findSession and sessionsFor scan them in
     * this order.
     */
    private final List sessions = new ArrayList<>();
    /**
     * Tasks scheduled and not yet finished: a task enters in scheduleClone and leaves in
     * removeTask, and scheduleClone checks this set to refuse a second task for the same path.
     */
    private final Set pendingTasks = new HashSet<>();
    /**
     * Pending tasks currently inside their fetch phase; only these appear in the session status.
     */
    private final Set activeTasks = new HashSet<>();
    /**
     * Join action per repository directory, so startLocalClone starts at most one per path.
     */
    private final Map localClones = new HashMap<>();

    private final ClientEnvironmentFactory taskRunner;
    private final EnvironmentSource environmentFactory;
    private final GitExecutableProvider gitExecutable;
    private final FileActionHandler configuration;
    private final NodeListener authProvider;
    private final BackgroundContext scheduler;
    /**
     * Time of the last throttled refresh; it starts at zero, so the first throttled call
     * refreshes.
     */
    private long lastRefreshTime;

    public DetachedFetchManager( @NotNull ClientEnvironmentFactory taskRunner, @NotNull EnvironmentSource environmentFactory, @NotNull GitExecutableProvider gitExecutable, @NotNull FileActionHandler configuration,
                                 @NotNull NodeListener authProvider, @NotNull BackgroundContext scheduler ) {
        this.taskRunner = taskRunner;
        this.environmentFactory = environmentFactory;
        this.gitExecutable = gitExecutable;
        this.configuration = configuration;
        this.authProvider = authProvider;
        this.scheduler = scheduler;
    }

    public void addSession( @NotNull DetachedFetchTracker tracker ) {
        synchronized( lock ) {
            sessions.add( tracker );
        }
    }

    public void removeSession( @NotNull DetachedFetchTracker tracker ) {
        synchronized( lock ) {
            // Removing a session that was never added fails the assertion.
            Assertions.assertTrue( sessions.remove( tracker ) );
        }
    }

    /**
     * The given tracker is preferred over the other sessions when choosing the notifier; if no
     * session tracks the repository, nothing is shown.
     */
    public void notifyHeadCloned( @NotNull RootedRepository repository, @NotNull DetachedFetchTracker tracker ) {
        final DetachedFetchTracker session = findSession( repository, tracker );
        if( session == null ) {
            return;
        }

        final String detailText = RepositoryLabels.getAppName() + " now continues to fetch all other revisions in the background. You may safely start working with the repository now; only log-related operations will be affected by this intermediate state.\n\n" +
                "Once " + RepositoryLabels.getAppName() + " has finished the background part of the clone, it will let you know in the notifications area (status bar) and you can complete the clone there.";
        DialogsNotify.showNotification(
                "sgCloneSvnDetachedHeadSuccess",
                "Clone",
                "HEAD revision has been successfully cloned.",
                detailText,
                false,
                session.getNotifier()
        );
    }

    public void reportCloneError( @NotNull DetachedFetchTask task, @NotNull OperationFailedException e ) {
        // No preferred tracker is passed, so the first registered session that tracks the
        // repository receives the error.
        final DetachedFetchTracker session = findSession( task.getRepository(), null );
        if( session == null ) {
            return;
        }
        CloneErrors.report( e, false, session.getNotifier() );
    }

    public void scheduleClone( @NotNull RootedRepository repository, @NotNull RepoPath listener ) {
        // Nothing is scheduled when the configured Git executable has no SVN support.
        if( !SvnSupport.isAvailable( gitExecutable.getGitExecutable() ) ) {
            return;
        }

        LOG.debug( "Checking SVN cloning state for " + repository );

        final DetachedFetchTask inProgress;
        final DetachedFetchTask newTask;
        synchronized( lock ) {
            DetachedFetchTask task = null;
            // Linear search for a pending task on the same path; task is reset to null after each
            // mismatch, so after the loop it is non-null only on a match.
            for( Iterator it = pendingTasks.iterator(); it.hasNext(); ) {
                task = (DetachedFetchTask) it.next();
                if( task.getPath().equals( repository.getPath() ) ) {
                    break;
                }
                task = null;
            }

            if( task != null ) {
                inProgress = task;
                newTask = null;
            }
            else {
                inProgress = null;
                LOG.info( "Scheduling clone of " + repository );
                // The task is registered and the sessions refreshed under the lock, so a
                // concurrent call for the same path finds it and backs off.
                newTask = new DetachedFetchTask( repository, listener, environmentFactory, this );
                pendingTasks.add( newTask );
                refreshSessions();
            }
        }

        if( inProgress != null ) {
            LOG.debug( " ... clone for " + repository + " is already in progress." );
            return;
        }
        // Executed outside the lock; the task calls back into this manager, which takes the same
        // lock.
        scheduler.execute( newTask );
    }

    public void cancelClones( @NotNull DetachedFetchTracker tracker ) {
        synchronized( lock ) {
            // Gathers the paths of pending tasks whose repository this tracker tracks, then
            // cancels recursively, so paths that matchesAny relates to them by a relative path
            // match as well.
            final List paths = new ArrayList<>();
            for( Iterator it = pendingTasks.iterator(); it.hasNext(); ) {
                DetachedFetchTask task = (DetachedFetchTask) it.next();
                if( tracker.tracks( task.getRepository() ) ) {
                    paths.add(task.getPath());
                }
            }

            cancelClone( paths, true, tracker );
        }
    }

    public void cancelPathClone( @NotNull Path dir, @NotNull DetachedFetchTracker tracker ) {
        synchronized( lock ) {
            // Recursive is false, so only a task or join action at exactly dir matches.
            cancelClone( Collections.singletonList( dir ), false, tracker );
        }
    }

    void setDetached( DetachedFetchTask task, boolean active ) {
        synchronized( lock ) {
            // The task must still be pending; because removeTask runs after the final
            // setDetached(false), activeTasks stays inside pendingTasks.
            Assertions.assertTrue( pendingTasks.contains( task ) );
            if( active ) {
                activeTasks.add( task );
            }
            else {
                activeTasks.remove( task );
            }
            refreshSessions();
        }
    }

    void removeTask( DetachedFetchTask task ) {
        synchronized( lock ) {
            // Removing a task twice fails the assertion.
            Assertions.assertTrue( pendingTasks.remove( task ) );
            refreshSessions();
        }
    }

    void refreshThrottled( DetachedFetchTask task ) {
        synchronized( lock ) {
            final long time = System.currentTimeMillis();
            // Throttle to one refresh per 500 ms: last refresh at 1000, a call at 1300 is dropped,
            // and a call at 1500 refreshes because 500 is not below 500.
            if( time - lastRefreshTime < 500 ) {
                return;
            }
            // A task that has already left pendingTasks no longer triggers refreshes.
            if( !pendingTasks.contains( task ) ) {
                return;
            }
            lastRefreshTime = time;
            refreshSessions();
        }
    }

    void startLocalClone( DetachedFetchTask task ) {
        synchronized( lock ) {
            final Path dir = task.getPath();
            // A second call for a directory that already has a join action is ignored.
            if( localClones.containsKey( dir ) ) {
                return;
            }

            // Without a session tracking the repository there is no context or settings for the
            // action, so the join is not started.
            final DetachedFetchTracker session = findSession( task.getRepository(), null );
            if( session == null ) {
                return;
            }
            final SvnDetachedJoinAction action = new SvnDetachedJoinAction( task.getRepository(), task.getListener(), taskRunner, this, session.getSessionContext(), configuration, authProvider, session.getSettings() );
            // Registered before it runs, so cancelClone can find and cancel it meanwhile.
            localClones.put( dir, action );
            action.start();
            // The join is tried right away in the background; the notice goes once it is done.
            scheduler.execute( () -> {
                try {
                    // Runs with no-op output, listeners, progress and monitor; cancel() follows
                    // only a successful run, while a failure is logged and reported to a tracking
                    // session.
                    action.run( taskRunner, Output.NONE, OperationChangeListener.NONE, ProgressDisplay.NONE, ProgressMonitor.NONE, null );
                    action.cancel();
                }
                catch( OperationFailedException e ) {
                    LOG.error( e.getMessage(), e );
                    reportCloneError( task, e );
                }
            } );
        }
    }

    void removeLocalClone( Path dir ) {
        synchronized( lock ) {
            localClones.remove( dir );
        }
    }

    /**
     * Checks the given tracker first, then the registered sessions in order, and returns the first
     * that tracks the repository, or null.
     */
    @Nullable
    private DetachedFetchTracker findSession( @NotNull RootedRepository repository, @Nullable DetachedFetchTracker tracker ) {
        synchronized( lock ) {
            Iterator it = tracker != null ? CollectionUtils.concat( Collections.singletonList( tracker ), sessions ).iterator()
                    : sessions.iterator();
            while( it.hasNext() ) {
                DetachedFetchTracker s = (DetachedFetchTracker) it.next();
                if( s.tracks( repository ) ) {
                    return s;
                }
            }
            return null;
        }
    }

    private void refreshSessions() {
        // Callers must hold lock; updateStatus relies on this to serialize its own state.
        Assertions.assertTrue( Thread.holdsLock( lock ) );
        // Each session gets the active tasks of its tracked repositories, sorted by path; a
        // session with none gets an empty list, which turns its indicator off.
        for( Iterator it = sessions.iterator(); it.hasNext(); ) {
            DetachedFetchTracker tracker = (DetachedFetchTracker) it.next();

            final List tasks = new ArrayList();
            for( Iterator it2 = activeTasks.iterator(); it2.hasNext(); ) {
                DetachedFetchTask task = (DetachedFetchTask) it2.next();
                if( tracker.tracks( task.getRepository() ) ) {
                    tasks.add( task );
                }
            }

            tracker.updateStatus( CollectionUtils.sorted( tasks, new Comparator() {
                @Override
                public int compare( Object o1, Object o2 ) {
                    return Comparators.comparePaths( ((DetachedFetchTask) o1).getPath(), ((DetachedFetchTask) o2).getPath() );
                }
            } ) );
        }
    }

    /**
     * Runs under lock from cancelClones and cancelPathClone. It first flags matching pending
     * tasks, which their fetch reads through DetachedFetchCancellation, then cancels and
     * unregisters matching join actions, then refreshes all sessions.
     */
    private void cancelClone( @NotNull List paths, boolean recursive, @NotNull DetachedFetchTracker tracker ) {
        LOG.debug( "Going to cancel clone for " + paths + " (recursive=" + recursive + ")" );

        final List tasksToCancel = new ArrayList<>();
        for( Iterator it = pendingTasks.iterator(); it.hasNext(); ) {
            DetachedFetchTask candidate = (DetachedFetchTask) it.next();
            if( matchesAny( paths, candidate.getPath(), recursive ) ) {
                tasksToCancel.add( candidate );
            }
        }

        for( Iterator it = tasksToCancel.iterator(); it.hasNext(); ) {
            DetachedFetchTask task = (DetachedFetchTask) it.next();
            // Example: sessions A and B both track /r and A asks to cancel; sessionsFor returns
            // [A, B], size 2, so the task keeps running.
            List sessions = sessionsFor( task.getRepository() );
            // cancel only if no session other than the given one tracks the repository
            if( sessions.isEmpty() || sessions.size() == 1 && sessions.get( 0 ) == tracker ) {
                LOG.info( "Cancelling clone for " + task.getRepository() );
                task.cancel();
            }
        }

        List toRemove = new ArrayList();
        HashSet dirCopy = new HashSet( localClones.keySet() );
        for( Iterator it = dirCopy.iterator(); it.hasNext(); ) {
            Path dir = (Path) it.next();
            SvnDetachedJoinAction action = (SvnDetachedJoinAction) localClones.get( dir );
            if( matchesAny( paths, dir, recursive ) ) {
                toRemove.add( action );
            }
        }
        for( Iterator it = toRemove.iterator(); it.hasNext(); ) {
            SvnDetachedJoinAction action = (SvnDetachedJoinAction) it.next();
            final RootedRepository repository = action.getRepository();
            List sessions = sessionsFor( repository );
            // cancel only if no session other than the given one tracks the repository
            if( sessions.isEmpty() || sessions.size() == 1 && sessions.get( 0 ) == tracker ) {
                LOG.info( "Cancelling clone for " + repository );
                action.cancel();
                // Removed under the repository path, the same key startLocalClone used via
                // task.getPath().
                localClones.remove( repository.getPath() );
            }
        }

        // Refreshes even when nothing matched, so every session gets a fresh status.
        refreshSessions();
    }

    /**
     * All registered sessions tracking the repository, in registration order; called with lock
     * held.
     */
    private List sessionsFor( @NotNull RootedRepository repository ) {
        List result = new ArrayList();
        for( Iterator it = sessions.iterator(); it.hasNext(); ) {
            DetachedFetchTracker candidate = (DetachedFetchTracker) it.next();
            if( candidate.tracks( repository ) ) {
                result.add( candidate );
            }
        }
        return result;
    }

    /**
     * True when path equals an entry, or, with allowSubpath, when PathFormatter gives a non-null
     * relative path from that entry to path; an empty list matches nothing.
     */
    private static boolean matchesAny( @NotNull List paths, Path path, boolean allowSubpath ) {
        for( Iterator iter = paths.iterator(); iter.hasNext(); ) {
            Path dir = (Path) iter.next();
            if( path.equals( dir ) | allowSubpath && PathFormatter.getRelativePath( dir, path ) != null ) {
                return true;
            }
        }
        return false;
    }

}
