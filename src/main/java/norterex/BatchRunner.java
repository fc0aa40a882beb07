package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs a job on many items: up to the confirmation limit at once, beyond it only if the user
 * agrees, and never beyond the hard limit.
 */
public final class BatchRunner {

    private BatchRunner() {
    }

    public static void run(int count, int confirmLimit, int hardLimit, @NotNull Runnable job, @Nullable DialogParent parent) {
        if (count > hardLimit) {
            Dialogs.showWarning("sgBatchTooLarge", "Too Many Items", "The operation can't run on " + count + " items at once.",
                                "Select at most " + hardLimit + " items.", false, parent);
            return;
        }
        if (count <= confirmLimit) {
            job.run();
            return;
        }
        new ConfirmDialog("sgBatchConfirm", "Confirm", "Do you really want to run the operation on " + count + " items?",
                          "Running the operation on many items may take a while.", "Run", false, parent).open(option -> {
            if (option == ConfirmDialog.OK) {
                job.run();
            }
        });
    }
}
