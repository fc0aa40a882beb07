/*
 * Represents repository paths in two forms: a tree form, flagged with bit 1, where every node
 * links to its parent up to ROOT, and a string form, which is not flagged and always keeps the
 * whole slash-separated path in fullPath. Tree nodes come from child and appendComponents on a
 * flagged base, while parseString builds string nodes with no parent link. Comparing, prefix
 * tests, parent lookup, relativizing and component listing walk parent links when both paths are
 * tree-linked and otherwise work on strings, which traceOperation counts when measuring is on.
 * Equality matches names up both parent chains, so a tree path and a string path with the same
 * components compare equal.
 */
package norterex;

import java.io.File;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import com.miratra.common.io.PathUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable path to an entry in a repository.
 */
public final class RepoPath {

  /**
   * Both switches default to false and only affect traceOperation; reporting has an effect only
   * while measuring is on.
   */
  private static final boolean measureExpensive = norterex.Settings.getBoolean("core.fspath.measureExpensive", false);
  private static final boolean reportExpensive = norterex.Settings.getBoolean("core.fspath.reportExpensive", false);

  /**
   * The only node built with both a null parent and fullPath "/"; depth 0 gives it the tree flag,
   * so children made from it are tree-linked.
   */
  public static final RepoPath ROOT = new RepoPath(null, "", "/", 0);

  private static volatile int opCount;
  /**
   * Static and shared by every instance, so turning it off skips the constructor's assertions for
   * all later constructions.
   */
  private static boolean validate = true;

  /**
   * Null for string-form paths even when they are not the root, so callers needing the parent go
   * through getParent.
   */
  private final RepoPath parent;

  final String name;
  final short depth;

  @Nullable
  private final String fullPath; // Null only for children of absolute paths.

  /**
   * Bit 1 marks a tree-linked path; it is inherited from the parent in the constructor and forced
   * on for depth 0.
   */
  private byte flags;
  /**
   * The value -1 means not yet computed, which is why computed hashes of -1 are stored as 0.
   */
  private int hashCache = -1;

  public static void setValidate(boolean validate) {
    RepoPath.validate = validate;
  }

  public static PathStack newStack() {
    return new PathStack();
  }

  /**
   * Returns whether the string is a usable path: no control characters, no double slashes,
   * no spaces next to separators and no "." or ".." components.
   */
  public static boolean isValidPath(String pathStr) {
    // Backslashes or other native separators are turned into '/' first, so the later checks see
    // one separator style.
    if (StringHelpers.isNullOrEmpty(pathStr)) {
      return false;
    }

    pathStr = pathStr.replace(File.separatorChar, '/');

    // Reject double slashes.
    if (!hasNoDoubleSlash(pathStr)) return false;

    // Tracks the previous character so that a space directly before or after a separator is
    // rejected, e.g. "a /b" and "a/ b" both fail.
    int len = pathStr.length();
    char last = '\0';
    for (int i = 0; i < len; i++) {
      char ch = pathStr.charAt(i);
      if (ch < ' ') {
        return false; // Control character not allowed.
      }
      else if (ch == '/') {
        // No trailing space in a component.
        if (last == ' ') {
          return false;
        }
      }
      else if (ch == ' ') {
        if (last == '/') {
          return false;
        }
      }
      last = ch;
    }

    if (last == ' ') {
      // No trailing space in the last component.
      return false;
    }

    // Reject "." and ".." components.
    pathStr = PathNormalizer.normalize(PathNormalizer.collapseSeparators(pathStr));
    // The dot checks run on the string PathNormalizer returns, not on the input.
    return !(StringHelpers.containsString(pathStr, "/./")
        || StringHelpers.containsString(pathStr, "/../"));
  }

  public static boolean hasNoDoubleSlash(@NotNull String pathStr) {
    // Prepending a slash cannot create "//", because the string did not already start with one.
    if (!pathStr.startsWith("/")) {
      pathStr = "/" + pathStr;
    }
    return !StringHelpers.containsString(pathStr, "//");
  }

