/*
 * An IntProperty whose descriptor declares the process.timeout key: 5 to 3600 seconds, default
 * 300, with no restart needed.
 */
package norterex;

import com.miratra.q.core.prop.IntProperty;
import com.miratra.q.core.prop.QPropDescI;

class ProcessTimeoutProp extends @QPropDescI(key = "process.timeout", min = 5, max = 3600, def = 300, needsRestart = false, desc = "This value defines the time in seconds to wait for a command not producing any output to show a dialog for killing a possible hanging command.") IntProperty {
}
