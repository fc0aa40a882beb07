package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told when the value of an editor changed.
 */
@FunctionalInterface
public interface EditorListener {

    void editorChanged(@NotNull Editor editor);
}
