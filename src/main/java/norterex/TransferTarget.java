package norterex;

import java.util.List;

import org.eclipse.swt.dnd.Transfer;
import org.jetbrains.annotations.NotNull;

/**
 * A native transfer that dragged items are handed to other applications with.
 */
public interface TransferTarget {

    @NotNull
    Transfer getTransfer();

    /** The items as data of the transfer, e.g. an array of native file paths. */
    @NotNull
    Object toFilePaths(@NotNull List items);
}
