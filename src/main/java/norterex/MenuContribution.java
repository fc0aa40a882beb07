package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Fills named sections of a menu when the menu is shown.
 */
public interface MenuContribution {
    /**
     * Fills the section with the given id; sections this contribution does not know stay
     * unchanged.
     */
    void fill(@NotNull String sectionId, @NotNull MenuSection section);
}
