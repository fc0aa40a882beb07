package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A group of refs in a result batch.
 */
public interface ResultGroup {

    /**
     * All refs of the group, in order.
     */
    @NotNull
    List getItems();
}
