package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A node that a hosting provider shows in the branches tree (a pull request, a commit of it),
 * found again by its key when the tree is rebuilt.
 */
public interface Renderable {

    @Nullable
    String getKey();
}
