/*
 * Integer setting repositories.maxCount, default 5 and at most 50, which RepositoryMenu reads once
 * as its menu cap.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;

class MaxRepositoriesProp extends com.miratra.q.core.prop.@QPropDescI(key = "repositories.maxCount", max = 50, def = 5, needsRestart = false, desc = "The amount of repositories shown in the Repositories popup menu.") IntProperty {
}
