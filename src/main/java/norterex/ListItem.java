package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * One entry holding a list of items, e.g. all line comments of a commit shown below its file
 * review items.
 */
public final class ListItem {
    private final List items;

    public ListItem(@NotNull List items) {
        this.items = new ArrayList(items);
    }

    @NotNull
    public List getItems() {
        return Collections.unmodifiableList(items);
    }
}
