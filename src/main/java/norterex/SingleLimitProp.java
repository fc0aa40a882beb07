/*
 * Declares the integer property type for the single-ref limit, annotated with its key, a default
 * of 100 and no restart needed.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class SingleLimitProp extends @QPropDescI( key = "taggrouping.singleLimit", def = 100, needsRestart = false, desc = "When mapping refs, this limits the amount of 'concurrent' refs to be managed. Using high values in combination with specific repository structures may become inefficient." ) IntProperty
{
}
