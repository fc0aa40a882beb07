/*
 * Returns the SecretValue status of one file path; the result is annotated non-null.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

public interface StatusProvider {
    @NotNull
    SecretValue getFileStatus(@NotNull Path file);
}
