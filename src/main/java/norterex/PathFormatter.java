package norterex;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.miratra.q.io.PathUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Turns file system and repository paths into display strings, and file system paths below a root
 * into repository paths.
 */
public final class PathFormatter {

    private static final PathFormatter INSTANCE = new PathFormatter();

    private PathFormatter() {
    }

    @NotNull
    public static PathFormatter getInstance() {
        return INSTANCE;
    }

    // ---- display ----------------------------------------------------------------------------

    /**
     * The path as shown to the user, with native separators; "" for null.
     */
    @NotNull
    public static String format(@Nullable Path path) {
        final String text = PathUtils.toDisplayString(path);
        return text != null ? text : "";
    }

    /**
     * A path string as shown to the user, with native separators; "" for null.
     */
    @NotNull
    public static String format(@Nullable String path) {
        return path != null ? path.replace('/', File.separatorChar) : "";
    }

    /**
     * The path as shown to the user, or with '/' separators when nativeSeparators is false.
     */
    @NotNull
    public static String format(@Nullable Path path, boolean nativeSeparators) {
        final String text = format(path);
        return nativeSeparators ? text : text.replace(File.separatorChar, '/');
    }

    /**
     * The repository path of a file below root.
     */
    @Nullable
    public static RepoPath format(@NotNull Path root, @NotNull Path path) {
        return toRepoPath(root, path);
    }

    /**
     * A repository path as shown to the user: without leading slash, "." for the root.
     */
    @NotNull
    public static String format(@NotNull RepoPath path) {
        return path.getUnrootedPath();
    }

    @NotNull
    public static String formatPath(@NotNull RepoPath path) {
        return format(path);
    }

    @NotNull
    public static String formatForDisplay(@NotNull RepoPath path) {
        return format(path);
    }

    @NotNull
    public static String toDisplayString(@NotNull RepoPath path) {
        return format(path);
    }

    /**
     * The path string with a leading slash, as patterns match it.
     */
    @NotNull
    public static String toPathString(@NotNull RepoPath path) {
        return path.getPath();
    }

    /**
     * The path linked to the root through its parents.
     */
    @NotNull
    public static RepoPath toVcsPath(@NotNull RepoPath path) {
        return path.toAbsolute();
    }

    // ---- relative paths ---------------------------------------------------------------------

    /**
     * The repository path of path relative to root; ROOT for root itself, null when path is not
     * below root.
     */
    @Nullable
    public static RepoPath toRepoPath(@NotNull Path root, @NotNull Path path) {
        final Path base = root.toAbsolutePath().normalize();
        final Path target = path.toAbsolutePath().normalize();
        if (!target.startsWith(base)) {
            return null;
        }
        if (target.equals(base)) {
            return RepoPath.ROOT;
        }
        final StringBuilder relative = new StringBuilder();
        for (Path name : base.relativize(target)) {
            if (relative.length() > 0) {
                relative.append('/');
            }
            relative.append(name.toString());
        }
        return RepoPath.fromRelative(relative.toString());
    }

    @Nullable
    public static RepoPath relativize(@NotNull Path root, @NotNull Path path) {
        return toRepoPath(root, path);
    }

    @Nullable
    public static RepoPath getRelativePath(@NotNull Path root, @NotNull Path path) {
        return toRepoPath(root, path);
    }

    @Nullable
    public static RepoPath relativePath(@NotNull Path root, @NotNull Path path) {
        return toRepoPath(root, path);
    }

    // ---- prefixes ---------------------------------------------------------------------------

    /**
     * The root, every prefix of the path and the path itself, from the root down.
     */
    @NotNull
    public static List<RepoPath> getPathHierarchy(@NotNull RepoPath path) {
        final List<RepoPath> result = new ArrayList<>();
        for (RepoPath current = path; current != null; current = current.getParent()) {
            result.add(current);
            if (current.isRoot()) {
                break;
            }
        }
        if (!path.isRoot() && !result.get(result.size() - 1).isRoot()) {
            result.add(RepoPath.ROOT);
        }
        Collections.reverse(result);
        return result;
    }

    /**
     * The non-root prefixes of the path and the path itself, from the top-level directory down.
     */
    @NotNull
    public static List<RepoPath> getPrefixes(@NotNull RepoPath path) {
        final List<RepoPath> result = getPathHierarchy(path);
        result.removeIf(RepoPath::isRoot);
        return result;
    }

    /**
     * The path itself and its non-root ancestors, nearest first.
     */
    @NotNull
    public static List<RepoPath> ancestors(@NotNull RepoPath path) {
        final List<RepoPath> result = getPrefixes(path);
        Collections.reverse(result);
        return result;
    }
}
