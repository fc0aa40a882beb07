/*
 * Contract for comparing two files: supportsFile tests a file name, and compareFiles returns null
 * or a Result that opens the compare later.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface CompareHandler extends CompareHandlerBase {

    boolean supportsFile(String fileName);

    @Nullable
    Result compareFiles(@NotNull final ComparedFile left,
                        @NotNull final ComparedFile right,
                        @NotNull final String title,
                        boolean confirmIfEqual,
                        @NotNull final DialogParent parent);
}
