/*
 * Declares the boolean property repositories.sortFavoritesFirst, default true, which
 * RepositoryComparator reads to decide whether favorites sort ahead.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class RepositorySortFavoritesFirstProp extends @QPropDescB(key = "repositories.sortFavoritesFirst", def = true, desc = "By default repositories marked as favorites are shown before groups and other repositories. To sort favorite repositories like non-favorite repositories, set this option to `false`.") BooleanProperty {
}
