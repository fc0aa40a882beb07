package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The command word of a rebase todo line.
 */
public enum TodoToken {
    pick,
    fixup,
    other;

    @NotNull
    static TodoToken of(@NotNull RebaseTodoCommand action) {
        return valueOf(action.name());
    }
}
