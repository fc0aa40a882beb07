package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Ids of the help topics dialogs link to.
 */
public final class HelpTopics {
    private HelpTopics() {
    }

    @NotNull
    public static String integrate() {
        return "git-flow.integrate";
    }
}
