package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Whether tables scroll to the selection, e.g. after resorting; on by default.
 */
@QPropDescB(
    key = "table.scrollToSelection",
    def = true,
    needsRestart = false,
    desc = "By default, the table scrolls to selection, e.g. after resorting. To disable that behavior, set this option to `false`."
)
final class ScrollToSelectionProperty extends BooleanProperty {
}
