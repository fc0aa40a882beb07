package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The changes selected in a view, in selection order.
 */
public final class FileChangeList {

    public static final FileChangeList EMPTY = new FileChangeList(Collections.emptyList());

    @NotNull
    private final List changes;

    public FileChangeList(@NotNull List changes) {
        this.changes = Collections.unmodifiableList(new ArrayList(changes));
    }

    @NotNull
    public Collection getSelectedChanges() {
        return changes;
    }
}
