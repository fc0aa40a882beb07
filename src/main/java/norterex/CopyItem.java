package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * An item whose text a copy action puts on the clipboard; items without message are skipped.
 */
public interface CopyItem {
    @Nullable
    String getMessage();
}
