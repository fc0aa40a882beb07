package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the tooltip text of a table row.
 */
public interface RowTooltipProvider {

    @Nullable
    String getTooltip(@NotNull Object row);
}
