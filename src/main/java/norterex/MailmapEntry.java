/*
 * Holds one alias mapping: a name to match, plus the proper name and email that replace it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class MailmapEntry {
    private final String matchName;
    private final String properName;
    private final String properEmail;

    public MailmapEntry(@NotNull String matchName, @NotNull String properName, @NotNull String properEmail) {
        this.matchName = matchName;
        this.properName = properName;
        this.properEmail = properEmail;
    }

    /**
     * Matching ignores case but is otherwise exact, with no trimming and no partial matches.
     */
    public boolean matches(@NotNull String name) {
        return this.matchName.equalsIgnoreCase(name);
    }

    @NotNull
    public String getName() {
        return this.properName;
    }

    @NotNull
    public String getEmail() {
        return this.properEmail;
    }
}
