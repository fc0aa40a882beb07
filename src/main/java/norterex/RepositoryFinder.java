/*
 * Looks up a ControlPair for a filesystem path, returning null when none fits.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RepositoryFinder {
  @Nullable
  ControlPair findRepository(@NotNull Path path);
}
