package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefObjectIds {
    /**
     * Null in gives null out; a Branch that cannot be mapped still throws.
     */
    public static @Nullable RefName3 findRef(@Nullable Branch obj) throws GitException2 {
        if (obj == null) {
            return null;
        }
        return toRef(obj);
    }

    public static @Nullable Branch findObjectId(RefName3 ref) {
        if (ref == null) {
            return null;
        }
        // Identity check works because RefName3.of always hands out the HEAD constant for "HEAD".
        if (ref == RefName3.HEAD) {
            return Branch.HEAD;
        }
        try {
            return DefaultRefMapper.INSTANCE.toBranch(RefName.parse(ref.getName()));
        } catch (BindingFormatException e) {
            return null;
        }
    }

    public static @NotNull Branch getObjectId(@NotNull RefName3 ref) {
        if (ref == RefName3.HEAD) {
            return Branch.HEAD;
        }
        try {
            return DefaultRefMapper.INSTANCE.toBranch(RefName.parse(ref.getName()));
        } catch (BindingFormatException e) {
            throw new WrappedException(e);
        }
    }

    public static @NotNull RefName3 toRef(@NotNull Branch obj) throws GitException2 {
        if (obj == Branch.HEAD) {
            return RefName3.HEAD;
        }
        try {
            return RefName3.of(DefaultRefMapper.INSTANCE.toRefName(obj).getName());
        } catch (BindingFormatException e) {
            throw new GitException2(e);
        }
    }
}
