package norterex;

import com.miratra.q.core.prop.BooleanProperty;

/**
 * The "open.preferSingleWindow" setting; its key, default and description are given where it is
 * created.
 */
final class PreferSingleWindowProp extends BooleanProperty {
}
