package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves a branch of a repository to its auxiliary ref.
 */
public interface AuxiliaryRefSource {
    /** The auxiliary ref of the branch in the repository at path, or null if it has none. */
    @Nullable
    GitRef resolveRef(@NotNull Path path, @Nullable GitRef ref, @Nullable BranchState status, @NotNull RefDatabase refDatabase);
}
