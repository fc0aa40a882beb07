/*
 * Represents one session's view of background fetches: a set of tracked root paths, plus the
 * places where its notices and activity indicator go. After register, the manager uses tracks() to
 * pick this session for notices and join actions, and calls updateStatus with its active tasks.
 * updateStatus turns those tasks into one subtitle line per task and an overall title with the
 * lowest progress and the total bytes. Clone, cancel and notice requests are forwarded to the
 * manager with this session as the asker.
 */
package norterex;

import java.nio.file.Path;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class DetachedFetchTracker implements RootTaskService {
    /**
     * Key sent with every setActive, setSubtitle and setTitle call on the listener.
     */
    public static final Object label = "SVN detached HEAD fetch";

    @NotNull
    private final DetachedFetchManager manager;
    private final ActiveCounter listener;
    private final AbstractTreeOperation sessionContext;
    private final NoticePlace settings;
    private final DialogParent notifier;

    // Guarded by this.repositories:
    private final Set repositories = new HashSet<>();

    /**
     * Whether the last updateStatus call had tasks; only updateStatus touches it, and the manager
     * calls that under its lock.
     */
    private boolean active;

    public DetachedFetchTracker( @NotNull DetachedFetchManager manager, @NotNull ActiveCounter listener, @NotNull AbstractTreeOperation sessionContext, @NotNull NoticePlace settings, @NotNull DialogParent notifier ) {
        this.manager = manager;
        this.listener = listener;
        this.sessionContext = sessionContext;
        this.settings = settings;
        this.notifier = notifier;
    }

    public void register() {
        manager.addSession( this );
    }

    /**
     * Compares by repository path, so the RootedRepository and Path overloads of track share one
     * set.
     */
    public boolean tracks( @NotNull RootedRepository repository ) {
        synchronized( repositories ) {
            return repositories.contains( repository.getPath() );
        }
    }

    public void track( @NotNull RootedRepository repository ) {
        synchronized( repositories ) {
            repositories.add( repository.getPath() );
        }
    }

    public void untrack( @NotNull RootedRepository repository ) {
        synchronized( repositories ) {
            repositories.remove( repository.getPath() );
        }
    }

    /** Tracks the repository of the root directory, e.g. a root a project window has open. */
    @Override
    public void track( @NotNull Path root ) {
        synchronized( repositories ) {
            repositories.add( root );
        }
    }

    @Override
    public void untrack( @NotNull Path root ) {
        synchronized( repositories ) {
            repositories.remove( root );
        }
    }

    @NotNull
    public AbstractTreeOperation getSessionContext() {
        return sessionContext;
    }

    @NotNull
    public NoticePlace getSettings() {
        return settings;
    }

    @NotNull
    public DialogParent getNotifier() {
        return notifier;
    }

    public void reportHeadCloned( RootedRepository repository ) {
        manager.notifyHeadCloned( repository, this );
    }

    public void scheduleClone( @NotNull RootedRepository repository, @NotNull RepoPath listener ) {
        manager.scheduleClone( repository, listener );
    }

    /**
     * Cancels every pending clone this session tracks, recursively, except those another session
     * also tracks.
     */
    public void cancel() {
        manager.cancelClones( this );
    }

    /**
     * Cancels only a clone or join at exactly dir.
     */
    public void cancelClone( @NotNull Path dir ) {
        manager.cancelPathClone( dir, this );
    }

    /**
     * setActive is sent only when the list changes between empty and non-empty, so repeated
     * refreshes don't repeat it.
     */
    void updateStatus( List tasks ) {
        final boolean wasActive = active;
        active = !tasks.isEmpty();

        if( !wasActive && active ) {
            listener.setActive( true, label );
        }
        else if( wasActive && !active ) {
            listener.setActive( false, label );
        }

        final String detailTitle;
        final String extendedTitle;

        // With no tasks, the subtitle and title are both cleared to null.
        if( !active ) {
            detailTitle = null;
            extendedTitle = null;
            listener.setSubtitle( detailTitle == null ? null : "", label );
            listener.setTitle( extendedTitle == null ? null : "", label );
        }
        else {
            // One line per task, e.g. /r (42%, revision 1234): 1.50 MB received; a null progress
            // shows the translated Initializing, revision 0 is left out, and the byte count
            // appears only once the task has status text.
            final StringBuilder detailText = new StringBuilder();
            for( Iterator iter = tasks.iterator(); iter.hasNext(); ) {
                DetachedFetchTask task = (DetachedFetchTask) iter.next();
                detailText.append( task.getPath() );
                detailText.append( ' ' );

                final Double progress = task.getProgress();
                detailText.append( '(' );
                if( progress == null ) {
                    detailText.append( Messages.translate( "Initializing" ) );
                }
                else {
                    // Truncates, so progress 0.429 shows 42.
                    detailText.append( (int) (progress * 100) );
                    detailText.append( "%" );
                }
                long revision = task.getRevision();
                if( revision > 0 ) {
                    detailText.append( ", revision " );
                    detailText.append( revision );
                }
                detailText.append( ")" );

                String s = task.getStatusText();
                final long received = task.getBytesReceived();
                if( s != null ) {
                    detailText.append( ": " );
                    detailText.append( formatSize( received ) );
                    detailText.append( " received" );
                }

                if( iter.hasNext() ) {
                    detailText.append( '\n' );
                }
            }
            detailTitle = detailText.toString();
            listener.setSubtitle( detailTitle == null ? null : detailTitle.toString(), label );

            long totalBytesReceived = 0;
            // null until the first progress update has come in
            Double progress = ((DetachedFetchTask) tasks.get( 0 )).getProgress();
            for( Iterator iter = tasks.iterator(); iter.hasNext(); ) {
                DetachedFetchTask task2 = (DetachedFetchTask) iter.next();
                final Double taskProgress = task2.getProgress();
                totalBytesReceived += task2.getBytesReceived();
                // Any task still without progress makes the title a plain Cloning and ends the
                // byte total early, since the total is then unused.
                if( taskProgress == null ) {
                    progress = null;
                    break;
                }
                // Overall progress is the slowest task's: 0.4 and 0.7 give 40%.
                progress = Math.min( taskProgress, progress );
            }

            if( progress == null ) {
                listener.setTitle( Messages.translate( "Cloning" ), label );
            }
            else {
                listener.setTitle( Messages.translate( "Cloning (" + ((int) (100 * progress)) + "%, " + formatSize( totalBytesReceived ) + ")" ), label );
            }
        }
    }

    public void unregister() {
        manager.removeSession( this );
    }

    /**
     * English symbols keep a dot as the decimal separator whatever the default locale.
     */
    private static final DecimalFormat sizeFormat = new DecimalFormat( "0.00", new DecimalFormatSymbols( Locale.ENGLISH ) );

    /**
     * Uses decimal units in steps of 1000: 999 gives 999 bytes, 1500000 gives 1.50 MB, and
     * anything from 1e9 up stays in GB.
     */
    private static String formatSize( double size ) {
        StringBuilder builder = new StringBuilder( 20 );
        if( size < 1_000 ) {
            builder.append( (int) size );
            builder.append( " bytes" );
        }
        else {
            size /= 1_000;
            if( size < 1_000 ) {
                builder.append( sizeFormat.format( size ) );
                builder.append( " kB" );
            }
            else {
                size /= 1_000;
                if( size < 1_000 ) {
                    builder.append( sizeFormat.format( size ) );
                    builder.append( " MB" );
                }
                else {
                    size /= 1_000;
                    builder.append( sizeFormat.format( size ) );
                    builder.append( " GB" );
                }
            }
        }
        return builder.toString();
    }

}
