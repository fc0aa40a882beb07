/*
 * Hands out one NodeCache per path from a process-wide singleton. The most recently requested
 * caches stay strongly referenced in a recency list, and all caches are reachable by path only
 * weakly. Because getNodeCache is synchronized, lookup, creation and trimming happen as one step.
 */
package norterex;

import java.lang.ref.WeakReference;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NodeCacheManager {
  private static final JdkLogger log = LoggerFactory.getLogger("git.nodecache");
  private static final NodeCacheManager instance = new NodeCacheManager();
  public static NodeCacheManager getInstance() {
    return instance;
  }

  private static final int maxCachesToKeep = new NodeCacheMaxCachesProp().getValue();

  private final List<NodeCache> cacheOrder = new ArrayList<>();

  private final Map<Path,WeakReference<NodeCache>> cachesByPath = new HashMap<>();

  public synchronized NodeCache getNodeCache(Path path) {
    final WeakReference<NodeCache> wr = cachesByPath.get(path);
    NodeCache cache = wr != null ? wr.get() : null;
    if (cache == null) {
      cache = new NodeCache(path);
      cachesByPath.put(path, new WeakReference<>(cache));
      log.debug("Setting up node cache "+Environment.describe(cache)+" for '"+path+"'");
    }
    log.debug("Using node cache "+Environment.describe(cache)+" for '"+path+"'");
    // Removing before re-adding moves an existing cache to the front, so the list holds each cache
    // once, newest first.
    cacheOrder.remove(cache);
    cacheOrder.add(0, cache);
    // a limit below 1 means no limit
    if (maxCachesToKeep >= 1) {
      if (cacheOrder.size() > maxCachesToKeep) {
        // Iterates a copy because removing from cacheOrder while walking its subList view would
        // throw ConcurrentModificationException. Example: with a limit of 2 and order [C, B, A], A
        // is dropped.
        for (NodeCache old : new ArrayList<>(cacheOrder.subList(maxCachesToKeep, cacheOrder.size()))) {
          final Path p = old.getDirectory();
          log.debug("Disposing node cache "+Environment.describe(old)+" for '"+p+"'");
          cacheOrder.remove(old);
        }
      }
    }
    return cache;
  }
}
