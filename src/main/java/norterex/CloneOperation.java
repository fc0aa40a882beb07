package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An operation that fetches the history of an svn-remote into a Git-SVN repository, with the
 * fetch options of its context.
 */
public abstract class CloneOperation extends AbstractOperation {
    @NotNull
    private final Context context = new Context();
    @Nullable
    private SvnProgressMonitor eventListener;
    private int repackFileCountThreshold;

    protected CloneOperation(@NotNull GitSvnRepository repo) {
        super(repo);
    }

    /** Starts from the given fetch options. */
    public void setDefaults(@NotNull FetchOptions defaults) {
        context.options = defaults.copy();
    }

    /** Loose object files that make the repository be repacked after the fetch; 0 for never. */
    public void setRepackFileCountThreshold(int repackFileCountThreshold) {
        this.repackFileCountThreshold = repackFileCountThreshold;
    }

    protected int getRepackFileCountThreshold() {
        return repackFileCountThreshold;
    }

    /**
     * Runs the operation with the listener, which receives the progress and is asked about
     * cancellation (the clone of a Subversion repository runs its steps so).
     */
    public void setEventListener(@Nullable SvnProgressMonitor eventListener) {
        this.eventListener = eventListener;
        start(eventListener);
    }

    @NotNull
    public Context getContext() {
        return context;
    }

    /** The monitor a run reports to. */
    @NotNull
    protected SvnProgressMonitor monitorFor(@NotNull SvnProgressMonitor monitor) {
        return eventListener != null ? eventListener : monitor;
    }

    @Override
    protected void prepare() {
    }

    /** What a clone is set up with before it runs. */
    public static final class Context {
        @NotNull
        private FetchOptions options = new FetchOptions();

        @NotNull
        public FetchOptions getOptions() {
            return options;
        }
    }
}
