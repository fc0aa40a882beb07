package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Option read by key; when false, the internal compare reads file contents without running the
 * Git filters.
 */
class ApplyGitFiltersProperty extends @QPropDescB(key = "compare.applyGitFilters", def = true, needsRestart = false, desc = "Set to `false` to skip Git filters (like LFS or git-crypt) for NorteRex's internal compare\\/diff. Note that skipping filters makes only sense for performance reasons. For external diff tools, filters will always be applied.") BooleanProperty {
}