  /**
   * Parses a path below the root; a leading and a trailing slash are ignored.
   */
  @NotNull
  public static RepoPath fromRelative(@NotNull String path) {
    // normalize strips one leading and one trailing slash and maps "." to "", so "a/b/" parses as
    // "/a/b" and "" or "." gives ROOT.
    path = normalize(path);
    return parseString("/" + path);
  }

  @NotNull
  public static RepoPath resolve(@NotNull RepoPath base, @NotNull RepoPath path) {
    // An empty relative path leaves the base unchanged, and an empty base returns the relative
    // path as it is.
    if (path.depth == 0) {
      return base;
    }
    else if (base.depth == 0) {
      return path;
    }
    else if (path.parent != null && path.parent.isRoot()) {
      // Single component directly below the root.
      return new RepoPath(base, path.name, null, base.depth + 1);
    }
    else if (base.isAbsolute() && path.isAbsolute()) {
      // The list runs from the leaf up to ROOT, so starting at size minus 2 skips ROOT and
      // re-attaches the remaining names to base top-down.
      List<RepoPath> parents = new ArrayList<>();
      for (RepoPath parent = path; parent != null; parent = parent.getParent()) {
        parents.add(parent);
      }

      RepoPath result = base;
      for (int idx = parents.size() - 2; idx >= 0; idx--) {
        RepoPath parent = parents.get(idx);
        result = new RepoPath(result, parent.name, null, result.depth + 1);
      }
      return result;
    }
    // String fallback: the base prefix is "" for the root, otherwise its full string, so base "/x"
    // and path "/a/b" parse as "/x/a/b".
    return parseString(base.toNameString(true) + path.toNameString(true));
  }

  @NotNull
  public static RepoPath resolveName(@NotNull RepoPath base, @NotNull String name) {
    // After trimming, a multi-segment name is parsed as a string path, while a single name becomes
    // a plain child of base.
    name = normalize(name);
    if (name.isEmpty()) {
      return base;
    }
    else if (name.indexOf('/') >= 0) {
      Assertions.check(!StringHelpers.containsString(name, "//"), name);
      return parseString(base.toNameString(true) + "/" + name);
    }
    return child(base, name);
  }

  public static RepoPath fromAbsolute(String path) {
    Assertions.check(!path.contains("//"));
    if (!path.startsWith("/")) {
      path = "/" + path;
    }
    // Drops one trailing slash unless the string is just "/", which split turns into no
    // components, so ROOT comes back unchanged.
    if (path.length() >= 2 && path.endsWith("/")) {
      path = path.substring(0, path.length() - 1);
    }
    return appendComponents(ROOT, path);
  }

  /**
   * Semantics:
   * <li> Equal paths are equal.
   * <li> "/uno/dos" == "/uno" + "dos"
   * <li> "/uno/dos" < "/uno/dos/file"
   * <li> "/uno/dos/file" > "/uno/dos"
   */
  public static int compare(@NotNull RepoPath left, @NotNull RepoPath right, boolean ignoreCase) {
    // Hierarchical route for two tree-linked paths: the deeper one is lifted to the other's depth
    // and the shared-depth nodes are compared root-first; e.g. "/uno/dos/file" against "/uno/dos"
    // lifts the left side, compares equal, then returns 1 because the left was deeper.
    if (left.hasFlag(1/*FLAG_R*/) && right.hasFlag(1/*FLAG_R*/)) {
      boolean leftExists = false;
      boolean rightExists = false;

      // Bring both paths to the same depth.
      while (left.depth > right.depth) {
        left = left.parent;
        leftExists = true;
      }
      while (right.depth > left.depth) {
        right = right.parent;
        rightExists = true;
      }

      int r = compareComponents(left, right, ignoreCase);
      if (r != 0) {
        return r;
      }

      if (leftExists) {
        return 1;
      }
      else if (rightExists) {
        return -1;
      }
      return 0;
    }
    else {
      traceOperation();

      // Appending a separator and turning separators into spaces makes a separator sort below
      // every other printable character, so " a b " against " a-c " decides at ' ' versus '-' and
      // "/a/b" sorts before "/a-c".
      String leftPath = (left.getPath() + "/").replace('/', ' ');
      String rightPath = (right.getPath() + "/").replace('/', ' ');
      return ignoreCase ? CaseFolding.compareIgnoreCase(leftPath, rightPath) : leftPath.compareTo(rightPath);
    }
  }

