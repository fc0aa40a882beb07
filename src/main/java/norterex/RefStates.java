package norterex;

import java.util.Collection;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Takes the state of a repository's refs, to tell later whether they changed meanwhile: which
 * refs exist and which branch is current. Two states are compared with {@link RefState#isSameAs}.
 */
public final class RefStates {

    private RefStates() {
    }

    @NotNull
    public static RefState capture(@NotNull Repository2 repository) {
        return forRepository(repository.getGitRepo());
    }

    @NotNull
    public static RefState forRepository(@NotNull GitRepository repository) {
        final RefDatabase refs = RefDatabase.load(repository, false);
        return fromRefs(refs.getRefNames(), refs.getHeadRef());
    }

    /**
     * The state of the given refs with the given current branch; the order of the refs does not
     * matter.
     */
    @NotNull
    public static RefState fromRefs(@NotNull Collection<RefName3> refs, @Nullable RefName3 currentBranch) {
        final TreeSet<String> names = new TreeSet<>();
        for (RefName3 ref : refs) {
            names.add(ref.getFullName());
        }
        long stamp = names.hashCode();
        stamp = 31 * stamp + (currentBranch != null ? currentBranch.getFullName().hashCode() : 0);
        return new RefState(null, currentBranch != null && currentBranch.isBranch(), false, stamp, currentBranch);
    }
}
