/*
 * Resolver whose every method throws WrappedException; ToolRunner.create uses it when no resolver
 * is given, so only contexts without targets can be configured.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NullFileResolver implements FileResolver {
    @Override
    @NotNull
    public String getDisplayName(@NotNull Object target) {
        throw new WrappedException();
    }

    @Override
    @NotNull
    public DataSource getFileInfo(@NotNull Object target) {
        throw new WrappedException();
    }

    @Override
    @Nullable
    public Path getPath(@NotNull Object target) {
        throw new WrappedException();
    }
}
