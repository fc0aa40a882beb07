package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * An item of a tree table for one value.
 */
public class TreeTableItem extends AbstractTreeTableItem {

    public TreeTableItem(@Nullable Object value) {
        super(value);
    }
}
