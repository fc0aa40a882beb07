package norterex;

import com.miratra.q.core.prop.BooleanProperty;
import com.miratra.q.core.prop.QPropDescB;

/**
 * System property "textEditors.syntaxHighlighting", true by default.
 */
final class SyntaxHighlightingProperty extends @QPropDescB(key = "textEditors.syntaxHighlighting", def = true,
        desc = "If `true`, text editors try to show syntax highlighting according to the file name and the configured patterns.") BooleanProperty {
}
