package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Progress and cancellation of a Git/SVN operation. Every method has a default, so a monitor
 * overrides only what it shows; the other names hand on to report and checkCancelled.
 */
public interface SvnProgressMonitor {

    /** A monitor that shows nothing and is never cancelled. */
    SvnProgressMonitor NONE = new SvnProgressMonitor() {
    };

    /** Reports that {@code progress} of {@code max} units are done. */
    default void report(long progress, long max) {
    }

    default void setProgress(long progress, long max) {
        report(progress, max);
    }

    /**
     * Reports a step of the given revision: the path it works on, whether that path belongs to a
     * branch, what is done and how many bytes were received so far (-1 if unknown).
     */
    default void report(long revision, @Nullable String path, boolean onBranch, @Nullable SvnProgressMessage message, long receivedBytes) {
    }

    default void reportProgress(long revision, @Nullable String path, boolean onBranch, @Nullable SvnProgressMessage message, long receivedBytes) {
        report(revision, path, onBranch, message, receivedBytes);
    }

    default void showMessage(long revision, @Nullable String path, boolean onBranch, @Nullable SvnProgressMessage message, long receivedBytes) {
        report(revision, path, onBranch, message, receivedBytes);
    }

    default boolean isCanceled() {
        return false;
    }

    /** Throws OperationCancelledException once the operation is cancelled. */
    default void checkCancelled() {
        if (isCanceled()) {
            throw new OperationCancelledException();
        }
    }

    default void checkCanceled() {
        checkCancelled();
    }

    /** The operation has ended. */
    default void done() {
    }
}
