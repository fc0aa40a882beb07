/*
 * Declares the operations on stored branch links: reading a branch's parent and remote target,
 * linking it to a target branch or a binding, unlinking it, and deleting it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface EntryStore {
    Branch getParent(Branch branch);

    RemoteName getTarget(Branch branch);

    void linkEntry(@NotNull Branch branch, @NotNull RemoteName remote, @NotNull BranchBinding binding) throws CommitWalkException;

    void link(@NotNull Branch branch, @NotNull RemoteName remote, @NotNull Branch target) throws CommitWalkException;

    void unlink(@NotNull Branch branch);

    void delete(@NotNull Branch branch) throws CommitWalkException;
}
