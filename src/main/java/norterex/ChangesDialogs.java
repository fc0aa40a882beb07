package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Asks before an operation is started for many files at once.
 */
public final class ChangesDialogs {
    /**
     * Up to this many files the operation starts without asking.
     */
    private static final int CONFIRM_THRESHOLD = 10;

    private ChangesDialogs() {
    }

    public static void showChanges(int count, @NotNull String title, @NotNull String text, @NotNull String operationName, @NotNull Runnable job, @NotNull DialogParent parent) {
        if (count <= CONFIRM_THRESHOLD) {
            job.run();
            return;
        }

        new ConfirmDialog("sgConfirmManyFiles", title, "Do you really want to " + text + " " + count + " files?", "Running this operation for many files may take a while.", operationName, false, parent).open(option -> {
            if (option == ConfirmDialog.OK) {
                job.run();
            }
        });
    }
}
