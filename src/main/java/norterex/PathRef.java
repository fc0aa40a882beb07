/*
 * Pairs a path string with a RefEntry, the ref that applies to files below that path. Instances
 * come only from the of factory, never change after construction, and print as "path: ref".
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A ref that applies to the files below a path.
 */
public final class PathRef {
    @NotNull
    private final String path;
    @NotNull
    private final RefEntry ref;

    @NotNull
    public static PathRef of(@NotNull String path, @NotNull RefEntry ref) {
        return new PathRef(path, ref);
    }

    private PathRef(@NotNull String path, @NotNull RefEntry ref) {
        this.path = path;
        this.ref = ref;
    }

    @NotNull
    public String getPath() {
        return path;
    }

    @NotNull
    public RefEntry getRef() {
        return ref;
    }

    @Override
    public String toString() {
        return path + ": " + ref;
    }
}
