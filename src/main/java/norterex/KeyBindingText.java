package norterex;

import org.eclipse.swt.widgets.Event;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A text control with key bindings of its own beyond those of the StyledText.
 */
public interface KeyBindingText {
    /**
     * The command the text binds to the key of the event, or null.
     */
    @Nullable
    Action findKeyBinding(@NotNull Event event);
}
