/*
 * Told after a text editor scrolled; the editor is passed in.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface EditorScrollListener {

    void scrolled(@NotNull TextEditorBase editor);
}
