/*
 * Finds the version string of an external tool at a path, caches it, and compares dotted version
 * strings. Subclasses supply computeVersion, and getVersion and loadVersion wrap it with a static
 * cache. That cache is keyed by path, shared by all instances and guarded by locking on the map.
 * The static helpers isLessThan, isAtLeast and isGreaterThan rely on compareVersions, which walks
 * both strings one dot-separated segment at a time.
 */
package norterex;

import com.miratra.q.io.Cancellable;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ToolVersion
{
  /**
   * Used only to log version segments that fail to parse as integers.
   */
  private static final JdkLogger executableSetting = LoggerFactory.getLogger("norterex.executable");

  public static final boolean hgSupport = Settings.getBoolean("hg.support", !Environment.isRestricted());

  /**
   * Shared by every instance and accessed only inside synchronized blocks on the map. A null path
   * works as a key, since HashMap allows it.
   */
  private static final Map<Path, String> versionCache = new HashMap<>();

  private final Path path;
  private final BackgroundContext context;

  @Nullable
  protected abstract String computeVersion() throws GitException, VersionException;

  public static void clearCache()
  {
    synchronized (versionCache)
    {
      versionCache.clear();
    }
  }

  /**
   * A null version makes this and the two helpers below return false. For example,
   * isLessThan("2.9", "2.10") is true, because segments compare as numbers, 9 against 10.
   */
  public static boolean isLessThan(@Nullable String version, @NotNull String compareTo)
  {
    return version != null && compareVersions(version, compareTo) < 0;
  }

  public static boolean isAtLeast(@Nullable String version, @NotNull String compareTo)
  {
    return version != null && compareVersions(version, compareTo) >= 0;
  }

  public static boolean isGreaterThan(@Nullable String version, @NotNull String compareTo)
  {
    return version != null && compareVersions(version, compareTo) > 0;
  }

  protected ToolVersion(@Nullable Path path, @NotNull BackgroundContext context)
  {
    this.path = path;
    this.context = context;
  }

  @Nullable
  public final Path getPath()
  {
    return path;
  }

  @NotNull
  public final BackgroundContext getContext()
  {
    return context;
  }

  public final boolean hasPath()
  {
    return path != null;
  }

  /**
   * Get the version of this tool, using the cache.
   *
   * @return The version string of the tool, or null
   */
  @Nullable
  public final String getVersion()
    throws GitException, VersionException
  {
    return loadVersion(true);
  }

  /**
   * The instance lock stops one tool computing twice at once. The cache lock is held only around
   * map access, not while computeVersion runs. With useCache false the cache is skipped on read
   * but still updated. A null result removes the entry, so a later call computes again.
   */
  @Nullable
  public final synchronized String loadVersion(boolean useCache)
    throws GitException, VersionException
  {
    if (useCache)
    {
      synchronized (versionCache)
      {
        String _cached = versionCache.get(path);
        if (_cached != null)
          return _cached;
      }
    }

    final String _version = computeVersion();

    synchronized (versionCache)
    {
      if (_version == null)
      {
        versionCache.remove(path);
        return null;
      }

      versionCache.put(path, _version);
      return _version;
    }
  }

  @Nullable
  protected Cancellable asCancellable(@Nullable final ProgressMonitor monitor)
  {
    if (monitor == null)
      return null;

    // Each call polls the monitor's cancel state, so cancellation is seen as soon as it happens.
    return () -> monitor.isCancelled();
  }

  /**
   * Returns negative, zero or positive, and both strings are cut at the same offset. For example,
   * for "2.1" against "2.1.3", the loop reaches offset 4 after two equal segments. By then "2.1"
   * is used up and its end, 3, is below the offset, so ends 3 and 5 are compared and "2.1" is the
   * smaller.
   */
  private static int compareVersions(@NotNull String version, @NotNull String compareTo)
  {
    int digitOffset = 0;
    while (digitOffset < version.length() || digitOffset < compareTo.length())
    {
      int digitEnd = findSegmentEnd(version, digitOffset);
      int otherEnd = findSegmentEnd(compareTo, digitOffset);

      Integer result = null;
      // Parses only when both segments end at or after the offset. A segment that is empty or not
      // an integer, such as "rc1", makes parseInt throw; the error is logged, and the code falls
      // through to comparing characters.
      if (digitEnd >= digitOffset && otherEnd >= digitOffset)
      {
        try
        {
          int digit = Integer.parseInt(version.substring(digitOffset, digitEnd));
          int otherDigit = Integer.parseInt(compareTo.substring(digitOffset, otherEnd));
          result = Comparators.compare(digit, otherDigit);
          if (result != 0)
            return result;
        }
        catch (NumberFormatException e)
        {
          executableSetting.error(e.getMessage());
        }
      }

      if (result == null)
      {
        // Compares characters over the shared length. If those match, the segment that ends first
        // sorts first.
        for (int i = digitOffset; i < Math.min(digitEnd, otherEnd); i++)
        {
          result = version.charAt(i) - compareTo.charAt(i);
          if (result != 0)
            return result;
        }

        if (digitEnd != otherEnd)
          return Comparators.compare(digitEnd, otherEnd);
      }

      // Moves past the dot that ended this string's segment.
      digitOffset = digitEnd + 1;
    }

    return 0;
  }

  private static int findSegmentEnd(@NotNull String s, int segmentOffset)
  {
    int end = s.indexOf('.', segmentOffset);
    if (end < 0)
      return s.length();
    return end;
  }
}
