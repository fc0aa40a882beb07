/*
 * A text column titled "Relative Directory" that shows each file row's path within the repository,
 * cut at the end when the text is too long.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class RelativeDirectoryColumn extends TextValueColumn {
    public RelativeDirectoryColumn() {
        super("Relative Directory");
        setTruncator(TextTruncator.END);
    }

    @Nullable
    @SuppressWarnings("NullableProblems")
    protected String relativeDirectory(@NotNull FileRow finalDataBundle) {
        // The entry's path goes through Assertions.check before its unrooted path is read.
        return Assertions.check(finalDataBundle.getEntry().getPath()).getUnrootedPath();
    }

    @Nullable
    @Override
    protected String getText(@NotNull final Object data) {
        // Cells must hold FileRow values; any other type makes the cast throw ClassCastException.
        return relativeDirectory((FileRow) data);
    }
}
