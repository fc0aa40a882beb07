package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The item an action is asked about, such as the selected commit.
 */
public interface SelectionEntry {

    @Nullable
    Object getItem();
}