  @NotNull
  public static RepoPath child(@NotNull RepoPath parent, @NotNull String name) {
    Assertions.check(name.indexOf('/') < 0);
    Assertions.check(!name.equals("."));
    // The child is tree-linked when the parent is flagged; otherwise the constructor builds its
    // full string from the parent.
    return new RepoPath(parent, name, null, parent.depth + 1);
  }

  @NotNull
  public static Path resolveIn(@NotNull Path base, @NotNull RepoPath child) {
    return PathUtils.resolve(base, child.getNativePath());
  }

  @Nullable
  public static Path resolveInOrNull(@NotNull Path base, @NotNull RepoPath child) {
    return PathUtils.resolveOrNull(base, child.getNativePath());
  }

  @NotNull
  public static Path resolveStrict(@NotNull Path base, @NotNull RepoPath child) {
    try {
      // The native form has no leading slash, so Path.resolve treats it as relative to base
      // instead of returning it as an absolute path.
      return base.resolve(child.getNativePath());
    }
    catch (InvalidPathException e) {
      throw new WrappedException(e);
    }
  }

  private RepoPath(@Nullable RepoPath parent, @NotNull String name, @Nullable String fullPath, int depth) {
    if (validate) {
      // Invariants: depth fits a short, exactly one of parent and fullPath is given, a parent is
      // exactly one level up, and depth 0 goes with an empty name and fullPath "/".
      Assertions.check(depth >= 0 && depth < Short.MAX_VALUE);
      Assertions.check(parent != null ^ fullPath != null);
      Assertions.check(parent == null || parent.depth + 1 == depth);
      Assertions.check(name.indexOf('/') < 0);
      Assertions.check(parent == null || fullPath == null || fullPath.length() > 0);
      Assertions.check(parent == null || fullPath == null || (parent.toNameString(true) + "/" + name).equals(fullPath));
      Assertions.check(fullPath == null || !fullPath.contains("//"));
      Assertions.check(fullPath == null || fullPath.startsWith("/"));
      Assertions.check((depth == 0) == (name.length() == 0));
      Assertions.check((depth == 0) == Objects.equals(fullPath, "/"));
      Assertions.check(depth != 0 || parent == null);
    }

    // The tree flag is inherited only through a flagged parent; a string-form parent yields an
    // unflagged child whose string is built eagerly below.
    boolean absolute = parent != null && parent.hasFlag(1/*FLAG_R*/);

    if (!absolute && fullPath == null) {
      fullPath = buildPathString(Assertions.checkNotNull(parent), name, false);
    }

    this.parent = parent;
    this.name = name;
    this.fullPath = fullPath;
    this.flags |= absolute ? 1/*FLAG_R*/ : 0;
    this.depth = (short)depth;

    if (depth == 0) {
      this.flags = 1/*FLAG_R*/;
    }
    // Every path is therefore either tree-linked or holds its full string.
    Assertions.check(isAbsolute() || fullPath != null);

    if (fullPath != null) {
      // XOR of component hashes ignores order and matches the lazy hashCode, which XORs the name
      // hash with the parent's; "/a/b" gives hash("a") ^ hash("b") in both forms.
      int normalizedHashAlgorithmName = 0;
      for (String component : normalize(fullPath).split("/")) {
        normalizedHashAlgorithmName ^= component.hashCode();
      }
      hashCache = normalizedHashAlgorithmName == -1 ? 0 : normalizedHashAlgorithmName;
    }
  }

