/*
 * Static helpers for slash-separated paths: counting and cutting segments, comparing prefixes and
 * depth, relativizing, matching star wildcards, and percent-encoding segments. Paths are plain
 * strings with '/' separators, and many helpers work on them by index arithmetic rather than
 * building segment lists. Segment iteration is handed to PathIterable and PathRange. Wildcard
 * matching comes in several strengths: matchWildcards returns the text each star captured,
 * matchesWildcardPattern and wildcardCapture treat the whole string at once, and matchesSegments,
 * matchesPattern and segmentsEqual apply star matching segment by segment. encodePath and
 * decodePath run each segment separately through URLEncoder and URLDecoder, with extra escaping
 * rules, and rejoin the segments with '/'.
 */
package norterex;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.internal.util.SVNPathUtil;

public class PathUtils
{
  private static final char slash = '/';

  @NotNull
  public static String parentOf(@NotNull String path)
  {
    if (path.length() == 0)
    {
      return "";
    }
    // Everything before the last slash is the parent: "a/b/c" gives "a/b", "a/" gives "a", and a
    // path with no slash has the empty parent.
    int idx = path.lastIndexOf(slash);
    if (idx == -1)
    {
      return "";
    }
    return path.substring(0, idx);
  }

  /**
   * True when prefix is followed in path by a slash, so prefix names an ancestor; equal strings
   * give !allowEqual, and an empty prefix gives true except for an empty path with allowEqual set.
   */
  public static boolean isPrefixPath(@NotNull String path, @NotNull String prefix, boolean allowEqual)
  {
    if (path.length() < prefix.length())
    {
      return false;
    }
    if (prefix.length() == 0)
    {
      return path.length() != 0 || !allowEqual;
    }
    if (!path.startsWith(prefix)) return false;
    if (path.length() == prefix.length()) return !allowEqual;
    // A prefix written with a trailing slash is measured without it, so both "a/" and "a" point
    // charAt at the slash in "a/b"; "ab" against "a" fails because charAt(1) is 'b', and a path
    // ending in a slash never qualifies.
    int prefixLength = prefix.endsWith("/") ? prefix.length() - 1 : prefix.length();
    if (path.charAt(prefixLength) == slash && path.charAt(path.length() - 1) != slash)
    {
      return true;
    }
    return false;
  }

  /**
   * Counts slashes plus one, so "a/b", "/a" and "a/" all give 2, while null and "" give 0.
   */
  public static int countSegments(@Nullable String path)
  {
    if (path == null)
    {
      return 0;
    }
    int length = path.length();
    if (length == 0)
    {
      return 0;
    };
    int result = 1;
    for(int i = 0; i < length; i++)
    {
      char ch = path.charAt(i);
      if (ch == slash)
      {
        result++;
      }
    }
    return result;
  }

  /**
   * Builds a range that skips the first segmentCount segments, with start on the slash that ends
   * the skipped part. For "a/b/c", count 1 gives start 1 ("/b/c"), count 2 gives 3 ("/c"), count 3
   * gives 5 (empty), and count 4 leaves start at 6, past end; a count of zero or less starts at 0.
   */
  @NotNull
  public static Iterable tailSegments(@NotNull String path, int segmentCount, boolean skipSlash)
  {
    int startIndex = 0;
    int pathLength = path.length();
    if (segmentCount > 0)
    {
      int slashCount = 0;
      // Default when fewer than segmentCount slashes exist; only the case of exactly one slash
      // short is pulled back to the end below.
      startIndex = pathLength + 1;
      for(int i = 0; i < pathLength; i++)
      {
        char ch = path.charAt(i);
        if (ch == slash)
        {
          slashCount++;
        }
        if (slashCount == segmentCount)
        {
          startIndex = i;
          break;
        }
      }
      // With count 1 on "a" no slash is found, and slashCount 0 equals 0, so start becomes 1, an
      // empty tail.
      if (pathLength > 0 && slashCount == segmentCount - 1)
      {
        startIndex = pathLength;
      }
    }
    return new PathRange(startIndex, pathLength, skipSlash, path);
  }

