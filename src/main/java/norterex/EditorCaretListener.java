package norterex;

import org.jetbrains.annotations.NotNull;

public interface EditorCaretListener {

    /**
     * @param keepCaretInView whether the view should follow the caret
     */
    void caretChanged(@NotNull TextEditorBase editor, boolean keepCaretInView);
}
