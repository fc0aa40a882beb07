package norterex;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;

class NameFilterFunction extends TextFilter {
    final FileListView view;

    NameFilterFunction(FileListView view, boolean enabled) {
        super(enabled);
        this.view = view;
    }

    @Override
    @NotNull
    public Predicate createPredicate(@NotNull String s) {
        Predicate predicate = Patterns.DEFAULT.createPattern(s);
        return predicate;
    }

    public String formatName(@NotNull FileEntry entry) {
        return entry.getFile().getName();
    }

    @Override
    public String formatName(@NotNull Object entry) {
        return this.formatName((FileEntry)entry);
    }
}
