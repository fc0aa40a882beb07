package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * This {@link TableColumn} fills its cells through {@link AsyncRunner}, delegating to {@link #renderCell}.
 */
abstract class TableColumnBase extends TableColumn<CommentItem> {
    protected abstract void renderCell(@NotNull CommentItem item, @NotNull Renderer writer);

    protected TableColumnBase(String title) {
        super(title);
    }

    @Override
    protected final void fillCell(@NotNull CommentItem item, @NotNull Renderer writer) {
        // Every cell goes through AsyncRunner so subclasses never write to the renderer directly;
        // renderCell receives the runner's writer, not the original one.
        AsyncRunner.run((it) -> renderCell(item, it), item, writer);
    }
}
