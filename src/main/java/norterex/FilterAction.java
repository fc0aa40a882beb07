package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sets the filter of a blame view's source, which lays the view out again.
 */
final class FilterAction implements Runnable {
    @NotNull
    private final BlamePositionTable view;
    @Nullable
    private final BlameFilter filter;

    FilterAction(@NotNull BlamePositionTable view, @Nullable BlameFilter filter) {
        this.view = view;
        this.filter = filter;
    }

    @Override
    public void run() {
        view.sourceModel.setFilter(filter);
    }
}
