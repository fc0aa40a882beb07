/*
 * Integer setting for the age in minutes after which output blocks count as old. It is at most
 * 10080, defaults to 60, and 0 turns automatic clearing off.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class AutoCleanAgeProperty extends @QPropDescI(key = "output.autoCleanAgeMinutes", max = 10080, def = 60, desc = "The age of output messages that should be considered as too old, so they may be cleared. Set to `0` to disable automatic clearing.") IntProperty {
}
