package norterex;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jgit.util.RawParseUtils;
import org.jetbrains.annotations.NotNull;

/**
 * Turns raw Git path bytes into {@link RepoPath}s, handing out one instance per path and sharing
 * the parents, so a walk over many entries keeps every directory once.
 */
final class PathPool {

    private final Map<String, RepoPath> paths = new HashMap<>();

    PathPool() {
        paths.put("", RepoPath.ROOT);
    }

    @NotNull
    public RepoPath get(@NotNull byte[] rawPath, int length) {
        return get(RawParseUtils.decode(rawPath, 0, length));
    }

    @NotNull
    public RepoPath intern(@NotNull byte[] rawPath, int length) {
        return get(rawPath, length);
    }

    @NotNull
    private RepoPath get(@NotNull String path) {
        RepoPath result = paths.get(path);
        if (result == null) {
            int slash = path.lastIndexOf('/');
            RepoPath parent = slash < 0 ? RepoPath.ROOT : get(path.substring(0, slash));
            result = RepoPath.child(parent, path.substring(slash + 1));
            paths.put(path, result);
        }
        return result;
    }
}
