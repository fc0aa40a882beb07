/*
 * Supplies a non-null CommitId and may throw the checked GitException, which
 * java.util.function.Supplier cannot declare.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ThrowingSupplier {
    @NotNull
    CommitId get() throws GitException;
}
