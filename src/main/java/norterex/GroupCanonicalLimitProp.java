/*
 * Declares the integer property type for the group canonical limit, annotated with its key, a
 * default of 10 and no restart needed.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class GroupCanonicalLimitProp extends @QPropDescI( key = "taggrouping.groupCanonicalLimit", def = 10, needsRestart = false, desc = "When mapping refs of a group, this limits the amount of 'concurrent' refs to be managed. Using high values in combination with specific repository structures may become inefficient." ) IntProperty
{
}
