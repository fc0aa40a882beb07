package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Additional labels other views put into a status bar. Labels registered before the bar exists are
 * created when the bar is built.
 */
public final class StatusBarItems {
    private final List<Item> items = new ArrayList<>();

    /**
     * Registers a label by its sample text and tool tip; the label is available once the bar was
     * built.
     */
    @NotNull
    public synchronized Item add(@NotNull String sampleText, @Nullable String toolTip) {
        Item item = new Item(sampleText, toolTip);
        items.add(item);
        return item;
    }

    public synchronized void addTo(@NotNull StatusBarBuilder builder) {
        for (Item item : items) {
            item.label = builder.addLabel(item.sampleText, item.toolTip);
        }
    }

    public static final class Item {
        @NotNull
        private final String sampleText;
        @Nullable
        private final String toolTip;
        @Nullable
        private StatusLabel label;

        private Item(@NotNull String sampleText, @Nullable String toolTip) {
            this.sampleText = sampleText;
            this.toolTip = toolTip;
        }

        /**
         * Null until the status bar was built.
         */
        @Nullable
        public StatusLabel getLabel() {
            return label;
        }
    }
}
