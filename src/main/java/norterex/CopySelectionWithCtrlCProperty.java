package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

/**
 * Whether Ctrl+C (Cmd+C) copies the selected rows of tables; on by default.
 */
@QPropDescB(
    key = "table.copySelectionWithCtrlC",
    def = true,
    desc = "This option defines whether Ctrl+C or Cmd+C is used for copying selected rows for all table controls."
)
final class CopySelectionWithCtrlCProperty extends BooleanProperty {
}