  /**
   * Counts the leading segments both paths share by walking their common prefix and counting
   * slashes: "a/b" vs "a/c" gives 1, "a/b" vs "a/b" gives 2, "a/b" vs "a/bc" gives 1, and an empty
   * path gives 0.
   */
  public static int commonDepth(@NotNull String path1, @NotNull String path2)
  {
    int length1 = path1.length();
    int length2 = path2.length();
    if (length1 == 0 || length2 == 0) return 0;
    int result = 0;
    int shortestLength = Math.min(length1, length2);
    for (int i = 0; i < shortestLength; i++)
    {
      char ch1 = path1.charAt(i);
      char ch2 = path2.charAt(i);
      if (ch1 != ch2)
      {
        return result;
      }
      else if (ch1 == slash)
      {
        // A slash that is the last character of both paths does not add to the depth, so "a/" and
        // "a/b" share depth 1.
        if (i < length1 - 1 || i < length2 - 1)
        {
          result++;
        }
      }
    }
    // The shorter path's last segment counts only if the longer path goes on with a slash at that
    // point, so "a" vs "a/b" gives 1 but "a" vs "ab" gives 0.
    if (length1 != shortestLength && path1.charAt(shortestLength) != slash) return result;
    if (length2 != shortestLength && path2.charAt(shortestLength) != slash) return result;
    return result + 1;
  }

  /**
   * Returns the first i segments by cutting at the i-th slash, so "a/b/c" with 2 gives "a/b". A
   * slash in last position is not counted, and with too few slashes the whole path comes back, so
   * "a/b" with 3 gives "a/b".
   */
  @NotNull
  public static String headPath(@NotNull String path, int i)
  {
    if (i == 0) return "";
    int segmentsCount = 0;
    int length = path.length();
    for (int j = 0; j < length; j++)
    {
      char ch = path.charAt(j);
      if (ch == slash && j < length - 1)
      {
        segmentsCount++;
      }
      if (segmentsCount == i)
      {
        return path.substring(0, j);
      }
    }
    return path;
  }

  @NotNull
  public static String stripLeadingSlash(@NotNull String path)
  {
    if (path.length() == 0) return path;
    // A non-empty path must start with a slash, which is checked here before the one character is
    // dropped.
    Checks.assertTrue(path.charAt(0) == slash);
    return path.substring(1);
  }

  public static boolean isNested(@NotNull String path1, @NotNull String path2)
  {
    // Since isPrefixPath with allowEqual false accepts equal strings and an empty prefix, equal
    // paths and any pair with an empty side count as nested.
    return isPrefixPath(path1, path2, false) || isPrefixPath(path2, path1, false);
  }
  
  @NotNull
  public static String joinPath(@NotNull String root, @NotNull String tail)
  {
    // Joins with one slash and no normalization, so "a/" and "b" give "a//b".
    if (root.length() == 0) return tail;
    if (tail.length() == 0) return root;
    return root + slash + tail;
  }

  @NotNull
  public static String lastSegment(@NotNull String path)
  {
    if (path.length() == 0)
    {
      return "";
    }
    // The text after the last slash, or the whole path if it has none; "a/" gives "".
    int index = path.lastIndexOf(slash);
    if (index == -1)
    {
      return path;
    }
    return path.substring(index + 1);
  }

  @Nullable
  public static String relativize(@Nullable String root, @Nullable String path)
  {
    // Gives "" for an empty or null path or one equal to root, path itself for an empty root, and
    // null when path is not under root. Testing against root + slash keeps "ab" from counting as
    // under "a", while "a/b" gives "b".
    if (path == null || path.length() == 0)
    {
      Checks.assertTrue(path == null || path.length() == 0);
      return "";
    }
    if (path.equals(root))
    {
      return "";
    }
    if (root == null || root.length() == 0)
    {
      return path;
    }
    if (!path.startsWith(root + slash))
    {
      return null;
    }
    return path.substring(root.length() + 1, path.length());
  }

