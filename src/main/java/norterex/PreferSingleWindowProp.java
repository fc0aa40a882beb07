package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

/**
 * The "open.preferSingleWindow" setting. The description at the place it is created is a type
 * annotation of that expression, which reflection cannot read, so the class carries it as well.
 */
final class PreferSingleWindowProp extends @QPropDescB(key = "open.preferSingleWindow", def = false, needsRestart = false,
        desc = "If `true`, when launching a second instance with a repository path, it should be opened in the first found non-processing window instead of opening a new one.") BooleanProperty {
}
