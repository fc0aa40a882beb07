package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Pairs an old and a new ref name with their target ref, remote and commit; it never reports
 * itself as detached.
 */
public class ReferenceUpdate implements RefInfo {

    private final RefName3 oldId;
    private final SymbolicRef ref;
    private final RefName3 newId;
    private final RemoteName refName;
    private final RefName3 commitId;
    
    public ReferenceUpdate(@NotNull RefName3 oldId, @NotNull SymbolicRef ref, @Nullable RefName3 newId, @NotNull RemoteName refName, @NotNull RefName3 commitId) {
        this.oldId = oldId;
        this.ref = ref;
        this.newId = newId;
        this.refName = refName;
        this.commitId = commitId;
    }

    @NotNull
    @Override
    public RefName3 getPrimaryRef() {
        // The primary ref is the old id, which is never null.
        return oldId;
    }

    @Nullable
    @Override
    public RefName3 getSymbolicRef() {
        // The symbolic ref is the new id and may be null, so toString can print "null".
        return newId;
    }

    @Override
    public boolean isDetached() {
        return false;
    }

    @Override
    public String toString() {
        return oldId + " " + newId;
    }

    @NotNull
    public SymbolicRef getRef() {
        return ref;
    }

    public RemoteName getRefName() {
        return refName;
    }

    public RefName3 getCommitId() {
        return commitId;
    }

    @NotNull
    @Override
    public RefBase getTarget() {
        // The target is always the SymbolicRef passed to the constructor.
        return getRef();
    }
    
}