  @NotNull
  public static String stripPrefix(@NotNull String root, @NotNull String path)
  {
    // The precondition, with allowEqual false, also admits equal strings and an empty root;
    // otherwise root and its following slash are dropped, so "a" and "a/b/c" give "b/c".
    Checks.assertTrue(isPrefixPath(path, root, false));
    if (root.length() == 0) return path;
    if (root.length() == path.length()) return "";
    return path.substring(root.length() + 1);
  }

  @NotNull
  public static String segmentAfter(@NotNull String path, @NotNull String context)
  {
    // With allowEqual true, path may not equal context. For "a/b/c" after "a", the scan starts at
    // 2 and stops at the slash at 3, giving "b"; an empty context gives the first segment.
    Checks.assertTrue(isPrefixPath(path, context, true));
    int fromIndex = context.length() == 0 ? 0 : context.length() + 1;
    // The leading slash is dropped and fromIndex is moved back by one to match.
    if (path.startsWith("/"))
    {
      path = path.substring(1);
      if (context.length() != 0) fromIndex--;
    }
    int endIndex = path.indexOf(slash, fromIndex);
    if (endIndex == -1)
    {
      endIndex = path.length();
    }
    return path.substring(fromIndex, endIndex);
  }

  @NotNull
  public static Iterable segmentsOf(@NotNull String s)
  {
    return new PathIterable(s);
  }

  public static boolean segmentsEqual(@NotNull String path1, @NotNull String path2)
  {
    // Paths compare equal when their slash counts agree and each pair of segments passes
    // segmentsMatchLoosely, so stars on either side act as wildcards.
    if (countSegments(path1) != countSegments(path2)) return false;
    Iterator segment1 = segmentsOf(path1).iterator();
    Iterator segment2 = segmentsOf(path2).iterator();
    while (segment1.hasNext() && segment2.hasNext())
    {
      String s1 = (String) segment1.next();
      String s2 = (String) segment2.next();
      if (!segmentsMatchLoosely(s1, s2)) return false;
    }
    return true;
  }

  /**
   * Adds the text a star captured, from rawStartPathIndex (end of the fragment just matched) to
   * lastSegmentIndex (start of the text matched to its right); -1 means no star to the right yet.
   * The returned start of this fragment becomes the caller's next lastSegmentIndex.
   */
  private static int addSegment(final String path, final int currentPatternIndex, final int rawStartPathIndex, final List segments, final int lastSegmentIndex)
  {
    if (lastSegmentIndex != -1)
    {
      segments.add(path.substring(rawStartPathIndex, lastSegmentIndex));
    }
    return currentPatternIndex;
  }

