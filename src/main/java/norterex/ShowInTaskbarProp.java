/*
 * Declares the boolean property progress.showInTaskbar, default true, which decides whether
 * progress is mirrored in the task bar.
 */
package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

class ShowInTaskbarProp extends @QPropDescB(key = "progress.showInTaskbar", def = true, desc = "This option configures whether the status bar's progress also is replicated in the task bar.") BooleanProperty {
}
