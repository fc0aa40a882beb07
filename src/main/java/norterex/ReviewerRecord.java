/*
 * Immutable name and optional email of a reviewer.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A reviewer named in review comment texts, by name and email.
 */
public final class ReviewerRecord {
    private final String name;
    private final String email;

    public ReviewerRecord(@NotNull String name, @Nullable String email) {
        this.name = name;
        this.email = email;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @Nullable
    public String getEmail() {
        return email;
    }

    @Override
    public String toString() {
        // The result is "name <email>", or just the name when no email is known.
        return email != null ? name + " <" + email + ">" : name;
    }
}
