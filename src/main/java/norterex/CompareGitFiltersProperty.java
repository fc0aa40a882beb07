/*
 * Declares the Boolean setting compare.applyGitFilters, defaulting to true with no restart needed,
 * entirely through its type annotation.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

class CompareGitFiltersProperty
   extends com.miratra.q.core.prop.@QPropDescB( key = "compare.applyGitFilters", def = true, needsRestart = false, desc = "Set to `false` to skip Git filters (like LFS or git-crypt) for NorteRex's internal compare\\/diff. Note that skipping filters makes only sense for performance reasons. For external diff tools, filters will always be applied." ) BooleanProperty
{
}
