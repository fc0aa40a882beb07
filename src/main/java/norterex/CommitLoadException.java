/*
 * Marks a commit that failed to load, wrapping its underlying cause.
 */
package norterex;

public class CommitLoadException extends OperationFailedException {
    public CommitLoadException(Throwable cause) {
        super(cause);
    }
}