  /**
   * Splits the pattern into text fragments between stars, then matches them from the end of path
   * leftwards, collecting what each star covered. Returns the captures left to right, an empty
   * array for a star-free pattern equal to path, or null on a mismatch; "a*b*c" against "axbyc"
   * gives ["x", "y"].
   */
  @Nullable
  public static String[] matchWildcards(@NotNull String pattern, @NotNull String path)
  {
    int[] prefixStartIndices = new int[pattern.length() + 1]; // start index of each text fragment
    int[] patternEndIndices = new int[pattern.length() + 1];  // index right after each text fragment
    int tokenCount = 0;
    int prefixStart = 0;
    int patternEnd = 0;
    for (int i = 0; i < pattern.length(); i++)
    {
      if (pattern.charAt(i) == '*')
      {
        prefixStartIndices[tokenCount] = prefixStart;
        patternEndIndices[tokenCount] = patternEnd;
        tokenCount++;
        // Runs of stars collapse into one, so "a**b" yields the same two fragments as "a*b".
        while (i + 1 < pattern.length() && pattern.charAt(i + 1) == '*')
        {
          i++;
        }
        prefixStart = i + 1;
        patternEnd = prefixStart;
      }
      else
      {
        patternEnd++;
      }
    }
    prefixStartIndices[tokenCount] = prefixStart;
    patternEndIndices[tokenCount] = patternEnd;
    tokenCount++;
    int currentPathIndex = path.length();
    if (tokenCount == 1)
    {
      // single element in the pattern
      return path.equals(pattern) ? new String[0] : null;
    }
    int lastSegmentIndex = -1;
    List segments = new ArrayList();
    // From right to left: a final fragment must end the path, middle fragments take their
    // rightmost place left of what is already matched, and the first fragment must start the path.
    for (int i = tokenCount - 1; i >= 0; i--)
    {
      int rawStartPatternIndex = prefixStartIndices[i];
      int rawEndPatternIndex = patternEndIndices[i];
      int patternLength = rawEndPatternIndex - rawStartPatternIndex;
      if (i == 0)
      {
        // may end with star or text fragment
        String textFragment = pattern.substring(rawStartPatternIndex, rawEndPatternIndex);
        if (!path.substring(0, currentPathIndex).startsWith(textFragment))
        {
          return null;
        }
        // The first star captures from just past the first fragment up to lastSegmentIndex; "a*"
        // against "abc" gives substring(1, 3), "bc".
        segments.add(path.substring(patternLength, lastSegmentIndex));
        currentPathIndex = 0;
        break;
      }
      if (rawStartPatternIndex == rawEndPatternIndex)
      {
        // * match
        lastSegmentIndex = currentPathIndex;
        continue;
      }
      if (i == tokenCount - 1)
      {
        // must be even more careful finding match for the last token
        String textFragment = pattern.substring(rawStartPatternIndex, rawEndPatternIndex);
        // With "*a" against "ba", the fragment "a" sits at 1..2, and the star later captures "b".
        if (currentPathIndex < patternLength || !textFragment.equals(path.substring(currentPathIndex - patternLength, currentPathIndex)))
        {
          return null;
        }
        lastSegmentIndex = addSegment(path, currentPathIndex - patternLength, currentPathIndex, segments, lastSegmentIndex);
        currentPathIndex -= patternLength;
        continue;
      }
      // Choosing the rightmost occurrence lets the star to its right capture as little as
      // possible, possibly nothing.
      int result = findLastMatch(path, pattern, rawStartPatternIndex, rawEndPatternIndex, currentPathIndex);
      if (result < 0) return null;
      lastSegmentIndex = addSegment(path, result - patternLength, result, segments, lastSegmentIndex);
      currentPathIndex = result - patternLength;
    }
    Collections.reverse(segments);
    return currentPathIndex == 0 ? (String[]) segments.toArray(new String[segments.size()]) : null;
  }

  /**
   * @return index on <code>path</code> right after the last occurrence of the pattern fragment that ends
   * at or before <code>initialPathIndex</code>, -1 if no such position exists
   */
  private static int findLastMatch(final String path, final String pattern, final int startPatternIndex, final int endPatternIndex, final int initialPathIndex) {
    int patternLength = endPatternIndex - startPatternIndex;
    int currentPathIndex = initialPathIndex;
    if (currentPathIndex < patternLength) return -1;
    char lastPatternChar = pattern.charAt(endPatternIndex - 1);
    for (; ; ) {
      char pathChar = path.charAt(currentPathIndex - 1);
      // The last character is a cheap filter before the full substring comparison; the scan steps
      // left until the fragment no longer fits.
      if (pathChar == lastPatternChar)
      {
        String suffix = path.substring(currentPathIndex - patternLength, currentPathIndex);
        String textFragment = pattern.substring(startPatternIndex, endPatternIndex);
        if (suffix.equals(textFragment))
        {
          return currentPathIndex;
        }
      }
      --currentPathIndex;
      if (currentPathIndex < patternLength) return -1;
    }
  }

