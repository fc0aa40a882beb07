/*
 * Base for repository entries. It holds the entry's file, root, base file, version-control path,
 * tree node and revision, all set once in the constructor. Each non-null getter rechecks its value
 * and throws IllegalStateException if it is null, while a null revision argument throws
 * IllegalArgumentException. When RefreshableRepositoryModel has assertions enabled, the
 * constructor also checks that any of its path arguments equal to the file are the very same
 * instance.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RepositoryEntryBase implements RepositoryEntry {
    private final RepoPath file;
    private final RepoPath root;
    /**
     * Returned by getTargetKey and compared with the file in toString.
     */
    private final RepoPath baseFile;
    /**
     * Stored in the form that PathFormatter.toVcsPath returns, not as it was passed.
     */
    private final RepoPath vcsPath;
    private final ModelTreeNode part;
    @NotNull
    private final Revision timeStamp;

    // Paths that are equal must also be the same instance
    public static void assertDistinct(RepoPath repopath, RepoPath... arepopath) {
        // Every check is skipped unless assertions are enabled.
        if (!RefreshableRepositoryModel.assertionsEnabled)
            return;

        RepoPath[] arepopath1 = arepopath;
        int i = arepopath1.length;
        // Only the first path is compared with each of the others, never the others among
        // themselves; for example, a file and a root that are equal but separate objects fail the
        // check, while one shared object passes.
        for (int j = 0; j < i; j++) {
            RepoPath repopath1 = arepopath1[j];
            Assertions.check(!Objects.equals(repopath, repopath1) || repopath == repopath1);
        }
    }

    protected RepositoryEntryBase(RepoPath repopath, RepoPath repopath1, RepoPath repopath2, RepoPath repopath3, ModelTreeNode entrypart, @NotNull Revision revision) {

        if (revision == null) {
            throwNullViolation(0);
        }
        // Checks the fourth path as it was passed, before it is converted for vcsPath.
        assertDistinct(repopath, repopath1, repopath2, repopath3);
        this.file = repopath;
        this.root = repopath1;
        this.baseFile = repopath2;
        this.vcsPath = PathFormatter.toVcsPath(repopath3);
        this.part = entrypart;
        this.timeStamp = revision;
    }

    @Override
    @NotNull
    public final RepoPath getFile() {
        RepoPath result = this.file;
        if (result == null) {
            throwNullViolation(1);
        }
        return result;
    }

    @Override
    @NotNull
    public final String getFileName() {
        String result = this.file.getName();
        if (result == null) {
            throwNullViolation(2);
        }
        return result;
    }

    @Override
    public final RepoPath getKey() {
        return this.root;
    }

    @Override
    @Nullable
    public final String getName() {
        // A root file has no name here, so this returns null, while getFileName still returns
        // file.getName().
        return this.file.isRoot() ? null : this.file.getName();
    }

    @Override
    @NotNull
    public final RepoPath getTargetKey() {
        RepoPath result = this.baseFile;
        if (result == null) {
            throwNullViolation(3);
        }
        return result;
    }

    @Override
    @NotNull
    public final RepoPath getVcsPath() {
        RepoPath result = this.vcsPath;
        if (result == null) {
            throwNullViolation(4);
        }
        return result;
    }

    @Override
    @NotNull
    public final ModelTreeNode getTreeNode() {
        ModelTreeNode result = this.part;
        if (result == null) {
            throwNullViolation(5);
        }
        return result;
    }

    @Override
    @NotNull
    public final ModelRepositoryKey getItem() {
        // Read from the tree node on every call rather than stored.
        ModelRepositoryKey result = this.part.getEntry();
        if (result == null) {
            throwNullViolation(6);
        }
        return result;
    }

    @Override
    @NotNull
    public final Revision getRevision() {
        Revision result = this.timeStamp;
        if (result == null) {
            throwNullViolation(7);
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(this.file);
        sb.append("[ts=");
        sb.append(this.timeStamp);
        // Extra fields appear only when they add information; for example, when the base file
        // equals the file and the part's key is the root, the result is just the file followed by
        // [ts=...].
        if (!this.baseFile.equals(this.file)) {
            sb.append(",vcsPath=");
            sb.append(this.baseFile);
        }
        if (!this.part.getKey().isRoot()) {
            sb.append(",part=");
            sb.append(this.part);
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Codes 1 to 7 come from getters that would return null and throw IllegalStateException; any
     * other code is the constructor's revision argument, reported as argument 5 in an
     * IllegalArgumentException.
     */
    private static void throwNullViolation(int i) {
        String s;
        Object[] os = new Object[1];
        switch (i) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                s = "@NotNull method must not return null";
                break;
            default:
                s = "Argument %s for @NotNull parameter must not be null";
                break;
        }
        switch (i) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                break;
            default:
                os[0] = "5";
                break;
        }
        String s1 = String.format(s, os);
        RuntimeException e;
        switch (i) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                e = new IllegalStateException(s1);
                break;
            default:
                e = new IllegalArgumentException(s1);
                break;
        }
        throw e;
    }
}
