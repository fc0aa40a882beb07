package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Maps the branches of a Git-SVN repository to the refs that store them and back. Unmappable names
 * fail with BindingFormatException.
 */
public interface RefMapper {

    @NotNull
    RefName map(@NotNull Branch branch);

    @NotNull
    Branch map(@NotNull RefName ref);

    @NotNull
    default RefName toRefName(@NotNull Branch branch) {
        return map(branch);
    }

    @NotNull
    default RefName mapBranch(@NotNull Branch branch) {
        return map(branch);
    }

    @NotNull
    default RefName toRef(@NotNull Branch branch) {
        return map(branch);
    }

    @NotNull
    default Branch mapRef(@NotNull RefName ref) {
        return map(ref);
    }

    @NotNull
    default Branch toBranch(@NotNull RefName ref) {
        return map(ref);
    }

    @NotNull
    default Branch toBranchName(@NotNull RefName ref) {
        return map(ref);
    }

    @NotNull
    default Branch resolve(@NotNull RefName ref) {
        return map(ref);
    }
}
