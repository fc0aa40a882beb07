package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

/**
 * Commits of a push are also on refs that are not pushed, so the push cannot rewrite them.
 */
public class PushConflictException extends GitSvnException {
    public PushConflictException(@NotNull Collection refs) {
        super("Commits to push are also part of other refs: " + refs);
    }
}
