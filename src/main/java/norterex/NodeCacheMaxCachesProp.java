/*
 * Declares the integer property that NodeCacheManager reads once when its class loads; the default
 * 0, like any value below 1, leaves the number of kept caches unbounded.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;

@QPropDescI(
    key = "nodecache.maxCachesToKeepInMemory",
    def = 0,
    desc = "Specifies the maximum number of node caches (used by Log-related operations) to keep in memory (`0` denotes no limit)\n\n" +

      "Usually it will be fine to keep all node caches in memory as they do not consume a significant amount of RAM (compared to the rest of NorteRex). " +
      "If you are working with multiple huge repositories, it may make sense to lower the limit."
)
class NodeCacheMaxCachesProp extends com.miratra.q.core.prop.IntProperty {

}
