package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Stores every branch under a ref of the same name.
 */
public final class DefaultRefMapper implements RefMapper {

    /**
     * The name under which the repository metadata selects this mapper.
     */
    public static final String NAME = "default";

    public static final DefaultRefMapper INSTANCE = new DefaultRefMapper();
    public static final DefaultRefMapper DEFAULT = INSTANCE;

    private DefaultRefMapper() {
    }

    /**
     * The mapper of the given name, as the repository metadata stores it.
     */
    @NotNull
    public static RefMapper of(@NotNull String name) throws CommitWalkException {
        if (NAME.equals(name)) {
            return INSTANCE;
        }
        throw new CommitWalkException("Unknown ref mapper '" + name + "'");
    }

    @Override
    @NotNull
    public RefName map(@NotNull Branch branch) {
        return RefName.parse(branch.getName());
    }

    @Override
    @NotNull
    public Branch map(@NotNull RefName ref) {
        try {
            return Branch.ref(ref.getName());
        } catch (IllegalArgumentException e) {
            throw new BindingFormatException(e);
        }
    }
}
