package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Creates filters: the check actions that switch a file filter of the view options, the filter
 * of stored commit messages and the visibility filter of a blame view.
 */
final class FilterFactory {

    private FilterFactory() {
    }

    // ---- view option toggles -----------------------------------------------------------------

    @NotNull
    static ActionBase ignoredFilter(@NotNull ViewOptions options, @NotNull ToolbarBase toolbar, @NotNull FilterActions filters) {
        return new OptionToggle("Show Ignored Files", options::isShowIgnoredFiles, options::setShowIgnoredFiles, filters);
    }

    @NotNull
    static ActionBase renameSourceFilter(@NotNull ViewOptions options, @NotNull ToolbarBase toolbar, @NotNull FilterActions filters) {
        return new OptionToggle("Show Rename Sources", options::isShowRenameSources, options::setShowRenameSources, filters);
    }

    @NotNull
    static ActionBase recursiveFilter(@NotNull ViewOptions options, @NotNull ToolbarBase toolbar, @NotNull FilterActions filters) {
        return new OptionToggle("Recursive", options::isRecursive, options::setRecursive, filters);
    }

    @NotNull
    static ActionBase unchangedFilter(@NotNull ViewOptions options, @NotNull ToolbarBase toolbar, @NotNull FilterActions filters) {
        return new OptionToggle("Show Unchanged Files", options::isShowUnchangedFiles, options::setShowUnchangedFiles, filters);
    }

    @NotNull
    static ActionBase unversionedFilter(@NotNull ViewOptions options, @NotNull ToolbarBase toolbar, @NotNull FilterActions filters) {
        return new OptionToggle("Show Untracked Files", options::isShowUnversionedFiles, options::setShowUnversionedFiles, filters);
    }

    /**
     * A check action that shows and flips one view option; the file list shows its files again.
     */
    private static final class OptionToggle extends ActionBase {
        private final BooleanSupplier getter;
        private final Consumer<Boolean> setter;
        private final FilterActions filters;

        OptionToggle(@NotNull String text, @NotNull BooleanSupplier getter, @NotNull Consumer<Boolean> setter, @NotNull FilterActions filters) {
            super(text);
            this.getter = getter;
            this.setter = setter;
            this.filters = filters;
            setCheckable(true);
            setChecked(getter.getAsBoolean());
        }

        @Override
        protected void execute() {
            final boolean value = !getter.getAsBoolean();
            setter.accept(value);
            setChecked(value);
            filters.getModel().refreshView();
        }
    }

    // ---- commit messages ---------------------------------------------------------------------

    /**
     * The filter of the messages offered for the root: messages with text; without a root none.
     */
    @NotNull
    static Predicate<String> createFilter(@Nullable FileNode root) {
        if (root == null) {
            return message -> false;
        }
        return message -> message != null && !message.trim().isEmpty();
    }

    /**
     * The message if the filter accepts it, else null.
     */
    @Nullable
    static String applyFilter(@NotNull String message, @Nullable Predicate filter) {
        return filter != null && filter.test(message) ? message : null;
    }

    // ---- blame -------------------------------------------------------------------------------

    /**
     * The visibility filter of a blame view: the source's filter, and with "hide whitespace
     * changes" of the configuration also hiding whitespace-only lines.
     */
    @NotNull
    static TreeFilterSource create(@NotNull TreeFilterSource source, @NotNull Configuration configuration, @NotNull DialogParent parent) {
        return item -> source.isVisible(item) && !(configuration.isIgnoreWhitespace() && item instanceof String && ((String) item).trim().isEmpty());
    }
}
