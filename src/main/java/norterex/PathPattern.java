package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One pattern of a {@link PathPatternFilter}: segments separated by "/", where "*" matches within
 * a segment and "**" matches any number of segments. A bare name (absolute) matches a segment at
 * any depth; any other pattern is matched from the branch root. A "**" pattern with a literal
 * prefix is an inclusion of the directory named by that prefix.
 */
final class PathPattern {

    final String pattern;
    final boolean exclusion;
    final boolean inclusion;
    final boolean absolute;
    final boolean wildcard;
    @Nullable
    final String prefix;

    PathPattern(@NotNull String pattern, boolean exclusion, boolean absolute, boolean wildcard, @Nullable String prefix) {
        this.pattern = pattern;
        this.exclusion = exclusion;
        this.absolute = absolute;
        this.wildcard = wildcard;
        this.prefix = prefix;
        this.inclusion = prefix != null && prefix.length() > 0;
    }

    /**
     * @param ancestors also match directories above a path the pattern matches
     * @param children  also match everything below a path the pattern matches
     */
    boolean matches(@NotNull String path, boolean isDirectory, boolean ancestors, boolean children) {
        List<String> pathSegments = segments(path);
        if (absolute) {
            // A bare name matches the last segment, or any segment when children count.
            for (int i = children ? 0 : pathSegments.size() - 1; i < pathSegments.size(); i++) {
                if (i >= 0 && PathUtils.matchesWildcardPattern(pattern, pathSegments.get(i))) {
                    return true;
                }
            }
            return ancestors && isDirectory && !pathSegments.isEmpty();
        }
        return match(segments(pattern), 0, pathSegments, 0, ancestors, children);
    }

    boolean matchesPrefix(@Nullable String prefix, @NotNull String path, boolean ancestors, boolean children) {
        if (prefix == null) {
            return false;
        }
        List<String> prefixSegments = segments(prefix);
        List<String> pathSegments = segments(path);
        int common = Math.min(prefixSegments.size(), pathSegments.size());
        for (int i = 0; i < common; i++) {
            if (!prefixSegments.get(i).equals(pathSegments.get(i))) {
                return false;
            }
        }
        if (pathSegments.size() < prefixSegments.size()) {
            return ancestors;
        }
        return pathSegments.size() == prefixSegments.size() || children;
    }

    private static boolean match(List<String> pattern, int pi, List<String> path, int si, boolean ancestors, boolean children) {
        while (true) {
            if (pi == pattern.size()) {
                return si == path.size() || children;
            }
            if (si == path.size()) {
                // The path ended first: it names a directory above what the pattern matches.
                return ancestors || onlyDoubleStars(pattern, pi);
            }
            String segment = pattern.get(pi);
            if (segment.equals("**")) {
                for (int k = si; k <= path.size(); k++) {
                    if (match(pattern, pi + 1, path, k, ancestors, children)) {
                        return true;
                    }
                }
                return false;
            }
            if (!PathUtils.matchesWildcardPattern(segment, path.get(si))) {
                return false;
            }
            pi++;
            si++;
        }
    }

    private static boolean onlyDoubleStars(List<String> pattern, int from) {
        for (int i = from; i < pattern.size(); i++) {
            if (!pattern.get(i).equals("**")) {
                return false;
            }
        }
        return true;
    }

    private static List<String> segments(String path) {
        List<String> result = new ArrayList<>();
        for (Object segment : PathUtils.segmentsOf(path)) {
            result.add((String) segment);
        }
        return result;
    }

    @Override
    public String toString() {
        return pattern;
    }
}
