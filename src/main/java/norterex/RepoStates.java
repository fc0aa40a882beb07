package norterex;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * States of a repository or of a revision shown in it, which decide whether an action applies.
 */
public enum RepoStates {
    STATE_1,
    STATE_2,
    STATE_3,
    STATE_4,
    STATE_5,
    STATE_A,
    STATE_B;

    /** A mutable set of the given states; duplicates collapse. */
    @NotNull
    public static Set setOf(@NotNull RepoStates... states) {
        final Set<RepoStates> result = EnumSet.noneOf(RepoStates.class);
        result.addAll(Arrays.asList(states));
        return result;
    }
}
