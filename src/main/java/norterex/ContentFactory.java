package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The content of one side of a comparison, e.g. a stored object or a working-tree file.
 */
public interface ContentFactory {

    /**
     * A side that does not exist: it has no content.
     */
    ContentFactory MISSING = () -> null;

    /**
     * The whole content, or null when the file does not exist on this side.
     */
    @Nullable
    byte[] load() throws IOException, OperationFailedException;

    /**
     * The factory to read a side from; a side without factory reads as missing.
     */
    @NotNull
    static ContentFactory toSource(@Nullable ContentFactory factory) {
        return factory != null ? factory : MISSING;
    }
}
