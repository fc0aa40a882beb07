/*
 * Signals commits no longer matching the repository; HistoryCommand shows an error dialog for it.
 */
package norterex;

public final class OutdatedCommitsException extends OperationFailedException {
}
