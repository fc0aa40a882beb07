package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A single text editor of a dialog.
 */
public interface TextInput extends Editor {

    /**
     * @param trimmed  whether the text is read without leading and trailing white space
     * @param required whether an empty text is an error
     */
    void configure(boolean trimmed, boolean required);

    /** The text as entered, null when it is empty. */
    @Nullable
    String getText();

    /** The text, null when it is empty. */
    @Nullable
    String getValue();

    void setText(@Nullable String text);

    void addToFocusGroup(@NotNull TabOrderGroup focusGroup);
}
