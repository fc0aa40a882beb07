package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The decorators that fill in the columns of the repositories table, in the order they were
 * added; later decorators may overwrite what earlier ones wrote.
 */
public final class RepositoryTableModel extends OpenRootRegistry {

    private final List<Object> decorators = new ArrayList<>();

    public void add(@NotNull Object decorator) {
        decorators.add(decorator);
    }

    @NotNull
    public List<Object> getDecorators() {
        return Collections.unmodifiableList(decorators);
    }
}
