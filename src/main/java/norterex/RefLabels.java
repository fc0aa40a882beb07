package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The labels under which refs are shown.
 */
public final class RefLabels {
    private RefLabels() {
    }

    /**
     * One label entry for each ref item, so its label width can be measured.
     *
     * @param state the state of the refs the items belong to
     */
    @NotNull
    public static List<LabelEntry> createEntries(@NotNull List items, @NotNull RefState state) {
        final List<LabelEntry> entries = new ArrayList<>(items.size());
        for (Object item : items) {
            entries.add(new LabelEntry(item, labelOf(item), false));
        }
        return entries;
    }

    /** The names of the refs, in the same order. */
    @NotNull
    public static List<String> of(@Nullable List<CommitRowRef> refs) {
        final List<String> labels = new ArrayList<>();
        if (refs != null) {
            for (CommitRowRef ref : refs) {
                labels.add(ref.getName());
            }
        }
        return labels;
    }

    @NotNull
    private static String labelOf(@NotNull Object item) {
        return item instanceof StyleKey ? ((StyleKey) item).getLabel() : String.valueOf(item);
    }
}
