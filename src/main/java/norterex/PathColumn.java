/*
 * Path column for comment rows: draws the formatted repository path, followed for Replyable items
 * by a dimmed ":line" suffix, and orders rows by path, then path string, then line.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Basic implementation of {@link FileTable} column
 * with sorting {@link #compare}
 */
final class PathColumn extends TableColumnBase {
    public PathColumn() {
        super("Path");
    }

    @Override
    public void renderCell(@NotNull CommentItem item, @NotNull Renderer writer) {
        RepoPath path = item.getPath();
        // A row without a path gets an empty cell.
        if (path == null) {
            return;
        }

        writer.write(PathFormatter.format(path));
        if (item instanceof Replyable) {
            writer.write(":" + ((Replyable) item).getLineNumber(), new Style("table.auxiliary.foregroundDark"));
        }
    }

    @Override
    public int compare(@NotNull CommentItem o1, @NotNull CommentItem o2, boolean reverse) {
        RepoPath path1 = o1.getPath();
        RepoPath path2 = o2.getPath();

        int result = Comparators.applyOrder(Comparators.compare(path1, path2), reverse);
        // Once either path is null, the first comparison's result is final and the string and line
        // steps are skipped.
        if (path1 == null || path2 == null || result != 0) {
            return result;
        }

        result = Comparators.applyOrder(Comparators.compare(path1.getPath(), path2.getPath()), reverse);
        if (result != 0) {
            return result;
        }

        int index1 = o1 instanceof Replyable ? ((Replyable) o1).getLineNumber() : -1;
        int index2 = o2 instanceof Replyable ? ((Replyable) o2).getLineNumber() : -1;

        result = Comparators.applyOrder(Comparators.compare(index1, index2), reverse);
        return result;
    }
}
