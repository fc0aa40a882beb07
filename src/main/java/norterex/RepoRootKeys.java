package norterex;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The keys under which the actions of a repository root are looked up.
 */
public class RepoRootKeys {
    @NotNull
    public static Set<RepoRoot> of(@NotNull RepoRoot root) {
        return Collections.singleton(root);
    }
}
