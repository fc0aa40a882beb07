package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A single-line text editor whose text can be read and partly selected.
 */
public interface TextFieldEditor extends Editor {

    @Nullable
    String getText();

    /**
     * Selects the characters from start (inclusive) to end (exclusive).
     */
    void select(int start, int end);
}
