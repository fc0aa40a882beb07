package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Supplies the title of a window or tab, which may change over time.
 */
public interface TitleSupplier {

    @Nullable
    String get();
}
