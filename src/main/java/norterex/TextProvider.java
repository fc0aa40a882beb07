package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The text of table rows for copying and tooltips: the row data's own text.
 */
public class TextProvider {

    @NotNull
    public String getText(@Nullable Object row) {
        return row != null ? String.valueOf(row) : "";
    }
}