  @Nullable
  public static String wildcardCapture(@NotNull String pattern, @NotNull String value)
  {
    // Only the first star splits the pattern: the text before it must start value, the text after
    // it (later stars included, compared literally) must end value, and the part between is
    // returned; without a star an equal value returns the pattern itself.
    int wcInd = pattern.indexOf('*');
    if (wcInd < 0)
    {
      return pattern.equals(value) ? pattern : null;
    }
    String s1 = pattern.substring(0, wcInd);
    String s2 = pattern.substring(wcInd + "*".length());
    // Value shouldn't be shorter than that
    if (value.length() < s1.length() + s2.length())
    {
      return null;
    }
    // Example: "ab*ba" against "aba" would pass both tests, but the length check has already
    // rejected it because the two ends would overlap.
    if (value.startsWith(s1) && value.endsWith(s2))
    {
      return value.substring(s1.length(), value.length() - s2.length());
    }
    return null;
  }

  public static boolean matchesSegmentsWithStar(@NotNull String pattern, @NotNull String value)
  {
    // A bare "*" or an equal pattern matches at once; a star-free unequal pattern fails, and any
    // other must succeed in matchWildcards, so "a*" matches "abc".
    if (pattern.equals("*") || pattern.equals(value))
    {
      return true;
    }
    int wildcardsIndex = pattern.indexOf('*');
    if (wildcardsIndex < 0)
    {
      return false;
    }
    String[] strings = matchWildcards(pattern, value);
    return strings != null;
  }

  public static boolean matchesWildcardPattern(@NotNull String pattern, @NotNull String value)
  {
    // Empty pattern must match only empty value.
    if (pattern.length() == 0)
    {
      return value.length() == 0;
    }
    // The first fragment must start the value, later ones are found in order, and unless the
    // pattern ends with a star the last must end the value: "a*c" matches "abc", "*" matches
    // anything, and the empty fragments between consecutive stars are skipped.
    int startIndex = 0;
    int fragmentStart = 0;
    for (int i = 0; i <= pattern.length(); i++)
    {
      if (i == pattern.length() || pattern.charAt(i) == '*')
      {
        String fragment = pattern.substring(fragmentStart, i);
        if (fragment.length() != 0)
        {
          boolean firstIteration = fragmentStart == 0;
          boolean lastIteration = i == pattern.length();
          // Each fragment is searched after the previous match, taking the earliest occurrence;
          // a last fragment after a star takes the latest occurrence.
          int fragmentIndex = lastIteration && !firstIteration ? value.lastIndexOf(fragment) : value.indexOf(fragment, startIndex);
          // A star-free pattern is a single fragment that is both first and last, so it must begin
          // at 0 and end at value.length(), which is plain equality.
          if (fragmentIndex < startIndex || (firstIteration && fragmentIndex != 0))
          {
            return false;
          }
          startIndex = fragmentIndex + fragment.length();
          if (lastIteration && startIndex != value.length())
          {
            // A pattern without trailing star must match up to the end of the value
            return false;
          }
        }
        fragmentStart = i + "*".length();
      }
    }
    return true;
  }

  public static boolean matchesSegments(@NotNull String pattern, @NotNull String path, boolean allowEmptyPath)
  {
    Iterator patternSegments = segmentsOf(pattern).iterator();
    Iterator pathSegments = segmentsOf(path).iterator();
    while(true)
    {
      boolean hasMorePattern = patternSegments.hasNext();
      boolean hasMorePath = pathSegments.hasNext();
      if (!hasMorePattern && !hasMorePath)
      {
        return !allowEmptyPath;
      }
      if (!hasMorePath)
      {
        return true;
      }
      if (!hasMorePattern)
      {
        return false;
      }
      String patternSegment = (String) patternSegments.next();
      String pathSegment = (String) pathSegments.next();
      if (!matchesSegmentsWithStar(patternSegment, pathSegment))
      {
        return false;
      }
    }
  }


