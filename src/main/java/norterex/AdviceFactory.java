package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the advice list of the application.
 */
public final class AdviceFactory {

    private AdviceFactory() {
    }

    @NotNull
    public static AdviceList create(@NotNull ToolSettingsView toolSettings) {
        return new AdviceList();
    }
}
