package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Matching of refs against the patterns of the ref tree.
 */
final class RefTreeNode {

    private RefTreeNode() {
    }

    /**
     * Whether the pattern matches the whole name of the ref.
     */
    static boolean matches(@NotNull NameSource ref, @NotNull RefPattern pattern) {
        return pattern.matcher(ref.getName()).matches();
    }
}
