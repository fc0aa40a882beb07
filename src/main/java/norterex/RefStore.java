/*
 * Named-ref operations: look up, resolve, list, create, rename and delete refs. The three changing
 * methods may throw ValidationException, and resolveRef may return null.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RefStore {

    String getRefName(@NotNull GitRef ref);

    void deleteRef(String toDelete) throws ValidationException;

    void renameRef(String name) throws ValidationException;

    boolean exists(String currentName);

    @Nullable
    String resolveRef(String ref);

    void createRef(String name) throws ValidationException;

    @NotNull
    List listRefs();
}
