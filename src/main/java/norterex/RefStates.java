package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Takes the refs of a repository: their state, and the local branches for the checkout dialog (the
 * name a new local branch for a ref is proposed with, the existing branches, and the check of a
 * new branch's name).
 */
public final class RefStates {

    private RefStates() {
    }

    @NotNull
    public static RefStore capture(@NotNull LocalGitRepository repository) {
        final RefDatabase refs = RefDatabase.load(repository.getGitRepo(), false);
        return fromRefs(refs.getRefNames(), refs.getHeadRef());
    }

    /**
     * The state of a repository's refs, to tell later whether they changed meanwhile: which refs
     * exist and which branch is current. Two states are compared with {@link RefState#isSameAs}.
     */
    @NotNull
    public static RefState forRepository(@NotNull GitRepository repository) {
        final RefDatabase refs = RefDatabase.load(repository, false);
        final TreeSet<String> names = new TreeSet<>();
        for (GitRef ref : refs.getRefNames()) {
            names.add(ref.getFullName());
        }
        final GitRef currentBranch = refs.getHeadRef();
        long stamp = names.hashCode();
        stamp = 31 * stamp + (currentBranch != null ? currentBranch.getFullName().hashCode() : 0);
        return new RefState(null, currentBranch != null && currentBranch.isBranch(), false, stamp, currentBranch);
    }

    /**
     * The local branches among the given refs; the order of the refs does not matter.
     */
    @NotNull
    public static RefStore fromRefs(@NotNull Collection<GitRef> refs, @Nullable GitRef currentBranch) {
        final TreeSet<String> branches = new TreeSet<>();
        for (GitRef ref : refs) {
            if (ref.isBranch()) {
                branches.add(ref.getBranchName());
            }
        }
        return new LocalBranches(branches);
    }

    /**
     * The local branch names of a repository, sorted.
     */
    private static final class LocalBranches implements RefStore {
        @NotNull
        private final TreeSet<String> branches;

        LocalBranches(@NotNull TreeSet<String> branches) {
            this.branches = branches;
        }

        /** A local branch for a remote branch is named like it without the remote. */
        @Override
        public String getRefName(@NotNull GitRef ref) {
            return ref.getBranchName();
        }

        @Override
        public void deleteRef(String toDelete) throws ValidationException {
            checkName(toDelete);
        }

        @Override
        public void renameRef(String name) throws ValidationException {
            checkName(name);
        }

        @Override
        public boolean exists(String currentName) {
            return branches.contains(currentName);
        }

        /** The full name of the local branch, null when there is no such branch. */
        @Nullable
        @Override
        public String resolveRef(String ref) {
            return branches.contains(ref) ? GitRef.branch(ref).getFullName() : null;
        }

        @Override
        public void createRef(String name) throws ValidationException {
            checkName(name);
        }

        @NotNull
        @Override
        public List listRefs() {
            return new ArrayList<>(branches);
        }

        private static void checkName(@Nullable String name) throws ValidationException {
            if (name == null || name.isEmpty() || !GitRef.isValidName(GitRef.branch(name).getFullName())) {
                throw new ValidationException("'" + (name != null ? name : "") + "' is not a valid branch name.");
            }
        }
    }
}