  @Override
  public String toString() {
    return getAbsoluteString();
  }

  @Override
  public int hashCode() {
    if (hashCache != -1) {
      return hashCache;
    }

    // Reached only for tree nodes without fullPath; the recursion stops at ROOT, whose hash is
    // fixed as 0 in its constructor.
    int result = name.hashCode() ^ parent.hashCode();
    if (result == -1) {
      result = 0;
    }

    hashCache = result;
    return result;
  }

  @Override
  public boolean equals(@Nullable Object obj) {
    // pathEquals climbs both parent chains, so a tree path and a string path with the same names
    // compare equal.
    return obj != null && obj.getClass() == getClass() && pathEquals(this, (RepoPath)obj);
  }

  public boolean isRoot() {
    return depth == 0;
  }

  /** Returns true if this path is linked to the root through its parents. */
  public boolean isAbsolute() {
    return hasFlag(1/*FLAG_R*/);
  }

  @NotNull
  public String getName() {
    return name;
  }

  /**
   * Returns the path with a leading slash as separator, "/" for the root.
   */
  @NotNull
  public String getPath() {
    return getAbsoluteString();
  }

  /**
   * Same as {@link RepoPath#getPath()} but without the leading slash, "" for the root.
   */
  @NotNull
  public String getNativePath() {
    return buildString(true, false);
  }

  @Nullable
  public RepoPath getParent() {
    // String-form paths have no parent link, so the parent is re-parsed from the string and a new
    // object is built on each call.
    if (isAbsolute()) {
      return this.parent;
    }
    return getParentSlow();
  }

  @NotNull
  public RepoPath requireParent() {
    return Assertions.checkNotNull(getParent());
  }

  /**
   * Checks if the current path is a proper prefix of the given path; the path itself does not count.
   */
  public boolean isPrefixOf(@NotNull RepoPath descendant) {
    return isPrefixOf(descendant, false);
  }

  /**
   * Same as {@link #isPrefixOf(RepoPath)}, but the path itself counts as a prefix as well.
   */
  public boolean isStrictPrefixOf(@NotNull RepoPath descendant) {
    return isPrefixOf(descendant, true);
  }

  private boolean isPrefixOf(@NotNull RepoPath descendant, boolean orSame) {
    // The root is a prefix of every path deeper than itself, and of itself only when orSame is
    // set.
    if (depth == 0) {
      // Tree is at the root, so it is automatically the prefix of all paths.
      return orSame || descendant.depth > 0;
    }
    else if (isAbsolute() && descendant.isAbsolute()) {
      return isPrefixOfTree(descendant, orSame);
    }

    // Mixing a tree path with a string path forces the string comparison, which is counted as an
    // expensive operation.
    if (isAbsolute() || descendant.isAbsolute()) {
      traceOperation();
    }
    return isPrefixOfString(descendant, orSame);
  }

  /**
   * Find top level directory of the specified path.
   *
   * <ul>
   *   <li>"/" => null
   *   <li>"/uno" => "/uno"
   *   <li>"/uno/dos" => "/uno"
   * </ul>
   */
  /**
   * The same as {@link #findTopLevel()}.
   */
  @Nullable
  public RepoPath getTopLevel() {
    return findTopLevel();
  }

  @Nullable
  public RepoPath findTopLevel() {
    // Tree paths climb to their depth-1 ancestor; string paths cut their string at the second
    // slash instead.
    if (isAbsolute()) {
      return findTopLevelOfTree();
    }
    return parseTopLevel();
  }
  /**
   * Returns this path relative to the given ancestor, or {@code null} if this path isn't inside it.
   * For example:
   * <ul>
   *   <li> "/dir" relative to "/"    = "/dir".
   *   <li> "/dir" relative to "/dir" = "/".
   *   <li> "/dir/file.txt" relative to "/dir" = "/file.txt".
   * </ul>
   */
  @Nullable
  public RepoPath relativize(@NotNull RepoPath other) {
    // Relative to the root, a path is itself; otherwise two tree paths are rebased node by node
    // and any other pair is matched by string prefix.
    if (other.depth == 0) {
      return this;
    }
    else if (isAbsolute() && other.isAbsolute()) {
      return rebase(other);
    }

    if (isAbsolute() || other.isAbsolute()) {
      traceOperation();
    }
    return relativeSuffix(other);
  }

