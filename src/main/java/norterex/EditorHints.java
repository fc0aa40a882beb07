package norterex;

import java.util.regex.Pattern;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The explanation of an editor, shown as the tool tip of its controls. A formatted text may
 * mark code with `back quotes`, emphasis with *stars* or /slashes/ and escape characters with a
 * backslash; the markers are not shown.
 */
public final class EditorHints {

    private static final Pattern MARKERS = Pattern.compile("(?<!\\\\)[`*]|(?<![\\\\<\\w])/(?=\\S)|(?<=\\S)(?<!\\\\)/(?![\\w>])");
    private static final Pattern ESCAPES = Pattern.compile("\\\\(.)");

    private final boolean formatted;
    @Nullable
    private String text;
    @Nullable
    private Control[] controls;

    public EditorHints(boolean formatted) {
        this.formatted = formatted;
    }

    public void setText(@Nullable String text) {
        this.text = text;
        apply();
    }

    /** The text as shown, without formatting markers. */
    @Nullable
    public String getDisplayText() {
        if (text == null || !formatted) {
            return text;
        }
        return ESCAPES.matcher(MARKERS.matcher(text).replaceAll("")).replaceAll("$1");
    }

    /** Shows the hint at the controls of an editor. */
    void attach(@NotNull Control... controls) {
        this.controls = controls;
        apply();
    }

    private void apply() {
        if (controls == null) {
            return;
        }
        final String shown = getDisplayText();
        for (Control control : controls) {
            if (!control.isDisposed()) {
                control.setToolTipText(shown);
            }
        }
    }
}
