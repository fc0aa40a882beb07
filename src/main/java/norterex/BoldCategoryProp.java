/*
 * Boolean setting, true by default, that decides whether category nodes in the branches tree are
 * drawn bold.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class BoldCategoryProp extends @QPropDescB(key = "branches.showCategoryBold", def = true, desc = "This defines whether the category nodes in the Branches view are shown in bold.") BooleanProperty {
}