  @NotNull
  public RepoPath relativizeOrThrow(@NotNull RepoPath other) {
    return Assertions.checkNotNull(relativize(other));
  }

  @NotNull
  public String[] getComponents() {
    // Tree paths collect names from their parents, string paths split fullPath; the root has no
    // components.
    if (depth == 0) {
      return new String[0];
    }
    else if (isAbsolute()) {
      return getComponentsFromParents();
    }
    return splitComponents();
  }

  /**
   * Returns the path without the leading slash, "." for the root.
   */
  @NotNull
  public String getUnrootedPath() {
    if (depth == 0) {
      return ".";
    }
    return getAbsoluteString().substring(1);
  }

  @NotNull
  public RepoPath copyLowerCase() {
    // Keeps the form of the source: a string path gets a lowercased string and no parent, a tree
    // path lowercases its parents recursively, and the root is rebuilt as a new depth-0 instance
    // that still carries the tree flag.
    String lowerCaseFullPath = fullPath != null ? CaseFolding.toLowerCase(fullPath) : null;
    RepoPath lowerCaseParent = parent != null && fullPath == null ? parent.copyLowerCase() : null;
    return new RepoPath(lowerCaseParent, CaseFolding.toLowerCase(name), lowerCaseFullPath, depth);
  }

  /**
   * Builds an absolute path. If the path already represents an absolute one, returns the same path.
   *
   * @see RepoPath#getComponents
   * @see RepoPath#isAbsolute
   */
  @NotNull
  public RepoPath toAbsolute() {
    if (depth == 0 || isAbsolute()) {
      return this;
    }
    else if (parent == null) {
      // A string path with no parent link is rebuilt component by component under ROOT; an
      // unflagged child of a string parent converts its parent first, then attaches its own name.
      return appendComponents(ROOT, Assertions.checkNotNull(fullPath));
    }

    return new RepoPath(parent.toAbsolute(), name, null, depth);
  }

  private RepoPath getParentSlow() {
    String path = getAbsoluteString();
    // For "/a/b" the last slash is at index 2, giving "/a"; for "/a" it is at index 0, giving
    // ROOT.
    int idx = path.lastIndexOf('/');
    if (idx == 0) {
      return RepoPath.ROOT;
    }
    return parseString(path.substring(0, idx));
  }

  private boolean isPrefixOfTree(@NotNull RepoPath descendant, boolean orSame) {
    RepoPath ancestor = descendant;
    // Climbs the descendant until it reaches this path's depth, then requires the node there to
    // equal this one; e.g. "/a" against "/a/b/c" climbs to "/a".
    while (ancestor.parent != null && ancestor.depth > depth) {
      ancestor = ancestor.parent;
    }
    if (ancestor.depth < depth) {
      return false;
    }
    else if (ancestor.depth == depth) {
      return ancestor.equals(this) && (orSame || descendant.depth > depth);
    }
    return false;
  }

  private boolean isPrefixOfString(@NotNull RepoPath path2, boolean orSame) {
    String path1Str = getAbsoluteString();
    String testPathStr = path2.getAbsoluteString();
    // The length test requires at least one extra character unless orSame is set, and the
    // separator check below keeps "/a" from matching "/ab".
    if (testPathStr.length() < path1Str.length() + (orSame ? 0 : 1)) {
      return false;
    }
    else if (!testPathStr.startsWith(path1Str)) {
      return false;
    }
    else if (path1Str.endsWith("/")) {
      return true;
    }
    else if (orSame && testPathStr.length() == path1Str.length()) {
      return true;
    }

    char ch = testPathStr.charAt(path1Str.length());
    return ch == '/';
  }