  /*
   * Determines whether the specified path contains a wildcard.
   */
  public static boolean containsWildcard(@NotNull String pattern)
  {
    return pattern.contains("*");
  }

  @NotNull
  public static String baseName(@NotNull String refName)
  {
    return SVNPathUtil.tail(refName);
  }

  @NotNull
  public static String withoutTail(@NotNull String head)
  {
    return SVNPathUtil.removeTail(head);
  }

  // compares segment by segment; a pattern segment "*" matches any path segment
  public static boolean matchesPattern(@NotNull String pattern, @NotNull String path)
  {
    // String.split drops trailing empty strings, so "a/b/" splits like "a/b", while a leading
    // slash gives an empty first segment. Only a whole segment "*" is a wildcard; "a*" compares
    // literally.
    String[] patternSegments = pattern.split("/");
    String[] pathSegments = path.split("/");
    if (patternSegments.length != pathSegments.length)
    {
      return false;
    }
    for (int i = 0, length = patternSegments.length; i < length; i++)
    {
      String patternSegment = patternSegments[i];
      String refSegment = pathSegments[i];
      if (patternSegment.equals(refSegment))
      {
        continue;
      }
      else if (patternSegment.equals("*"))
      {
        continue;
      }
      else
      {
        return false;
      }
    }
    return true;
  }

  // URI's path escaping ----------------------------------------------------------------------------------------------

  @NotNull
  public static String encodePath(@NotNull String path)
  {
    // Each segment is escaped on its own and followed by '/', and the final slash from the loop is
    // removed.
    if (path.length() == 0) return "";
    Iterable segments = segmentsOf(path);
    StringBuilder builder = new StringBuilder();
    for (Object segment1 : segments)
    {
      String segment = (String) segment1;
      builder.append(encodeSegment(segment)).append('/');
    }
    builder.deleteCharAt(builder.length() - 1);
    return builder.toString();
  }

  @NotNull
  public static String decodePath(@NotNull String path) throws BindingFormatException
  {
    // A malformed percent escape in any segment surfaces as BindingFormatException from
    // decodeChars.
    if (path.length() == 0) return "";
    Iterable segments = segmentsOf(path);
    StringBuilder builder = new StringBuilder();
    for (Object segment1 : segments)
    {
      String segment = (String) segment1;
      builder.append(decodeSegment(segment)).append('/');
    }
    builder.deleteCharAt(builder.length() - 1);
    return builder.toString();
  }

  public static boolean isAscii(char c)
  {
    return c >= 0 && c < 128;
  }

  public static boolean isCanonicalPath(@NotNull String path)
  {
    // Canonical means empty, or segments joined by single slashes with none at either end: "a/b"
    // passes, while "/a", "a/" and "a//b" fail.
    if (path.length() == 0)
    {
      return true;
    }
    if (path.startsWith("/") || path.endsWith("/"))
    {
      return false;
    }
    if (path.contains("//"))
    {
      return false;
    }
    return true;
  }

  public static void requireCanonical(@NotNull String path) throws BindingFormatException
  {
    if (!isCanonicalPath(path))
    {
      throw new BindingFormatException("Pattern \"" + path + "\" is not empty and doesn't have format segment1/segment2/.../segmentN");
    }
  }

  public static boolean isWithin(@NotNull RepositoryUrl bindingUrl, @NotNull RepositoryUrl refUrl)
  {
    // Both URLs pass through toUnescaped before their paths go to SVNPathUtil.isWithinBasePath, so
    // both sides are compared in the same form.
    RepositoryUrl unescapedBindingUrl = bindingUrl.toUnescaped();
    RepositoryUrl unescapedRefUrl = refUrl.toUnescaped();
    return SVNPathUtil.isWithinBasePath(unescapedBindingUrl.getPath(), unescapedRefUrl.getPath());
  }

