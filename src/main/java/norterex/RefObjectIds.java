/*
 * Converts between GitRef values and Branch values through DefaultRefMapper and RefName parsing,
 * mapping the HEAD constants directly. The find methods accept null and yield null; the other two
 * turn mapping failures into exceptions.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RefObjectIds {
    public static @Nullable GitRef findRef(@Nullable Branch obj) throws OperationFailedException {
        if (obj == null) {
            return null;
        }
        return toRef(obj);
    }

    /**
     * A name that RefName or the mapper cannot handle yields null instead of an exception.
     */
    public static @Nullable Branch findObjectId(GitRef ref) {
        if (ref == null) {
            return null;
        }
        // Identity check works because GitRef.of always hands out the HEAD constant for "HEAD".
        if (ref == GitRef.HEAD) {
            return Branch.HEAD;
        }
        try {
            return DefaultRefMapper.INSTANCE.toBranch(RefName.parse(ref.getName()));
        } catch (BindingFormatException e) {
            return null;
        }
    }

    /**
     * Same mapping as findObjectId, but a mapping failure surfaces as an unchecked
     * WrappedException.
     */
    public static @NotNull Branch getObjectId(@NotNull GitRef ref) {
        if (ref == GitRef.HEAD) {
            return Branch.HEAD;
        }
        try {
            return DefaultRefMapper.INSTANCE.toBranch(RefName.parse(ref.getName()));
        } catch (BindingFormatException e) {
            throw new WrappedException(e);
        }
    }

    public static @NotNull GitRef toRef(@NotNull Branch obj) throws OperationFailedException {
        if (obj == Branch.HEAD) {
            return GitRef.HEAD;
        }
        try {
            // Going through GitRef.of means a mapped name of "HEAD" also comes back as the shared
            // constant.
            return GitRef.of(DefaultRefMapper.INSTANCE.toRefName(obj).getName());
        } catch (BindingFormatException e) {
            throw new OperationFailedException(e);
        }
    }
}
