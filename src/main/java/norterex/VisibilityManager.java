package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows or hides one section of a section layout.
 */
public final class VisibilityManager {
    private final SectionLayout layout;
    private final int index;

    VisibilityManager(@NotNull SectionLayout layout, int index) {
        this.layout = layout;
        this.index = index;
    }

    /**
     * The section is hidden while collapsed is set.
     */
    public void update(boolean collapsed) {
        layout.setVisible(index, !collapsed);
    }
}
