package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Visits the entries of a working tree scan; each callback does nothing unless overridden.
 */
public abstract class StatusVisitor {

    @NotNull
    private final ProgressMonitor monitor;

    protected StatusVisitor(@NotNull ProgressMonitor monitor) {
        this.monitor = monitor;
    }

    /**
     * Whether the walk should stop.
     */
    public boolean isCancelled() {
        return monitor.isCancelled();
    }

    public void visit(@NotNull FileStatusEntry entry) {
    }

    public void visitFileStatus(@NotNull StatusMessage status) {
    }

    public void visitStatusEntry(@NotNull StatusEntry entry) {
    }
}
