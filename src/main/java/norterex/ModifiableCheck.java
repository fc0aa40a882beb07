/*
 * Runs a command only when every history operation in the given set is among the repository's
 * flags. The public overloads pass their context or host on to the private check, which shows a
 * message and returns at the first missing operation. An empty set runs the command at once.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Runs a history-changing command only if the history operations it needs are enabled for the
 * repository; otherwise the user is told which one is missing and nothing runs.
 */
public final class ModifiableCheck {

    private ModifiableCheck() {
    }

    public static void check(@NotNull RepositoryRoot repository, @NotNull Set<HistoryOperation> operations, @NotNull String title,
                             @NotNull CommandContext context, @NotNull Runnable command) {
        check(repository, operations, title, context.getRepositoryPaths(), command);
    }

    public static void check(@NotNull RepositoryRoot repository, @NotNull Set<HistoryOperation> operations, @NotNull String title,
                             @NotNull CommandHost host, @NotNull Runnable command) {
        check(repository, operations, title, host.getDialogParent(), command);
    }

    private static void check(@NotNull RepositoryRoot repository, @NotNull Set<HistoryOperation> operations, @NotNull String title,
                              @NotNull DialogParent parent, @NotNull Runnable command) {
        // The message names only the first missing operation, so when two are missing the user
        // learns of the second after enabling the first.
        for (HistoryOperation operation : operations) {
            if (!repository.getFlags().contains(operation)) {
                Dialogs.showMessage("shHistoryOperationDisabled", title,
                                    "The " + operation.getLabel() + " extension is not enabled for this repository.",
                                    "Enable it in the repository settings to use this operation.", false,
                                    parent);
                // Returning here keeps the command from running.
                return;
            }
        }
        command.run();
    }
}
