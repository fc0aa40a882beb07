/*
 * Wraps an optional log item as a list of one or zero items. EMPTY is the shared instance built
 * from null.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.Nullable;

public class OptionalSingletonList extends LogItemList {
    public static final OptionalSingletonList EMPTY = new OptionalSingletonList(null);

    public OptionalSingletonList(@Nullable LogItem item) {
        super(item != null ? Collections.singletonList(item) : Collections.emptyList());
    }
}
