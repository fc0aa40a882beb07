package norterex;

/**
 * Base of a holder of several settings files. The stores it creates report changes to
 * changeListener; sync reads all of them again or writes the changed ones.
 */
public abstract class SettingsBase {
    private volatile boolean changed;

    /** Handed to every store; marks the settings as changed. */
    protected final SettingsChangeListener changeListener = () -> changed = true;

    /**
     * Reads (store false) or writes (store true) every settings file, in a fixed order.
     */
    protected abstract void sync(boolean store);

    /**
     * Reads every settings file again, e.g. after all stores were created.
     */
    protected final void loadAll() {
        sync(false);
    }

    /**
     * Reads the settings files again (reload) or writes the settings (otherwise).
     */
    public final void initialize(boolean reload) {
        sync(!reload);
        if (!reload) {
            changed = false;
        }
    }

    /**
     * Whether a setting changed since the settings were last written by initialize.
     */
    public final boolean isChanged() {
        return changed;
    }
}
