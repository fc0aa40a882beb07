package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The commands of the compare views: moving between changes, the view options and the options
 * of the line comparison. They are entered into the action table under a group, listed in menus
 * and bound to the actions of one view.
 */
public final class CompareActions {

    public static final Action PREVIOUS_CHANGE = Action.create("comparePreviousChange");
    public static final Action NEXT_CHANGE = Action.create("compareNextChange");
    public static final Action SHOW_CURRENT_LINE = Action.create("compareShowCurrentLine");
    public static final Action UNIFIED_SCROLL_BAR = Action.create("compareUnifiedScrollBar");
    public static final Action IGNORE_WHITESPACE = Action.create("compareIgnoreWhitespace");
    public static final Action IGNORE_CASE_CHANGES = Action.create("compareIgnoreCaseChanges");

    private static final String UNIFIED_SCROLL_BAR_LABEL = "Show Changes of Both Sides in the Scroll Bar";

    private CompareActions() {
    }

    public static void registerNavigation(@NotNull String group, @NotNull ActionTable table) {
        table.add(PREVIOUS_CHANGE, ActionFactory.previousChangeLabel()).setGroup(group);
        table.add(NEXT_CHANGE, ActionFactory.nextChangeLabel()).setGroup(group);
    }

    public static void registerView(@NotNull String group, @NotNull ActionTable table) {
        table.add(UNIFIED_SCROLL_BAR, UNIFIED_SCROLL_BAR_LABEL).setGroup(group);
    }

    public static void registerOptions(@NotNull String group, @NotNull ActionTable table) {
        table.add(IGNORE_WHITESPACE, CompareLabels.ignoreAllWhitespace()).setGroup(group);
        table.add(IGNORE_CASE_CHANGES, CompareLabels.ignoreCaseChange()).setGroup(group);
    }

    /** Lists the comparison options in the menu. */
    public static void registerOptions(@NotNull Menu menu, @NotNull ActionRegistry actions) {
        menu.addItem(IGNORE_WHITESPACE, CompareLabels.ignoreAllWhitespace(), actions);
        menu.addItem(IGNORE_CASE_CHANGES, CompareLabels.ignoreCaseChange(), actions);
    }

    /** Binds the comparison options to the settings of the view. */
    public static void bindOptions(@NotNull FileViewBase viewer, @NotNull CompareSettings settings, @NotNull ResultSink sink,
                                   @NotNull ExecutionContext context) {
        sink.register(IGNORE_WHITESPACE, new WhitespaceToggle(viewer, settings), context);
        sink.register(IGNORE_CASE_CHANGES, new SettingToggle(viewer, settings.getIgnoreCaseChangesOption()), context);
    }

    /** Binds the view options to the settings of the view. */
    public static void bindView(@NotNull FileViewBase viewer, @NotNull Holder<CompareSettings> settings, @NotNull DialogParent dialogParent,
                                @NotNull ResultSink sink, @NotNull ExecutionContext context) {
        sink.register(UNIFIED_SCROLL_BAR, new SettingToggle(viewer, settings.get().getUnifiedScrollBarVisibleOption()), context);
    }

    /** Switches a boolean compare setting; the view shows its content anew. */
    private static final class SettingToggle extends ActionBase {
        private final FileViewBase viewer;
        private final BooleanSetting setting;

        SettingToggle(@NotNull FileViewBase viewer, @NotNull BooleanSetting setting) {
            this.viewer = viewer;
            this.setting = setting;
            setCheckable(true);
            setChecked(setting.getValue());
        }

        @Override
        protected void execute() {
            final boolean value = !setting.getValue();
            setting.setValue(value);
            setChecked(value);
            viewer.markStale();
        }
    }

    /** Switches between ignoring all whitespace and ignoring none. */
    private static final class WhitespaceToggle extends ActionBase {
        private final FileViewBase viewer;
        private final CompareSettings settings;

        WhitespaceToggle(@NotNull FileViewBase viewer, @NotNull CompareSettings settings) {
            this.viewer = viewer;
            this.settings = settings;
            setCheckable(true);
            setChecked(settings.getWhitespaceIgnoreType() == WhitespaceIgnoreType.ALL);
        }

        @Override
        protected void execute() {
            final boolean ignore = settings.getWhitespaceIgnoreType() != WhitespaceIgnoreType.ALL;
            settings.setWhitespaceIgnoreType(ignore ? WhitespaceIgnoreType.ALL : WhitespaceIgnoreType.NONE);
            setChecked(ignore);
            viewer.markStale();
        }
    }
}
