/*
 * A ref that only names a target RemoteName, so it reports itself as symbolic and returns itself
 * from asSymbolic.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class SymbolicRef extends RefBase {

    @NotNull
    private final RemoteName target;
    private final boolean detached;
    
    public SymbolicRef(@NotNull RemoteName target, RemoteUri repoUri, boolean detached) {
        // The target's string form becomes the base ref name.
        super(target.toString(), repoUri);
        this.target = target;
        this.detached = detached;
    }

    @Override
    public boolean isSymbolic() {
        return true;
    }

    @Override
    public ExcludedRef getObject() {
        // Always throws, so callers must check isSymbolic before asking for the object.
        throw new WrappedException();
    }

    @Override
    public SymbolicRef asSymbolic() {
        return this;
    }

    @NotNull
    public RemoteName getTarget() {
        return target;
    }

    public boolean isDetached() {
        return detached;
    }
    
}