  public static String relativePath(@NotNull RepositoryUrl parentUrl, @NotNull RepositoryUrl childUrl)
  {
    // Handled as in isWithin, so the relative path is computed from the toUnescaped forms.
    RepositoryUrl unescapedParentUrl = parentUrl.toUnescaped();
    RepositoryUrl unescapedChildUrl = childUrl.toUnescaped();
    return SVNPathUtil.getRelativePath(unescapedParentUrl.getPath(), unescapedChildUrl.getPath());
  }

  // perfect match:
  //   url = 0
  // one of the url is *:
  //   binding = *
  //   refUrl = *
  //   binding = */0
  // begin with and end with:
  //   binding = 0/*
  //   binding = 0/*/0
  // parts inclusion:
  //   refUrl = 0/1 binding = *0/*1/0
  //   refUrl = 0/1/2 binding = *0/*1/0  -- the same as previous
  private static boolean segmentsMatchLoosely(@NotNull String binding, @NotNull String url)
  {
    if ("*".equals(binding) || "*".equals(url))
    {
      // one of segments is *
      return true;
    }

    if (binding.equals(url))
    {
      // perfect match
      return true;
    }

    int bindingStarIndex = binding.indexOf('*');
    String bindingPrefix = bindingStarIndex == -1 ? binding : binding.substring(0, bindingStarIndex);
    int urlStarIndex = url.indexOf('*');
    String urlPrefix = urlStarIndex == -1 ? url : url.substring(0, urlStarIndex);
    // When exactly one side has a star, that side acts as the wildcard pattern against the other.
    if (bindingStarIndex == -1 && urlStarIndex == -1)
    {
      // perfect mismatch
      return false;
    }
    else if (bindingStarIndex == -1)
    {
      return PathUtils.matchesSegmentsWithStar(url, binding);
    }
    else if (urlStarIndex == -1)
    {
      return PathUtils.matchesSegmentsWithStar(binding, url);
    }
    else if (bindingPrefix.startsWith(urlPrefix) || urlPrefix.startsWith(bindingPrefix))
    {
      // something begin with something
      int bindingLastStarIndex = binding.lastIndexOf('*');
      String bindingPostfix = bindingLastStarIndex == -1 ? binding : binding.substring(bindingLastStarIndex + 1);
      int urlLastStarIndex = url.lastIndexOf('*');
      String urlPostfix = urlLastStarIndex == -1 ? url : url.substring(urlLastStarIndex + 1);
      // With stars on both sides, the text before the first star must be a prefix of the other's
      // and the text after the last star a suffix of the other's: "a*z" and "ab*yz" match because
      // "ab" starts with "a" and "yz" ends with "z".
      return bindingPostfix.endsWith(urlPostfix) || urlPostfix.endsWith(bindingPostfix);
    }
    return false;
  }

  @NotNull
  private static String encodeSegment(@NotNull String segment)
  {
    try
    {
      return encodeChars(segment);
    }
    catch (UnsupportedEncodingException e)
    {
      // Every Java platform must support UTF-8, so this fallback to the raw segment is not reached
      // in practice.
      return segment;
    }
  }

  @NotNull
  private static String decodeSegment(@NotNull String segment) throws BindingFormatException
  {
    try
    {
      return decodeChars(segment);
    }
    catch (UnsupportedEncodingException e)
    {
      return segment;
    }
  }

  @NotNull
  private static String encodeChars(@NotNull String segment) throws UnsupportedEncodingException
  {
    StringBuilder builder = new StringBuilder();
    for (int i = 0; i < segment.length(); i++)
    {
      char ch = segment.charAt(i);
      if (needsEscape(segment, i, ch))
      {
        String encoded = null;
        // URLEncoder leaves '*' and '.' unchanged, so those two go through escapeSpecial to get
        // %2A and %2E; every other escaped character uses URLEncoder, which writes a space as '+'.
        if (isLiteralChar(ch))
        {
          encoded = URLEncoder.encode(String.valueOf(ch), "UTF-8");
        }
        else
        {
          encoded = escapeSpecial(ch);
        }
        builder.append(encoded);
      }
      else
      {
        builder.append(ch);
      }
    }
    return builder.toString();
  }

