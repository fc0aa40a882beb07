package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The text of an editor as lines, each with the separator that ends it.
 */
public interface TextDocument {

    int getLineCount();

    /** The line's text without its separator. */
    @NotNull
    String getLine(int index);

    /** The separator that ends the line; "" for the last line. */
    @NotNull
    String getLineSeparator(int index);

    /** The dictionary the document's spelling is checked with; null when it offers none. */
    @Nullable
    SpellCheckDictionary supplySpellCheck();
}
