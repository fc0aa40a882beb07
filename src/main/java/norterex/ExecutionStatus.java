package norterex;

/**
 * How a Git command ended; reported to the command's options when it finishes.
 */
public enum ExecutionStatus {
    success,
    failure_authentication,
    failure_other
}
