/*
 * Date column for comment rows: it gives each item's date to ValueColumn together with the
 * LastChangedProvider, and writes the display string it receives through AsyncRunner.
 */
package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DateColumn extends ValueColumn<CommentItem> {
    public DateColumn(@NotNull LastChangedProvider lastChanged) {
        super("Date", lastChanged);
    }

    @Override
    protected void fillCellWith(@NotNull String display, @NotNull CommentItem item, @NotNull Renderer writer) {
        AsyncRunner.run((it) -> it.write(display), item, writer);
    }

    @Override
    @Nullable
    protected Date getDate(@NotNull CommentItem item) {
        return item.getDate();
    }
}
