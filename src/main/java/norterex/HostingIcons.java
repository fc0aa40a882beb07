package norterex;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Icons of hosting provider items.
 */
public final class HostingIcons {

    private HostingIcons() {
    }

    /**
     * The icon of a pull request in the given state, e.g. open or merged; without a state the
     * plain pull request icon.
     */
    @NotNull
    public static IconDescriptor forState(@Nullable Object state) {
        final String name = state != null ? "pull-request-" + state.toString().toLowerCase(Locale.ROOT).replace('_', '-') : "pull-request";
        return new IconDescriptor("/images/hosting/" + name + ".png");
    }
}
