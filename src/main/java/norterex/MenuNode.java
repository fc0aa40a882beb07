package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * An action that opens a menu of further actions.
 */
public class MenuNode extends ActionBase {
    private final List<ActionBase> items = new ArrayList<>();

    public MenuNode(@NotNull String text) {
        super(text);
    }

    public void add(@NotNull ActionBase item) {
        items.add(item);
    }

    @NotNull
    public List<ActionBase> getItems() {
        return Collections.unmodifiableList(items);
    }

    /** A menu node has no action of its own; choosing it shows its items. */
    @Override
    protected void execute() {
    }
}