  @Nullable
  private RepoPath findTopLevelOfTree() {
    // Depth 1 is the top level; starting at the root ends the loop at once and returns null.
    for (RepoPath path = this; path.depth != 0; path = path.parent) {
      if (path.depth == 1) {
        return path;
      }
    }
    return null;
  }

  @Nullable
  private RepoPath parseTopLevel() {
    // The search starts at index 1 to skip the leading slash, so "/uno/dos" cuts at index 4 and
    // gives "/uno".
    int slashIndex = Assertions.checkNotNull(fullPath).indexOf('/', 1);
    int index = slashIndex > 0 ? slashIndex : fullPath.length();
    return parseString(fullPath.substring(0, index));
  }

  @Nullable
  private RepoPath rebase(@NotNull RepoPath other) {
    RepoPath path1 = this;
    List<RepoPath> paths = new ArrayList<>();
    // Collects the nodes deeper than the ancestor, deepest first; the ancestor must then be equal
    // at its depth, and the names are re-attached under ROOT in reverse, so "/dir/file.txt"
    // relative to "/dir" gives "/file.txt".
    while (path1.parent != null && path1.depth > other.depth) {
      paths.add(path1);
      path1 = path1.parent;
    }
    if (path1.depth < other.depth) {
      return null;
    }
    else if (path1.depth == other.depth) {
      if (!path1.equals(other)) {
        return null;
      }

      RepoPath result = RepoPath.ROOT;
      for (int idx = paths.size() - 1; idx >= 0; idx--) {
        RepoPath path = paths.get(idx);
        result = new RepoPath(result, path.name, null, result.depth + 1);
      }
      return result;
    }
    return null;
  }

  @Nullable
  private RepoPath relativeSuffix(@NotNull RepoPath path) {
    String fullPathStr = getAbsoluteString();
    // The other path's prefix string is "" for the root, so the suffix kept below always starts
    // with a slash, e.g. "/dir/file.txt" minus "/dir" parses "/file.txt".
    String testPathStr = path.toNameString(true);
    if (!fullPathStr.startsWith(testPathStr)) {
      return null;
    }
    else if (fullPathStr.length() == testPathStr.length()) {
      return ROOT;
    }

    char ch = fullPathStr.charAt(testPathStr.length());
    if (ch != '/') {
      return null;
    }
    return parseString(fullPathStr.substring(testPathStr.length()));
  }

  private String[] getComponentsFromParents() {
    String[] result = new String[depth];
    int idx = depth - 1;
    // Fills the array from the end while climbing to ROOT; the assertion confirms the chain length
    // matches the stored depth.
    for (RepoPath path = this; path.parent != null && idx >= 0; path = path.parent, idx--) {
      result[idx] = path.name;
    }
    Assertions.check(idx < 0);
    return result;
  }

  private String[] splitComponents() {
    // Absolute paths start with a slash, so remove the first element of "[, dir1, dir2, ...]" array.
    String[] parts = Assertions.checkNotNull(fullPath).split("/");
    return Arrays.copyOfRange(parts, 1, parts.length);
  }

  private String getAbsoluteString() {
    return toNameString(false);
  }

  private String toNameString(boolean asPrefix) {
    return buildString(false, asPrefix);
  }

  /**
   * unroot drops the leading slash, and asPrefix gives "" for the root so that appending "/" and a
   * name never yields "//".
   */
  private String buildString(boolean unroot, boolean asPrefix) {
    if (depth == 0) {
      return (unroot || asPrefix) ? "" : "/";
    }
    else if (fullPath != null) {
      // fullPath does not have a trailing slash.
      return unroot ? fullPath.substring(1) : fullPath;
    }
    return buildPathString(parent, name, unroot);
  }

