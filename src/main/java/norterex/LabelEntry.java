package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The label of one ref item, kept so the width of ref labels can be measured once.
 */
public final class LabelEntry {

    @NotNull
    final Object item;
    @NotNull
    final String label;
    /**
     * Whether the item stands for further refs not shown.
     */
    final boolean placeholder;

    public LabelEntry(@NotNull Object item, @NotNull String label, boolean placeholder) {
        this.item = item;
        this.label = label;
        this.placeholder = placeholder;
    }

    @Override
    public String toString() {
        return label;
    }
}
