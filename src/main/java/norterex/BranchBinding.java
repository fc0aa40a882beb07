/*
 * Describes one mapping between an SVN path and a git reference name, written as "svnPath:gitRef",
 * where each side may hold '*' wildcards and validate requires equal counts on both sides. Parsing
 * splits on the only colon, or on the last ":refs/" when there are several colons. Concrete SVN
 * paths or git refs are matched against the pattern segment by segment, and the values the
 * wildcards capture are substituted into the other side, giving a concrete binding. resolveGitRef
 * handles the SVN-to-git direction and resolveSvnPath is its mirror image for git-to-SVN. No shown
 * code assigns the fields after construction.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class BranchBinding {
    public static final BranchBindingComparator COMPARATOR = new BranchBindingComparator();
    /**
     * Pattern for the SVN side; when built from a descriptor, one leading and one trailing slash
     * are already trimmed off.
     */
    private String svnPath;
    /**
     * Pattern for the git side, kept exactly as written after the colon; getGitReference refuses
     * an empty value.
     */
    private String gitRef;

    /**
     * Two bindings overlap when either their SVN paths or their git ref names are equal segment by
     * segment, so two mappings that claim the same SVN path or the same ref are reported together.
     */
    public static boolean overlaps(@NotNull BranchBinding binding1, @NotNull BranchBinding binding2) {
        if (PathUtils.segmentsEqual(binding1.getSvnPath(), binding2.getSvnPath())) {
            return true;
        }

        if (PathUtils.segmentsEqual(binding1.getGitRefName(), binding2.getGitRefName())) {
            return true;
        }

        return false;
    }

    @Nullable
    @SneakyThrows
    public static BranchBinding parse(@Nullable String format) {
        if (format == null)
            return null;
        try {
            int separator = indexOfSingleColon(format, ':', "refs/");
            if (separator == -1)
                throw new RevisionParseException("Bad format of branch binding " + format + ": it doesn't contain char ':' or contains it multiple times");

            String svnPath = trimSlashes(format.substring(0, separator));
            String gitRef = format.substring(separator + 1);
            BranchBinding binding = new BranchBinding(svnPath, gitRef);
            binding.validate();
            return binding;
        } catch (IllegalArgumentException ex) {
            throw new RevisionParseException(ex);
        }
    }

    /**
     * Same split as parse, but without validate, and a bad separator surfaces as
     * IllegalArgumentException instead.
     */
    public BranchBinding(@NotNull String descriptor) {
        int separator = indexOfSingleColon(descriptor, ':', "refs/");
        if (separator == -1)
            throw new IllegalArgumentException("Bad format of branch binding " + descriptor + ": it doesn't contain char ':' or contains it multiple times");

        this.svnPath = trimSlashes(descriptor.substring(0, separator));
        this.gitRef = descriptor.substring(separator + 1);
    }

    /**
     * Stores both sides as given, with no slash trimming and no validation.
     */
    public BranchBinding(@NotNull String svnPath, @NotNull String gitRef) {
        this.svnPath = svnPath;
        this.gitRef = gitRef;
    }

    public String toString() {
        return svnPath + ':' + gitRef;
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        BranchBinding that = (BranchBinding) o;

        return svnPath.equals(that.svnPath) && gitRef.equals(that.gitRef);
    }

    /**
     * Hashes only the git side. This stays consistent with equals, because equal bindings always
     * share gitRef.
     */
    public int hashCode() {
        return getGitRefName().hashCode();
    }

    public @NotNull String getSvnPath() {
        return svnPath;
    }

    /**
     * An empty gitRef has no single reference, so it is rejected before Branch.ref is called.
     */
    public @NotNull Branch getGitReference() {
        if (gitRef.length() == 0)
            throw new IllegalStateException("Cannot get git reference of binding " + toString() + ": it is wildcard");

        return Branch.ref(gitRef);
    }

    public boolean isWildcard() {
        return PathUtils.containsWildcard(svnPath) || PathUtils.containsWildcard(gitRef);
    }

    public void validate() throws RevisionParseException {
        String svnPath = getSvnPath();
        String gitRefName = getGitRefName();
        int numberOfAsterisksSvn = countAsterisks(svnPath);
        int numberOfAsterisksGitRef = countAsterisks(gitRefName);
        PathUtils.requireCanonical(svnPath);
        PathUtils.requireCanonical(gitRefName);

        if (numberOfAsterisksSvn != numberOfAsterisksGitRef) {
            throw new RevisionParseException("Number of asterisks ('*') on the left and right side of the mapping definition differs, when it should be equal.");
        }

        if (! Branch.isRefName(gitRefName))
            throw new RevisionParseException("Git reference name " + gitRefName + " of " + toString() + " mapping has incorrect format (probably it doesn't start with \"refs/\")");
    }

    public boolean matchesSvnPath(@NotNull String svnPath) {
        return pathMatches(this.svnPath, svnPath);
    }

    public static boolean pathMatches(@NotNull String branchBindingSvnPath, @NotNull String svnPath) {
        String[] parts1 = branchBindingSvnPath.length() == 0 ? new String[0] : branchBindingSvnPath.split("/");
        String[] parts2 = svnPath.length() == 0 ? new String[0] : svnPath.split("/");
        if (parts2.length != parts1.length)
            return false;
        for (int i = 0; i < parts2.length; i++) {
            if (! PathUtils.matchesPattern(parts1[i], parts2[i]))
                return false;
        }
        return true;
    }

    /**
     * Same structure as pathMatches; only the per-segment check differs, using
     * matchesWildcardPattern.
     */
    public static boolean pathMatchesIgnoreCase(@NotNull String branchBindingSvnPath, @NotNull String svnPath) {
        String[] parts1 = branchBindingSvnPath.length() == 0 ? new String[0] : branchBindingSvnPath.split("/");
        String[] parts2 = svnPath.length() == 0 ? new String[0] : svnPath.split("/");
        if (parts2.length != parts1.length)
            return false;
        for (int i = 0; i < parts2.length; i++) {
            if (!PathUtils.matchesWildcardPattern(parts1[i], parts2[i]))
                return false;
        }
        return true;
    }

    @Nullable
    public BranchBinding rebindSvnPath(@NotNull String svnPath) {
        if (matchesSvnPath(svnPath))
            return resolveGitRef(svnPath);

        return null;
    }

    @Nullable
    public BranchBinding matchGitReference(@NotNull Branch ref) {
        return bindGitRef(ref.getName());
    }

    /**
     * Precondition: svnPath must begin with this binding's SVN path, because exactly that many
     * characters are cut off before one separating slash is dropped. Example: with binding path
     * "trunk", "trunk/src/a.txt" becomes "/src/a.txt" and then "src/a.txt".
     */
    public @NotNull String getRelativePath(@NotNull String svnPath) {
        Diagnostics.assertTrue(! svnPath.startsWith("/"), "SVN path " + svnPath + " starts with '/'");
        svnPath = svnPath.substring(getSvnPath().length());
        if (svnPath.length() > 0 && svnPath.charAt(0) == '/')
            return svnPath.substring(1);
        return svnPath;
    }

    public @NotNull BranchBinding substituteWildcards(@NotNull String wildcardsValue) {
        if (! isWildcard())
           return asIs();

        String gitRef = getGitRefName();
        String svnPath = getSvnPath();
        gitRef = replaceFirstWildcard(gitRef, '*', wildcardsValue);
        svnPath = replaceFirstWildcard(svnPath, '*', wildcardsValue);
        return new BranchBinding(svnPath, gitRef);
    }

    @Nullable
    public BranchBinding bindSvnPath(@NotNull String svnPath) {
        List<String> wildcardsValues = matchSvnPathSegments(svnPath);
        if (wildcardsValues == null)
            return null;
        return new BranchBinding(substituteListWildcards(wildcardsValues, this.svnPath), substituteListWildcards(wildcardsValues, gitRef));
    }

    @Nullable
    public String translatePath(@NotNull String svnPath) {
        List<String> wildcardsValues = matchSvnPathSegments(svnPath);
        if (wildcardsValues == null)
            return null;
        Collections.reverse(wildcardsValues);
        return joinWildcards(wildcardsValues);
    }

    /**
     * Each value is followed by a slash, and the final slash is removed, so two values "x" and "y"
     * give "x/y".
     */
    private static @NotNull String joinWildcards(@NotNull List<String> wildcardsValues) {
        if (wildcardsValues.size() == 0)
            return "";

        StringBuilder res = new StringBuilder();
        for (String wildcardsValue : wildcardsValues) {
            res.append(wildcardsValue);
            res.append('/');
        }

        return removeTrailingSlash(res).toString();
    }

    /**
     * Expects a non-empty builder ending in '/', which joinWildcards guarantees by appending one
     * after every value.
     */
    private static @NotNull StringBuilder removeTrailingSlash(@NotNull StringBuilder svnPath) {
        int position = svnPath.length() - 1;
        Diagnostics.assertTrue(svnPath.charAt(position) == '/');
        svnPath.deleteCharAt(position);
        return svnPath;
    }

    public boolean sameGitReference(@NotNull BranchBinding binding2) {
        return PathUtils.segmentsEqual(this.getGitRefName(), binding2.getGitRefName());
    }

    public @NotNull BranchBinding withSvnPath(String newSvnPath) {
        return new BranchBinding(newSvnPath, gitRef);
    }

    /**
     * Counts only the SVN side, which validate keeps equal to the git side.
     */
    public int getWildcardCount() {
        return countAsterisks(getSvnPath());
    }

    @Nullable
    private List<String> matchSvnPathSegments(@NotNull String svnPath) {
        String[] rightRefs = this.svnPath.split("/");
        String[] wildcards = svnPath.split("/");
        List<String> resultWildCardsValues = new ArrayList<String>();

        if (svnPath.length() == 0) {
            if (this.svnPath.length() != 0)
                return null;

            return resultWildCardsValues;
        }

        // A path with more segments than the pattern can never align.
        if (wildcards.length > rightRefs.length)
            return null;

        for (int i = 1; i <= rightRefs.length; i++) {
            String rightRef = rightRefs[rightRefs.length - i];
            if (i <= wildcards.length) {
                String wildcard = wildcards[wildcards.length - i];

                // Segments without a wildcard must be identical.
                if (! PathUtils.containsWildcard(rightRef)) {
                    if (! wildcard.equals(rightRef))
                        return null;
                } else {
                    if (rightRef.indexOf('*') < 0)
                        throw new IllegalStateException(this.svnPath + " is wildcard without any *");

                    // A null capture means the segment does not fit the pattern, so the whole
                    // match fails.
                    String value = PathUtils.wildcardCapture(rightRef, wildcard);
                    if (value == null)
                        return null;
                    resultWildCardsValues.add(value);
                }
            } else {
                // Leading pattern segments beyond the path's length are skipped, except a bare
                // "*", which would need a value the path cannot supply.
                if ("*".equals(rightRef))
                    return null;
            }
        }

        return resultWildCardsValues;
    }

    /**
     * Requires the same segment count, then matches each position of the git pattern against the
     * given ref.
     */
    private boolean matchesGitRef(@NotNull String gitRef) {
        String[] rightRefs = this.gitRef.split("/");
        String[] params = gitRef.split("/");

        if (params.length != rightRefs.length)
            return false;

        for (int i = 0; i < params.length; i++) {
            String param = params[i];
            String rightRef = rightRefs[i];
            if (! PathUtils.matchesPattern(rightRef, param))
                return false;
        }
        return true;
    }

    private @Nullable BranchBinding bindGitRef(@NotNull String gitRefName) {
        if (matchesGitRef(gitRefName))
            return resolveSvnPath(gitRefName);

        return null;
    }

    private @NotNull String getGitRefName() {
        return this.gitRef;
    }

    private BranchBinding asIs() {
        return this;
    }

    /**
     * Counts every '*' anywhere in the string, including several within one segment.
     */
    protected static int countAsterisks(@NotNull String value) {
        int asteriskCount = 0;

        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '*')
                asteriskCount++;
        }
        return asteriskCount;
    }

    private @Nullable BranchBinding resolveGitRef(@NotNull String svnPath) {
        String mySvn = this.svnPath;
        String myGit = this.gitRef;

        if (mySvn == null)
            mySvn = "";
        if (myGit == null)
            myGit = "";

        Iterable<String> foreignSvnRefs = PathUtils.segmentsOf(svnPath);
        Iterable<String> svnRefs = PathUtils.segmentsOf(mySvn);
        Iterator<String> iterator1 = foreignSvnRefs.iterator();
        Iterator<String> iterator2 = svnRefs.iterator();
        while (iterator1.hasNext() && iterator2.hasNext()) {
            String svnRef = iterator1.next();
            String mySvnRef = iterator2.next();
            if (PathUtils.containsWildcard(mySvnRef)) {
                String[] wildcardValue = PathUtils.matchWildcards(mySvnRef, svnRef);
                Diagnostics.assertNotNull(wildcardValue);
                for (String value : wildcardValue)
                    myGit = replaceFirstWildcard(myGit, '*', value);
            }
        }

        // A capture that leaves a double, leading or trailing slash in the ref makes the result
        // unusable, so null is returned.
        if (hasEmptySegment(myGit))
            return null;

        return new BranchBinding(svnPath, myGit);
    }

    /**
     * Mirror of resolveGitRef: captures come from the git side and are written into the SVN
     * pattern. The given ref name is kept as the result's git side.
     */
    private @Nullable BranchBinding resolveSvnPath(@NotNull String gitRefName) {
        String mySvn = this.svnPath;
        String myGit = this.gitRef;

        if (mySvn == null)
            mySvn = "";
        if (myGit == null)
            myGit = "";

        Iterable<String> foreignGitRefs = PathUtils.segmentsOf(gitRefName);
        Iterable<String> gitRefs = PathUtils.segmentsOf(myGit);
        Iterator<String> iterator1 = foreignGitRefs.iterator();
        Iterator<String> iterator2 = gitRefs.iterator();
        while (iterator1.hasNext() && iterator2.hasNext()) {
            String gitRef = iterator1.next();
            String myGitRef = iterator2.next();
            if (PathUtils.containsWildcard(myGitRef)) {
                String[] wildcardValue = PathUtils.matchWildcards(myGitRef, gitRef);
                Diagnostics.assertNotNull(wildcardValue);
                for (String value : wildcardValue)
                    mySvn = replaceFirstWildcard(mySvn, '*', value);
            }
        }

        if (hasEmptySegment(mySvn))
            return null;

        return new BranchBinding(mySvn, gitRefName);
    }

    /**
     * Detects "//", a leading '/' and a trailing '/'. Example: "refs/heads/" is true and
     * "refs/heads/x" is false. An empty string is false.
     */
    private static boolean hasEmptySegment(@NotNull String path) {
        for (int i1 = 0; i1 < path.length(); i1++) {
            char c = path.charAt(i1);
            if (c == '/') {
                if (i1 - 1 >= 0 && path.charAt(i1 - 1) == '/')
                    return true;

                if (i1 == 0 || i1 == path.length() - 1)
                    return true;
            }
        }

        return false;
    }

    /**
     * Removes at most one slash at each end, so "//a//" becomes "/a/".
     */
    private static @NotNull String trimSlashes(@NotNull String svnPath) {
        if (svnPath.startsWith("/"))
            svnPath = svnPath.substring("/".length());
        if (svnPath.endsWith("/"))
            svnPath = svnPath.substring(0, svnPath.length() - "/".length());
        return svnPath;
    }

    /**
     * Needs at least as many values as there are wildcard segments, consumed from the end of the
     * list. With no values, the path is returned unchanged.
     */
    private static @NotNull String substituteListWildcards(@NotNull List<String> wildCardsValues, @NotNull String svnPath) {
        if (svnPath.length() == 0)
            return "";

        String[] parts = svnPath.split("/");

        int n = wildCardsValues.size();
        if (n == 0) {
            return svnPath;
        }

        int j = 1;
        for (int i1 = 0; i1 < parts.length; i1++) {
            String part = parts[i1];
            if (PathUtils.containsWildcard(part)) {
                // j counts the wildcard segments seen so far, so the first one takes the last list
                // element.
                part = replaceFirstWildcard(part, '*', wildCardsValues.get(n - j));
                j++;
                parts[i1] = part;
            }
        }

        StringBuilder res = new StringBuilder(parts[0]);
        for (int i1 = 1; i1 < parts.length; i1++) {
            res.append('/').append(parts[i1]);
        }

        return res.toString();
    }

    /**
     * Copies up to the first occurrence of c, inserts value, and appends the rest unchanged. If c
     * never occurs, the copy is identical to the input.
     */
    private static String replaceFirstWildcard(String svnRef, char c, String value) {
        StringBuilder res = new StringBuilder();
        for (int i1 = 0; i1 < svnRef.length(); i1++) {
            char c1 = svnRef.charAt(i1);
            if (c1 == c) {
                res.append(value);
                if (i1 + 1 < svnRef.length())
                    res.append(svnRef.substring(i1 + 1));
                return res.toString();
            } else {
                res.append(c1);
            }
        }
        return res.toString();
    }

    /**
     * Returns the colon's index when exactly one exists. Otherwise it returns the last index of
     * the colon followed by prefixToIgnore, and -1 when that is absent, as with no colon at all.
     */
    private static int indexOfSingleColon(@NotNull String svnPathAndRevision, char c, @NotNull String prefixToIgnore) {
        int position = -1;

        for (int i1 = 0; i1 < svnPathAndRevision.length(); i1++) {
            if (svnPathAndRevision.charAt(i1) == c) {
                if (position != -1) {
                    // several separators: fall back to the one in front of the prefix
                    position = -1;
                    break;
                }
                position = i1;
            }
        }

        if (position >= 0)
            return position;
        // c + prefixToIgnore is string concatenation, so with ':' and "refs/" this searches for
        // ":refs/".
        return svnPathAndRevision.lastIndexOf(c + prefixToIgnore);
    }
}
