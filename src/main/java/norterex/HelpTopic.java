/*
 * Holds a help page id and builds that page's web address by appending the id to a fixed base
 * address.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A page of the online help.
 */
public final class HelpTopic {

    private final String id;

    public HelpTopic(@NotNull String id) {
        this.id = id;
    }

    @NotNull
    public String getId() {
        return id;
    }

    @NotNull
    public String getUrl() {
        return "https://www.vendor.example/norterex/help/" + id;
    }
}
