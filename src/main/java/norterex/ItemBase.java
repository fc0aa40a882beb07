package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An entry bound to a chooser item: on each update it is enabled when it accepts the item, and
 * then takes its value from it.
 */
abstract class ItemBase {
    @NotNull
    private final ChooserItem item;
    private String text = "";
    private boolean enabled;

    protected ItemBase(@NotNull ChooserItem item) {
        this.item = item;
    }

    protected abstract void applyValue(@NotNull Object obj);

    protected abstract boolean acceptsObject(@NotNull Object obj);

    protected boolean accepts(@NotNull ChooserItem item) {
        return !item.isDisposed();
    }

    /**
     * Re-reads the chooser item.
     */
    public void update() {
        enabled = acceptsObject(item);
        if (enabled) {
            applyValue(item);
        }
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @NotNull
    public ChooserItem getItem() {
        return item;
    }
}
