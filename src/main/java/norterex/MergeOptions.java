package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decides whether an existing tag may be overwritten when a release or hotfix is finished.
 */
public interface MergeOptions {
    /**
     * @return whether to overwrite the tag, or null if no decision was made (the operation stops)
     */
    @Nullable
    Boolean shallOverwriteTag(@NotNull GitRef tagName) throws OperationFailedException;
}
