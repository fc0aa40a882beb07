package norterex;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Actions and their texts: the fixed English labels and tooltips of the compare views' navigation
 * and display actions, the show-flag toggles of a file list, and (as an instance) the key strokes
 * the user set for the main window's actions instead of their defaults.
 */
public final class ActionFactory {
    @NotNull
    private final AcceleratorMap accelerators;

    /**
     * @param accelerators where the user's key strokes are kept
     */
    public ActionFactory(@NotNull AcceleratorMap accelerators) {
        this.accelerators = accelerators;
    }

    /**
     * The key stroke of the action: the one the user set (null when the user removed it), else the
     * default binding.
     */
    @Nullable
    public KeystrokeBinding create(@NotNull Action action, @Nullable KeystrokeBinding defaultBinding) {
        final Map<Action, KeystrokeBinding> overrides = accelerators.getAll();
        return overrides.containsKey(action) ? overrides.get(action) : defaultBinding;
    }

    /**
     * Stores the key strokes that differ from the defaults; they replace all stored before, so an
     * action missing from the map is back at its default.
     */
    public void save(@NotNull Map<Action, KeystrokeBinding> overrides) {
        accelerators.replaceAll(overrides);
    }

    public static String previousChangeLabel() {
        return "Previous Change";
    }

    public static String previousChangeTooltip() {
        return "Go to the previous change";
    }

    public static String nextChangeLabel() {
        return "Next Change";
    }

    public static String nextChangeTooltip() {
        return "Go to the next change";
    }

    public static String compactDisplayLabel() {
        return "Compact Display";
    }

    public static String showCurrentLineLabel() {
        return "Show Current Line";
    }

    // The file list's show-flag toggles, in the order its menu lists them.

    @NotNull
    static ActionBase createFirst(@NotNull Labels files, @NotNull ChangeNotifier notifier) {
        return new ShowToggle("Show Unchanged Files", "If selected, unchanged files will be shown.",
                files::getShowUnchanged, files::setShowUnchanged, notifier);
    }

    @NotNull
    static ActionBase createSecond(@NotNull Labels files, @NotNull ChangeNotifier notifier) {
        return new ShowToggle("Show Assumed Unchanged Files", "If selected, files marked as assumed unchanged will be shown.",
                files::getShowUnchangedAssumed, files::setShowUnchangedAssumed, notifier);
    }

    @NotNull
    static ActionBase createThird(@NotNull Labels files, @NotNull ChangeNotifier notifier) {
        return new ShowToggle("Show Untracked Files", "If selected, untracked files will be shown.",
                files::getShowUnversioned, files::setShowUnversioned, notifier);
    }

    @NotNull
    static ActionBase createFourth(@NotNull Labels files, @NotNull ChangeNotifier notifier) {
        return new ShowToggle("Show Ignored Files", "If selected, ignored files will be shown.",
                files::getShowIgnored, files::setShowIgnored, notifier);
    }

    @NotNull
    static ActionBase createFifth(@NotNull Labels files, @NotNull ChangeNotifier notifier) {
        return new ShowToggle("Show Rename Sources", "If selected, the sources of renamed files will be shown.",
                files::getShowRenameSources, files::setShowRenameSources, notifier);
    }

    @NotNull
    static ActionBase createSixth(@NotNull Labels files, @NotNull ChangeNotifier notifier) {
        return new ShowToggle("Show Skipped Files", "If selected, files marked as skip-worktree will be shown.",
                files::getShowSkipped, files::setShowSkipped, notifier);
    }

    /**
     * Checkable action tied to one show flag of the file list; it follows the flag through the
     * change notifier.
     */
    private static final class ShowToggle extends ActionBase {
        @NotNull
        private final Supplier<Boolean> getter;
        @NotNull
        private final Consumer<Boolean> setter;

        ShowToggle(@NotNull String text, @NotNull String toolTip, @NotNull Supplier<Boolean> getter, @NotNull Consumer<Boolean> setter,
                   @NotNull ChangeNotifier notifier) {
            this.getter = getter;
            this.setter = setter;
            setText(text);
            setToolTip(toolTip);
            setCheckable(true);
            refresh();
            notifier.addListener(changed -> refresh());
        }

        @Override
        protected boolean isDisabled() {
            return false;
        }

        @Override
        protected void execute() {
            setter.accept(!getter.get());
            refresh();
        }

        @Override
        protected void refresh() {
            setSelected(getter.get());
        }
    }
}
