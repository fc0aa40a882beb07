/*
 * Wraps a list of Submodule objects for lookup by path.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class SubmoduleList {
    public static SubmoduleList empty() {
        return new SubmoduleList(new ArrayList<>());
    }

    private final List submodules;

    public SubmoduleList(List submodules) {
        this.submodules = submodules;
    }

    @Nullable
    public Submodule findByPath(RepoPath path) {
        // Linear scan that returns the first submodule with an equal path, or null; the unchecked
        // cast fails only when a non-Submodule element is reached.
        for (Submodule submodule : (List<Submodule>) submodules) {
            if (submodule.getPath().equals(path)) {
                return submodule;
            }
        }
        return null;
    }
}
