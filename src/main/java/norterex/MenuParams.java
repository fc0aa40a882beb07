package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What fills the named sections of a menu bar when it is shown, e.g. "tools": each filler is a
 * consumer of a {@link MenuShowEvent} that gives the SWT menu the section lies in.
 */
public final class MenuParams {

    private final Map<String, Consumer> fillers = new HashMap<>();

    /**
     * Sets the filler of the section; a filler set before under the same name is replaced.
     */
    public void put(@NotNull String section, @NotNull Consumer filler) {
        fillers.put(section, filler);
    }

    @Nullable
    public Consumer get(@NotNull String section) {
        return fillers.get(section);
    }
}
