package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Work that a batch runs on each of its repositories or files in turn, off the UI thread.
 */
public interface BatchOperation {

    /**
     * Runs the work on one repository or file.
     *
     * @return what to show for it afterwards on the UI thread, or null for nothing
     */
    @Nullable
    Result process(@NotNull DataSource source, @NotNull DialogParent parent) throws OperationFailedException;
}
