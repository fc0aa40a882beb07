/*
 * Maps a CommitWalkException to the OperationFailedException shown to the user: cancellation, push
 * conflicts and network errors get fixed messages, and any other exception has its cause chain
 * searched for an EditorException.
 */
package norterex;

public class ErrorTranslator {

    public static OperationFailedException translate(CommitWalkException ex) {
        if (ex instanceof CancelledCommitWalk) {
            return new CancelledException(ex);
        } else if (ex instanceof PushFailure) {
            return new OperationFailedException(
                    "Push has failed due to conflicting incoming changes.",
                    "Please run Pull (with Rebase) instead."
            );
        } else if (ex instanceof TemporaryNetworkException) {
            return new OperationFailedException(
                    "The SVN operation has failed due to network errors.",
                    """
                    For more details on possible causes and resolutions refer to the \
                    [https://docs.example/doc/display/SG/SVN+Integration#SVNIntegration-Networkerrors documentation].

                    Error details:

                    """
                            + ex.getMessage()
            ).asNetworkError();
        } else {
            // Walks the whole cause chain, so an EditorException wrapped at any depth is found,
            // and the first one met from the outer end wins.
            EditorException svnEx = findSvnError(ex);
            if (svnEx != null) {
                if (svnEx.getErrorCode() == ErrorCode.ISSUE4129) {
                    return new OperationFailedException(
                            """
                            The Log information of the repository seems to be inconsistent.

                            Please contact support@vendor.example and include log.txt from within NorteRex's settings directory.""",
                            svnEx
                    );
                }
                // Any other EditorException is not turned into an OperationFailedException but is
                // rethrown unchecked, wrapping the original exception.
                throw new RuntimeException(ex);
            } else {
                // There is no EditorException anywhere in the chain, so the original exception is
                // wrapped as is.
                return new OperationFailedException(ex);
            }
        }
    }

    /**
     * Recursive search that returns null when the chain ends without an EditorException.
     */
    private static EditorException findSvnError(Throwable ex) {
        if (ex instanceof EditorException) {
            return (EditorException) ex;
        }
        Throwable cause = ex.getCause();
        if (cause == null) {
            return null;
        }
        return findSvnError(cause);
    }
    
}
