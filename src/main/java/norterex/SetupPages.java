package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Ids of the setup wizard's pages.
 */
final class SetupPages {

    private SetupPages() {
    }

    @NotNull
    static String getEditionPage() {
        return "edition";
    }
}
