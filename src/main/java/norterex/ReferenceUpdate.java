/*
 * Immutable record of a reference update holding old and new refs, a symbolic ref, a remote name
 * and a commit ref, exposed through the RefInfo view.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReferenceUpdate implements RefInfo {

    private final GitRef oldId;
    private final SymbolicRef ref;
    private final GitRef newId;
    private final RemoteName refName;
    private final GitRef commitId;
    
    public ReferenceUpdate(@NotNull GitRef oldId, @NotNull SymbolicRef ref, @Nullable GitRef newId, @NotNull RemoteName refName, @NotNull GitRef commitId) {
        this.oldId = oldId;
        this.ref = ref;
        this.newId = newId;
        this.refName = refName;
        this.commitId = commitId;
    }

    @NotNull
    @Override
    public GitRef getPrimaryRef() {
        // The primary ref reported through RefInfo is the oldId constructor argument.
        return oldId;
    }

    @Nullable
    @Override
    public GitRef getSymbolicRef() {
        // Can be null, because newId is the only nullable constructor argument.
        return newId;
    }

    @Override
    public boolean isDetached() {
        // Always reported as attached, whatever the wrapped SymbolicRef's own detached flag says.
        return false;
    }

    @Override
    public String toString() {
        // A null newId prints as the text null.
        return oldId + " " + newId;
    }

    @NotNull
    public SymbolicRef getRef() {
        return ref;
    }

    public RemoteName getRefName() {
        return refName;
    }

    public GitRef getCommitId() {
        return commitId;
    }

    @NotNull
    @Override
    public RefBase getTarget() {
        return getRef();
    }
    
}
