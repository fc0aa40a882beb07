package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Something that refers to a ref, e.g. one side of a merge.
 */
public interface RefHolder {

    @Nullable
    GitRef getRefName();
}
