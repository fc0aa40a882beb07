/*
 * Integer setting, at least 1 and 100 by default, for how many lines OutputBlock keeps per
 * command; no restart is needed.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class OutputMaxLinesProperty extends @QPropDescI(key = "output.view.maxDisplayedLines", def = 100, min = 1, needsRestart = false, desc = "The number of lines per command which should be displayed in the Output view.") IntProperty {
}
