/*
 * Decides which paths pass a PathFilter by matching them against lists of parsed PathPattern
 * objects. Patterns are split into exclusions, inclusions and plain patterns by the flags
 * PathPattern reports. Fallback patterns are kept apart and are consulted only when the main lists
 * are empty or one of them hits. acceptsPath and rejectsPath follow the same shape but differ in
 * which lists they test and with which match options.
 */
package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Path filter built from path patterns and fallback patterns
 * (see {@link PathPattern}).
 */
public class PathPatternFilter extends PathFilter {

    /**
     * Creates a filter from a list of path patterns and a list of
     * fallback patterns.
     *
     * @param patterns  the list of path patterns
     * @param fallbacks the list of fallback patterns
     */
    @NotNull
    public static PathPatternFilter fromPatterns(@Nullable List patterns, @Nullable List fallbacks) {
        // Null lists are treated as empty. Each string goes through the same parsing as in
        // addPattern or addFallbackPattern, so one malformed string aborts the whole build.
        PathPatternFilter f = new PathPatternFilter();
        if (patterns != null) {
            for (Iterator pi = patterns.iterator(); pi.hasNext(); ) {
                String p = (String) pi.next();
                f.addPattern(p);
            }
        }
        if (fallbacks != null) {
            for (Iterator fi = fallbacks.iterator(); fi.hasNext(); ) {
                String s = (String) fi.next();
                f.addFallbackPattern(s);
            }
        }
        if (f == null) {
            reportNull(0);
        }

        return f;
    }

    private final List plainPatterns;
    private final List exclusions;

    private final List inclusions;
    private final List fallbackPatterns;

    public PathPatternFilter() {
        plainPatterns = new ArrayList();
        exclusions = new ArrayList();
        inclusions = new ArrayList();
        fallbackPatterns = new ArrayList();
    }

    /**
     * Add a new path pattern.
     *
     * @param pattern the path pattern to be added to the filter.
     */
    public void addPattern(@NotNull String pattern) {
        if (pattern == null) {
            reportNull(1);
        }

        PathPattern p = parsePattern(pattern);
        // Exclusion is checked first, so a pattern flagged as both exclusion and inclusion lands
        // only in exclusions.
        if (p.exclusion) {
            exclusions.add(p);
        } else if (p.inclusion) {
            inclusions.add(p);
        } else {
            plainPatterns.add(p);
        }
    }

    /**
     * Add a new fallback pattern.
     *
     * @param pattern the fallback pattern to be added.
     */
    public void addFallbackPattern(@NotNull String pattern) {
        if (pattern == null) {
            reportNull(2);
        }

        PathPattern p = parsePattern(pattern);
        fallbackPatterns.add(p);
    }

