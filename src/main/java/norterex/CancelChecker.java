/*
 * Passes a progress monitor's cancellation on to SVNKit. When the monitor throws
 * OperationCancelledException, checkCancelled rethrows it as an SVNCancelException with the
 * CANCELLED error code, so SVNKit ends the operation as cancelled.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.ISVNCanceller;
import org.tmatesoft.svn.core.SVNCancelException;
import org.tmatesoft.svn.core.SVNErrorCode;
import org.tmatesoft.svn.core.SVNErrorMessage;

/**
 * Lets SVNKit ask a progress monitor whether the operation was cancelled.
 */
public final class CancelChecker implements ISVNCanceller {
    @NotNull
    private final SvnProgressMonitor monitor;

    public CancelChecker(@NotNull SvnProgressMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void checkCancelled() throws SVNCancelException {
        try {
            monitor.checkCancelled();
        } catch (OperationCancelledException e) {
            // The monitor's exception is kept as the cause.
            throw new SVNCancelException(SVNErrorMessage.create(SVNErrorCode.CANCELLED), e);
        }
    }
}
