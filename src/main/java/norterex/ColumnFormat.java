package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The columns of the repositories table of a view: name, path, branch and the state column that
 * shows when a repository is busy.
 */
public final class ColumnFormat {

    private final List<ColumnSpec> columns = new ArrayList<>();

    /**
     * Sets up the columns for the view; the table of that view shows them.
     */
    public void setFormat(@NotNull ProjectView view) {
        columns.clear();
        columns.addAll(Arrays.asList(
                new ColumnSpec("Name", 30),
                new ColumnSpec("Path", 40),
                new ColumnSpec("Branch", 20),
                new ColumnSpec("State", 10)));
    }

    @NotNull
    public ColumnSpec get(int index) {
        return columns.get(index);
    }
}
