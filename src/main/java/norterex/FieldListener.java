package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Handles clicks on the links of a text field, written as "[kind target]" in its text. This one
 * ignores them; {@link LinkRegistry} dispatches them by kind.
 */
public class FieldListener {

    /**
     * Called with the text inside the brackets of the clicked link.
     */
    public void linkClicked(@NotNull String link) {
    }
}
