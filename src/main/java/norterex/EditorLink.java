package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An editor whose enabled state follows another editor, see {@link EditorLinks}.
 */
public final class EditorLink {

    private final Editor editor;

    EditorLink(@NotNull Editor editor) {
        this.editor = editor;
    }

    void apply(boolean enabled) {
        editor.setEnabled(enabled);
    }
}
