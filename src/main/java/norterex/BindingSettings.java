package norterex;

/**
 * How TreeBinder binds a tree: whether rows show tooltips.
 */
public final class BindingSettings {
    private static final BindingSettings DEFAULTS = new BindingSettings(true);

    private final boolean tooltips;

    private BindingSettings(boolean tooltips) {
        this.tooltips = tooltips;
    }

    public static BindingSettings defaults() {
        return DEFAULTS;
    }

    public boolean isTooltips() {
        return tooltips;
    }
}
