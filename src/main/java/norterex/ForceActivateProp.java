/*
 * Defines the boolean setting under key window.forceActive, default false. AppWindow.open reads it
 * to decide whether to force-activate every newly opened window.
 */
package norterex;

import com.miratra.q.core.prop.QPropBool;
import com.miratra.q.core.prop.QPropDescB;

class ForceActivateProp extends @QPropDescB(key = "window.forceActive", def = false, needsRestart = false, alternates = "forceActive.window", desc = "Determines whether a new window should be forced to get activated. On certain Linux systems this seems to be necessary, because otherwise it won't get activated automatically.") QPropBool
{

}