  private boolean hasFlag(int flag) {
    return (flags & flag) == flag;
  }

  private static String normalize(@NotNull String path) {
    int start = 0;
    if (path.startsWith("/")) start++;
    int end = path.length();
    // A lone "/" is kept through this step and then cut to "" by the leading-slash strip, so "/",
    // "" and "." all normalize to "".
    if (path.endsWith("/") && end > 1) end--;
    if (start > 0 || end < path.length()) {
      path = path.substring(start, end);
    }
    return path.equals(".") ? "" : path;
  }

  private static RepoPath appendComponents(RepoPath base, String pathStr) {
    // Index 0 of the split is the empty string before the leading slash, so components start at
    // index 1.
    String[] pathParts = Assertions.checkNotNull(pathStr).split("/");
    RepoPath path = base;
    for (int idx = 1; idx < pathParts.length; idx++) {
      String pathPart = pathParts[idx];
      path = new RepoPath(path, pathPart, null, path.depth + 1);
    }
    return path;
  }

  private static boolean pathEquals(RepoPath path1, RepoPath path2) {
    while (path1 != null && path2 != null) {
      // Stops early on identical nodes or when both sides hold full strings; otherwise names must
      // match level by level and both chains must end together.
      if (path1 == path2) {
        return true;
      }
      else if (path1.fullPath != null && path2.fullPath != null) {
        return Objects.equals(path1.fullPath, path2.fullPath);
      }
      else if (!path1.name.equals(path2.name)) {
        return false;
      }
      path1 = path1.getParent();
      path2 = path2.getParent();
    }
    return path1 == null && path2 == null;
  }

  private static String buildPathString(RepoPath parent, String name, boolean unroot) {
    // Climbs through tree nodes that lack a string until one holds fullPath, which ROOT always
    // does, then appends names on the way back; e.g. "/a/b" becomes "/a" plus "/b".
    if (parent.fullPath == null) {
      return buildPathString(parent.parent, parent.name, unroot) + "/" + name;
    }

    if (parent.depth == 0) {
      // parent is the root "/".
      if (unroot) {
        return name;
      }
      else {
        return "/" + name;
      }
    }
    else {
      String parentPath = unroot ? parent.fullPath.substring(1) : parent.fullPath;
      return parentPath + "/" + name;
    }
  }

  private static RepoPath parseString(String path) {
    int lastSlashIdx = path.lastIndexOf('/');
    if (path.length() == 0 || path.equals("/")) {
      return RepoPath.ROOT;
    }

    // The leading slash makes the first split element empty, so "/a/b" gives three parts, depth 2
    // and name "b".
    String[] pathParts = path.split("/");
    Assertions.check(pathParts.length < 32767);
    int depth = pathParts.length - 1;
    return new RepoPath(null, path.substring(lastSlashIdx + 1), path, (short)depth);
  }

  private static int compareComponents(RepoPath left, RepoPath right, boolean ignoreCase) {
    // Recursing to the parents first makes the highest differing component decide; both sides must
    // already have equal depth.
    if (left == right) {
      return 0;
    }
    Assertions.check(left.isAbsolute());
    Assertions.check(right.isAbsolute());
    if (left.parent == null) {
      Assertions.check(right.parent == null); // Depth compared already, must be equal.
      return 0;
    }

    int r = compareComponents(left.parent, right.parent, ignoreCase);
    if (r != 0) {
      return r;
    }
    return ignoreCase ? CaseFolding.compareIgnoreCase(left.name, right.name) : left.name.compareTo(right.name);
  }

  private static void traceOperation() {
    if (!measureExpensive) {
      return;
    }

    // Counts string fallbacks while measuring, and with reporting on prints a stack trace on every
    // thousandth count to show where they come from.
    opCount++;
    if (!reportExpensive) {
      return;
    }

    if (opCount % 1_000 == 0) {
      new Exception().printStackTrace();
    }
  }
}
