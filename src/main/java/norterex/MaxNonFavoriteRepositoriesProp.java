/*
 * Integer setting repositories.maxNonFavorite, default 5 and at most 50, which RepositoryMenu
 * reads once as its non-favorite cap.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;

class MaxNonFavoriteRepositoriesProp extends com.miratra.q.core.prop.@QPropDescI(key = "repositories.maxNonFavorite", max = 50, def = 5, needsRestart = false, desc = "The amount of non-favorite repositories shown in the welcome dialog and the Repositories popup menu.") IntProperty {
}
