package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The mutable look of a rendered cell: the decoration drawn in it and whether the row is
 * emphasized.
 */
public final class CellStyle {

    @Nullable
    private EventHandler eventHandler;
    private boolean enabled;

    @Nullable
    public EventHandler getEventHandler() {
        return eventHandler;
    }

    public void setEventHandler(@Nullable EventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