  @NotNull
  private static String decodeChars(@NotNull String segment) throws UnsupportedEncodingException, BindingFormatException
  {
    try
    {
      // URLDecoder turns '+' into a space and rejects malformed '%' sequences with
      // IllegalArgumentException, rewrapped here as BindingFormatException.
      return URLDecoder.decode(segment, "UTF-8");
    }
    catch (IllegalArgumentException e)
    {
      throw new BindingFormatException(e);
    }
  }

  protected static boolean needsEscape(String pa, int i, char ch)
  {
    // A character is escaped if it is unsafe anywhere, invalid in file names on Windows, or
    // special at its position.
    return needsEncoding(ch) || isPortableChar(ch) || isSpecialAt(pa, i, ch);
  }

  private static boolean isSpecialAt(String string, int index, char ch)
  {
    // Dots at either end, the first of two dots, an '@' before '{', and the dot of a trailing
    // ".lock" are escaped, so "x.lock" becomes "x%2Elock" and "a..b" becomes "a%2E.b".
    if (ch == '.' && index == 0) return true;
    if (ch == '.' && index == string.length() - 1) return true;
    if (ch == '.' && nextCharIs(string, index, '.')) return true;
    if (ch == '@' && nextCharIs(string, index, '{')) return true;
    if (string.endsWith(".lock") && index == string.length() - ".lock".length()) return true;
    return false;
  }

  private static boolean isPortableChar(char ch)
  {
    // When GitSvnRepository.isWindows() is true, characters rejected by isValidFileChar are
    // escaped too; otherwise this rule adds nothing.
    if (GitSvnRepository.isWindows())
    {
      return !isValidFileChar(ch);
    }
    return false;
  }

  private static boolean nextCharIs(String s, int i, char ch)
  {
    return i + 1 < s.length() && s.charAt(i + 1) == ch;
  }

  protected static boolean needsEncoding(char ch)
  {
    // '%' and '+' are escaped so that URLDecoder reads them back literally, rather than as the
    // start of an escape or as a space.
    if (!isSafeChar(ch)) return true;
    if (ch == ';') return true;
    if (ch == '%') return true;
    if (ch == '+') return true;
    if (ch == 0x7F) return true;
    return false;
  }

  private static boolean isSafeChar(char ch)
  {
    // Non-ASCII, control characters, space and the listed punctuation are unsafe; all other ASCII
    // passes.
    if (!isAscii(ch)) return false;
    if (ch >= 0 && ch <= ' ') return false; // control char and space
    if (ch == '~') return false;
    if (ch == '^') return false;
    if (ch == ':') return false;
    if (ch == '\\') return false;
    if (ch == '?') return false;
    if (ch == '[') return false;
    if (ch == '*') return false;
    return true;
  }

  private static boolean isValidFileChar(char ch)
  {
    if (ch == '\\') return false;
    if (ch == ':') return false;
    if (ch == '*') return false;
    if (ch == '?') return false;
    if (ch == '\"') return false;
    if (ch == '<') return false;
    if (ch == '>') return false;
    if (ch == '|') return false;
    if (ch == '`') return false;

    return true;
  }

  protected static boolean isLiteralChar(char ch)
  {
    // These two return false because escapeSpecial handles them; every other character goes
    // through URLEncoder.
    if (ch == '*') return false;
    if (ch == '.') return false;
    return true;
  }

  protected static String escapeSpecial(char ch)
  {
    switch (ch)
    {
      case '*':
        return "%2A";
      case '.':
        return "%2E";
      // encodeChars calls this only for '*' and '.', so it never reaches this branch.
      default:
        return String.valueOf(ch);
    }
  }
}
