package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A menu entry bound to a chooser item: on each update it is enabled when it accepts the item,
 * and then takes its value from it.
 */
abstract class ItemBase extends ActionBase {
    @NotNull
    private final ChooserItem item;

    protected ItemBase(@NotNull ChooserItem item) {
        super("");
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
    @Override
    public void update() {
        final boolean accepted = acceptsObject(item);
        setEnabled(accepted);
        if (accepted) {
            applyValue(item);
        }
    }

    @NotNull
    public ChooserItem getItem() {
        return item;
    }
}
