package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Switches whether a compare ignores changes of the line separators; the shown content is
 * compared again.
 */
final class IgnoreLineSeparatorsToggle extends ActionBase {

    @NotNull
    private final FileViewBase viewer;
    @NotNull
    private final BooleanSetting setting;

    IgnoreLineSeparatorsToggle(@NotNull FileViewBase viewer, @NotNull BooleanSetting setting) {
        this.viewer = viewer;
        this.setting = setting;
        setCheckable(true);
        setChecked(setting.getValue());
    }

    @Override
    protected void execute() {
        final boolean ignore = !setting.getValue();
        setting.setValue(ignore);
        setChecked(ignore);
        viewer.markStale();
    }
}
