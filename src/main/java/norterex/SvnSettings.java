package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.nio.file.Path;

/**
 * The Subversion settings.
 */
public interface SvnSettings {
    /** The Subversion executable to use, null for the one found on the path. */
    @Nullable
    Path getExecutablePath();
}
