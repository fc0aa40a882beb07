/*
 * Lets callers register one filler per section id, and runs only the filler for the asked section
 * when a menu shows.
 */
package norterex;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Contribution made of one filler per section id.
 */
public final class MenuContributions implements MenuContribution {
    private final Map<String, Consumer<MenuSection>> fillers = new LinkedHashMap<>();

    public void add(@NotNull String sectionId, @NotNull Consumer<MenuSection> filler) {
        // A second filler for the same id replaces the first, and ids keep their first insertion
        // order.
        fillers.put(sectionId, filler);
    }

    @Override
    public void fill(@NotNull String sectionId, @NotNull MenuSection section) {
        Consumer<MenuSection> filler = fillers.get(sectionId);
        if (filler != null) {
            filler.accept(section);
        }
    }
}