    @Override
    protected boolean acceptsPath(BranchBinding binding, String path, boolean isDirectory) {
        // Any exclusion at all sets the flag at once, which skips both the inclusion test and the
        // plain test below.
        boolean inclusionFlag = false;

        if (exclusions.size() > 0) {
            inclusionFlag = true;
        }

        if (inclusionFlag == false && inclusions.size() > 0) {
            for (Iterator it = inclusions.iterator(); it.hasNext(); ) {
                PathPattern p = (PathPattern) it.next();
                // Inclusions are tested on their literal prefix only, the part before the first
                // "**".
                if (p.matchesPrefix(p.prefix, path, true, true)) {
                    inclusionFlag = true;
                    break;
                }
            }
        }

        boolean directoryMatch = false;

        if (plainPatterns.size() != 0 && inclusionFlag == false) {
            for (Iterator it = plainPatterns.iterator(); it.hasNext(); ) {
                PathPattern p = (PathPattern) it.next();
                if (p.matches(path, isDirectory, true, true)) {
                    directoryMatch = true;
                    break;
                }
            }
        }

        // When main patterns exist and none of them hits, the path is accepted outright; otherwise
        // the answer is whether a fallback matches. For example, with plain ["a/b"] and no
        // fallbacks, a path "a/b" matches and gets false, and a path it does not match gets true.
        if ((plainPatterns.size() <= 0 && inclusions.size() <= 0) || directoryMatch || inclusionFlag) {
            for (Iterator it = fallbackPatterns.iterator(); it.hasNext(); ) {
                PathPattern p = (PathPattern) it.next();
                if (p.matches(path, isDirectory, false, true)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    protected boolean rejectsPath(BranchBinding binding, String path, boolean isDirectory) {
        boolean inclusionFlag = false;

        // Unlike in acceptsPath, exclusions are matched against the path here, with the same
        // options as inclusions.
        if (exclusions.size() > 0) {
            for (Iterator it = exclusions.iterator(); it.hasNext(); ) {
                PathPattern p = (PathPattern) it.next();
                if (p.matches(path, isDirectory, false, true)) {
                    inclusionFlag = true;
                    break;
                }
            }
        }

        if (inclusions.size() > 0 && inclusionFlag == false) {
            for (Iterator it = inclusions.iterator(); it.hasNext(); ) {
                PathPattern p = (PathPattern) it.next();
                if (p.matches(path, isDirectory, false, true)) {
                    inclusionFlag = true;
                    break;
                }
            }
        }

        boolean directoryMatch = false;

        if (plainPatterns.size() != 0 && inclusionFlag == false) {
            for (Iterator it = plainPatterns.iterator(); it.hasNext(); ) {
                PathPattern p = (PathPattern) it.next();
                if (p.matches(path, isDirectory, true, true)) {
                    directoryMatch = true;
                    break;
                }
            }
        }

        // With no main patterns, or with any hit, the fallbacks decide; a path that hits none of
        // the non-empty main lists is reported as rejected.
        if ((exclusions.size() <= 0 && inclusions.size() <= 0 && plainPatterns.size() <= 0) || inclusionFlag || directoryMatch) {
            for (Iterator it = fallbackPatterns.iterator(); it.hasNext(); ) {
                PathPattern p = (PathPattern) it.next();
                if (p.matches(path, isDirectory, false, true)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @NotNull
    private PathPattern parsePattern(@NotNull String pattern) {
        try {
            if (pattern == null) {
                reportNull(3);
            }

            boolean absolute = true;
            boolean exclusion = false;
            boolean wildcard = false;

            // A leading "/" is stripped and clears absolute, and a slash anywhere in the rest
            // clears it too. absolute therefore stays true only for a single-segment pattern
            // without a leading "/".
            if (pattern.startsWith("/")) {
                absolute = false;
                pattern =
                        pattern.substring("/".length());
            }

            // A trailing "/" is refused; the BindingFormatException passes through rethrow
            // unchanged.
            if (pattern.endsWith("/")) {
                exclusion = true;
                throw new BindingFormatException("Pattern \"" + pattern +
                        "\" ends with '/' but this is not allowed");
            }

            if (pattern.contains("/")) {
                absolute = false;
            }

            StringBuilder prefix = new StringBuilder();
            String[] segments = pattern.split("/");

            for (int i = 0; i < segments.length; i++) {
                String segment = segments[i];
                if (segment.equals("**")) {
                    wildcard = true;
                }
                if (!wildcard) {
                    prefix.append(segment).append('/');
                }
            }

            if (prefix.length() > 0) {
                prefix.deleteCharAt(prefix.length() - 1);
            }

            return new PathPattern(pattern, exclusion, absolute, wildcard, wildcard ? prefix.toString() : null);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    @SuppressWarnings("ALL")
    private static void reportNull(int i) {
        String message;
        Object[] text;
        switch (i) {
            case 3:
            case 2:
            case 1:
                message = "Argument %s for @NotNull parameter must not be null";
                text = new Object[]{"0"};
                break;
            default:
                message = "@NotNull method must not return null";
                text = new Object[0];
                break;
        }

        if (i == 3 || i == 2 || i == 1) {
            throw new IllegalArgumentException(String.format(message, text));
        } else {
            throw new IllegalStateException(String.format(message, text));
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
