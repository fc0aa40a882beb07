/*
 * Integer setting, default 10000 and at least 1, that caps how many lines OutputBuffer keeps for
 * later display.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescI;

class MaxCachedLinesOption extends com.miratra.q.core.prop.@QPropDescI(key = "output.maxCachedLines", def = 10000, min = 1, needsRestart = false, desc = "The amount of output lines which will be cached during execution of the command, to be displayed in the Output dialog afterwards.") IntProperty {}
